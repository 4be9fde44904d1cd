package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One picture of a mall home row.
 */
public class MallScenes implements Serializable {
    private static final long serialVersionUID = 5573950134216371924L;

    public String icon;
}
