/*
 * Wraps the expert help category list in one object that Java serialization can write and read
 * back.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HelpCategoryBean;

import java.io.Serializable;
import java.util.List;

/**
 * The expert help categories.
 */
public class CategoryListBean implements Serializable {
    /**
     * Keep this value fixed, or copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = -6209741125406425838L;

    public List<HelpCategoryBean> categorys;
}
