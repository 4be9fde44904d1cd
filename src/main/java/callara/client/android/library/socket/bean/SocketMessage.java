/*
 * Models one socket message (an id, gzip and encryption flags, a byte length and a text body) and
 * builds the outgoing messages the client sends. The static factories set the id and fill the body
 * through setContentBody, which keeps the length in step with the body, and they mark every
 * message they build as encrypted. getBytes passes the object to SocketMessageParser to produce
 * the bytes that are sent. writeToParcel and readFromParcel must keep the same field order, or a
 * message will not survive being passed between Android components.
 */
package callara.client.android.library.socket.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.support.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements Parcelable {
    private int mMessageID;
    private boolean isGzip;
    private boolean isEncrypted;
    private int mContentLength;
    /**
     * Starts empty rather than null, so getters and toString work on a message whose body was
     * never set, such as a heartbeat.
     */
    private String mContentBody = "";

    public SocketMessage() {
    }

    public SocketMessage(Parcel in) {
        readFromParcel(in);
    }

    public int getMessageID() {
        return mMessageID;
    }

    public void setMessageID(int id) {
        mMessageID = id;
    }

    public boolean isGzip() {
        return isGzip;
    }

    public void setGzip(boolean value) {
        isGzip = value;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean value) {
        isEncrypted = value;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public String getContentBody() {
        return mContentBody;
    }

    /**
     * Deserializes the JSON body into the given class through the shared Gson helper; parseIfNull
     * decides what an empty or malformed body yields.
     */
    public <T> T getContentBody(Class<T> clazz) {
        return GsonUtils.getInstance().parseIfNull(clazz, mContentBody);
    }

    /**
     * The length is recomputed on every body change, so a setContentLength call made before this
     * one is overwritten.
     */
    public void setContentBody(String contentBody) {
        mContentBody = contentBody;
        if (TextUtils.isEmpty(mContentBody)) {
            mContentLength = 0;
        } else {
            // Counts encoded bytes, not characters, in the platform default charset: a 3-character
            // ASCII body gives 3, while a multi-byte character counts as more than one.
            mContentLength = mContentBody.getBytes().length;
        }
    }

    @Override
    public String toString() {
        return "MessageID=" + mMessageID + "   isGzip=" + isGzip + "   isEncrypted=" + isEncrypted + "   ContentLength=" + mContentLength + "   ContentBody=" + mContentBody;
    }

    public byte[] getBytes(Context context) throws ClientException {
        return SocketMessageParser.parserSocketMessageToBytes(context, this);
    }

    /**
     * The login JSON carries the token, fixed plat and version values, the channel code, the last
     * session time, and a type of 2 while the app is in the background or 1 otherwise.
     */
    public static SocketMessage getLoginRequestMessage(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", token);
            jsonObject.put("plat", 1);
            jsonObject.put("version", 370);
            jsonObject.put("packet_id", BaseApplication.appLike.getPackageChannel().channelCode);
            jsonObject.put("loginSessionTime", BaseApplication.getLastLoginSessionTime());
            jsonObject.put("type", BaseApplication.isBackground() ? 2 : 1);
        } catch (JSONException e) {
        }
        SocketMessage loginMessage = new SocketMessage();
        loginMessage.setMessageID(81001);
        loginMessage.setContentBody(jsonObject.toString());
        loginMessage.setEncrypted(true);
        return loginMessage;
    }

    /**
     * Sends no body, so the body stays empty and the length keeps its default of 0.
     */
    public static SocketMessage getHeartRequestMessage() {
        SocketMessage heartMessage = new SocketMessage();
        heartMessage.setMessageID(81004);
        heartMessage.setEncrypted(true);
        return heartMessage;
    }

    public static SocketMessage getSendRequestMessage(SocketMessageBody body) {
        SocketMessage sendRequestMessage = new SocketMessage();
        sendRequestMessage.setMessageID(81002);
        // Serializes the body object to JSON through Gson, while the two receive-response builders
        // below use body.toString().
        sendRequestMessage.setContentBody(GsonUtils.getInstance().parseIfNull(body));
        sendRequestMessage.setEncrypted(true);
        return sendRequestMessage;
    }

    public static SocketMessage getReceiveMessageResponseMessage(SocketMessageBody body) {
        SocketMessage sendRequestMessage = new SocketMessage();
        sendRequestMessage.setMessageID(81009);
        sendRequestMessage.setContentBody(body.toString());
        sendRequestMessage.setEncrypted(true);
        return sendRequestMessage;
    }

    public static SocketMessage getReceiveNoticeMessageResponseMessage(SocketMessageBody body) {
        SocketMessage sendRequestMessage = new SocketMessage();
        sendRequestMessage.setMessageID(81018);
        sendRequestMessage.setContentBody(body.toString());
        sendRequestMessage.setEncrypted(true);
        return sendRequestMessage;
    }

    public static SocketMessage getLogoutRequestMessage() {
        SocketMessage sendRequestMessage = new SocketMessage();
        sendRequestMessage.setMessageID(81005);
        sendRequestMessage.setEncrypted(true);
        return sendRequestMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the order readFromParcel reads back in; each boolean travels as one byte,
        // 1 for true and 0 for false.
        dest.writeInt(mMessageID);
        dest.writeByte((byte) (isGzip ? 1 : 0));
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        dest.writeInt(mContentLength);
        dest.writeString(mContentBody);
    }

    public void readFromParcel(Parcel in) {
        mMessageID = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written above.
        isGzip = in.readByte() != 0;
        isEncrypted = in.readByte() != 0;
        mContentLength = in.readInt();
        mContentBody = in.readString();
    }

    /**
     * Lets Android rebuild messages, and arrays of them, from a Parcel.
     */
    public static final Creator<SocketMessage> CREATOR = new Creator<SocketMessage>() {
        @Override
        public SocketMessage createFromParcel(Parcel in) {
            return new SocketMessage(in);
        }

        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
    };
}
