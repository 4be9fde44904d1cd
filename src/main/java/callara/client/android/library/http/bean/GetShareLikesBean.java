package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

/** A page of the users who liked a share and the total count. */
public class GetShareLikesBean {
    public List<UserBean> likes;
    public int count;
}
