package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of recommended posts, the ads to place among them, and the total number of posts.
 */
public class GetMomentRecommondPostListBean implements Serializable {
    private static final long serialVersionUID = 1653926701374180044L;

    public List<MomentPostBean> posts;
    public List<MomentsPositionBean> postAds;
    public int count;
}
