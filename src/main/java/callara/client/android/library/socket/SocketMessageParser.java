package callara.client.android.library.socket;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a socket message as its frame: message id (int), gzip and encrypted flags (a byte
 * each), the body's UTF-8 length (int), then the body.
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
}
