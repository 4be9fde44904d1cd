package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A photo taken during a walk.
 */
public class WalkpetImageUrlBean implements Serializable {
    private static final long serialVersionUID = -7406315727716231559L;

    public String image;
}
