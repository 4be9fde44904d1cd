package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the users someone follows (or follows in common with me), with the total in count.
 */
public class GetUserAttentionsBean implements Serializable {
    private static final long serialVersionUID = 8841207726604119253L;

    public List<AttentionUserBean> attentions;
    public int count;
}
