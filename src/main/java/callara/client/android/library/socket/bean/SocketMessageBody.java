package callara.client.android.library.socket.bean;

/**
 * The body of a message sent or acknowledged over the push/chat socket.
 */
public class SocketMessageBody {
}
