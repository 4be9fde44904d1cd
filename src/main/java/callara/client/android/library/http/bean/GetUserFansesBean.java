package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FansUserBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user's fans, with the total number in count.
 */
public class GetUserFansesBean implements Serializable {
    private static final long serialVersionUID = 2306148731720811903L;

    public List<FansUserBean> fans;
    public int count;
}
