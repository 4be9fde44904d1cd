package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

/** A page of the choice share list and the total count. */
public class ChoiceSharesBean {
    public List<ShareBean> shares;
    public int count;
}
