package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * Answer of the shop category list request.
 */
public class CityCategoryListBean implements Serializable {
    private static final long serialVersionUID = 2281046337518836094L;
}
