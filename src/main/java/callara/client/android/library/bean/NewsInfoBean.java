/*
 * Serializable news article holder with no fields beyond its serialVersionUID.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A news article.
 */
public class NewsInfoBean implements Serializable {
    private static final long serialVersionUID = 1520683071993470853L;
}
