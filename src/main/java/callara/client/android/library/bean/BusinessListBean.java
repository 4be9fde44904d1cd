/*
 * A plain serializable holder whose single field lists shops as BusinessBean entries, with no
 * logic.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A list of shops.
 */
public class BusinessListBean implements Serializable {
    private static final long serialVersionUID = -4433768930120974426L;

    public List<BusinessBean> businessList;
}
