package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

/**
 * The users whose nickname or Petstar number matches a search.
 */
public class SearchUsersBean implements Serializable {
    private static final long serialVersionUID = -2985406624309712617L;

    public List<UserBean> users;
}
