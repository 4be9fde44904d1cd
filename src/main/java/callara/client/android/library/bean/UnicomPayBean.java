package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A created carrier-billing order: the HTML page that pays it.
 */
public class UnicomPayBean implements Serializable {
    private static final long serialVersionUID = -2870193528457216870L;

    public String htmlStr;
}
