package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user's friends (who follow each other), with the total number in count.
 */
public class GetUserFriendsBean implements Serializable {
    private static final long serialVersionUID = -5526391190402517731L;

    public List<AttentionUserBean> friends;
    public int count;
}
