package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * How a mall home row lays out its pictures: how many side by side, and their width to height.
 */
public class SceneShowDetailBean implements Serializable {
    private static final long serialVersionUID = -3000935768406575418L;

    public int showNum;
    public float ratioWidth;
    public float ratioHeight;
}
