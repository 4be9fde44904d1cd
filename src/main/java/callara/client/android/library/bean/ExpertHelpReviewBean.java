package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An answer to an expert help question, by its user.
 */
public class ExpertHelpReviewBean implements Serializable {
    private static final long serialVersionUID = 6120734529301958871L;

    public long id;
    public String content;
    public long createTime;
    public UserBean user;
}
