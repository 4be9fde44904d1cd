package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One recommended user, with the line of text shown under the name.
 */
public class AttentionBean implements Serializable {
    private static final long serialVersionUID = -3384121170893712086L;

    public UserBean user;
    public String content;
}
