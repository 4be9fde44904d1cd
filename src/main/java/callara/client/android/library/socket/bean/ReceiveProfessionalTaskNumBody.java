package callara.client.android.library.socket.bean;

/**
 * A push telling a professional user how many invitations and reviews wait for them.
 */
public class ReceiveProfessionalTaskNumBody extends SocketMessageBody {
    public int invitedNum;
    public int reviewNum;
}
