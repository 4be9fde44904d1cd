package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

/**
 * The card of an official system account: its name, icon, job line and introduction.
 */
public class SysUserInfoBean implements Serializable {
    private static final long serialVersionUID = 1618340722180340923L;

    public long uid;
    public String name;
    public String icon;
    public String job;
    public String content;

    public UserBean makeUserBean() {
        UserBean user = new UserBean();
        user.uid = uid;
        user.nickName = name;
        user.icon = icon;
        return user;
    }
}
