/*
 * Wraps the shop category list in one object that Java serialization can write and read back.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.CityCategoryBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the shop category list request.
 */
public class CityCategoryListBean implements Serializable {
    private static final long serialVersionUID = 2281046337518836094L;

    /**
     * Stays null until assigned, so check it before iterating.
     */
    public List<CityCategoryBean> categoryList;
}
