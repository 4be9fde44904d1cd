package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One of "my circles" on the moments home page, with its post count.
 */
public class MomentMineBean implements Serializable {
    private static final long serialVersionUID = -2216470392761955123L;

    public MomentBean circle;
    public int postCount;
}
