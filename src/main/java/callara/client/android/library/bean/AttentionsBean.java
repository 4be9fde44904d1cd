/*
 * A plain serializable holder whose one field carries the recommended users, each an
 * AttentionBean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users recommended to follow.
 */
public class AttentionsBean implements Serializable {
    private static final long serialVersionUID = 4416016795063812272L;

    public List<AttentionBean> attentions;
}
