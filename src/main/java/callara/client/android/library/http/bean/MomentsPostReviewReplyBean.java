package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

/**
 * A reply under a post review. atUser is the user replied to, when the reply answers another
 * reply.
 */
public class MomentsPostReviewReplyBean implements Serializable {
    private static final long serialVersionUID = -4998240417105218493L;

    public long id;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long replyTime;
}
