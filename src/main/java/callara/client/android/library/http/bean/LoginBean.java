package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

/**
 * The server's answer to a sign-in: the user, its session token, its public code and the ids of
 * the features switched off for the account (comma-separated, "" for none).
 */
public class LoginBean {
    public long uid;
    public String token;
    public String code;
    public UserBean user;
    public String disable;
}
