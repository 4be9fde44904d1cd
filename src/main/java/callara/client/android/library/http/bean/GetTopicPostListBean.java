package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a topic's posts, with the total number in count.
 */
public class GetTopicPostListBean implements Serializable {
    private static final long serialVersionUID = 4970162735003124191L;

    public List<MomentPostBean> posts;
    public int count;
}
