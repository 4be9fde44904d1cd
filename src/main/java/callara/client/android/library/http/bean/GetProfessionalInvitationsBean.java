package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ProssfessionalInvitedItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * The invitations a professional user received, newest first, with their number in count.
 */
public class GetProfessionalInvitationsBean implements Serializable {
    private static final long serialVersionUID = 5208716350954270113L;

    public List<ProssfessionalInvitedItemBean> invitations;
    public int count;
}
