package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ads of one place (AdBean.placeType), as the ads call answers them.
 */
public class AdListBean implements Serializable {

    private static final long serialVersionUID = 3180462657342270911L;

    public List<AdBean> ads;
}
