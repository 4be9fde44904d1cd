package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentCommonBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of circles, with the total number in count.
 */
public class GetMomentsListBean implements Serializable {
    private static final long serialVersionUID = 3925720914766130418L;

    public List<MomentCommonBean> circles;
    public int count;
}
