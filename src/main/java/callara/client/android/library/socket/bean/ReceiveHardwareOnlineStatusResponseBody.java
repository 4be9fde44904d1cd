package callara.client.android.library.socket.bean;

/**
 * A push telling that a pet's tracker went online (1) or offline (0).
 */
public class ReceiveHardwareOnlineStatusResponseBody extends SocketMessageBody {
    public long petId;
    public int onlineStatus;
}
