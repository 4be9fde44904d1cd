package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A circle in the joined / not joined lists, with its post count.
 */
public class MomentCommonBean implements Serializable {
    private static final long serialVersionUID = 6310284417950329981L;

    public MomentBean circle;
    public int postCount;
    /**
     * 2 means joined and 1 not joined, as in MomentDetailBean.
     */
    public int isJoin;

    public void setJoin(boolean join) {
        isJoin = join ? 2 : 1;
    }
}
