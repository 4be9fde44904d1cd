package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PosterBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user's posts of every kind, newest first, with the total number in count.
 */
public class GetMyPostsBean implements Serializable {
    private static final long serialVersionUID = -735460327437405224L;

    public List<PosterBean> postList;
    public int count;
}
