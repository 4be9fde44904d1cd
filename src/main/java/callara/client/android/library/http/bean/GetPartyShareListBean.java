package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

/** A page of a party's shares and the total count. */
public class GetPartyShareListBean {
    public List<ShareBean> shares;
    public int count;
}
