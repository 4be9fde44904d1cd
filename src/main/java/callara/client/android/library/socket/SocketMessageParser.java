package callara.client.android.library.socket;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a socket message as its frame, and reads one back: message id (int), gzip and encrypted
 * flags (a byte each), the body's UTF-8 length (int), then the body.
 */
public class SocketMessageParser {

    public static byte[] parserSocketMessageToBytes(Context context, SocketMessage message) throws ClientException {
        byte[] body = message.getContentBody() == null ? new byte[0] : message.getContentBody().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(message.getMessageID());
            out.writeByte(message.isGzip() ? 1 : 0);
            out.writeByte(message.isEncrypted() ? 1 : 0);
            out.writeInt(body.length);
            out.write(body);
        } catch (IOException e) {
            throw new ClientException(e.getMessage());
        }
        return bytes.toByteArray();
    }

    /** Reads the next frame from the stream, waiting for it; a closed stream throws. */
    public static SocketMessage parserBytesToSocketMessage(Context context, InputStream stream) throws ClientException {
        DataInputStream in = new DataInputStream(stream);
        SocketMessage message = new SocketMessage();
        try {
            message.setMessageID(in.readInt());
            message.setGzip(in.readByte() != 0);
            message.setEncrypted(in.readByte() != 0);
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            message.setContentBody(new String(body, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ClientException(e.getMessage());
        }
        return message;
    }
}
