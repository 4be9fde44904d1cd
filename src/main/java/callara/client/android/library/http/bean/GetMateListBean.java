package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of mate posts and the count of all that match.
 */
public class GetMateListBean implements Serializable {
    private static final long serialVersionUID = -4036417446785640133L;

    public List<MateInfoBean> mates;
    public int count;
}
