package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a circle's posts, with the total number in count.
 */
public class GetMomentsPostListBean implements Serializable {
    private static final long serialVersionUID = -2454519603871637826L;

    public List<MomentPostBean> posts;
    public int count;
}
