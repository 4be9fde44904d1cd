package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;

import java.io.Serializable;
import java.util.List;

/** The news categories: the ones shown in the tag strip (defaultList) and the others. */
public class NewsCatesListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<NewsCatesBean> defaultList;
    public List<NewsCatesBean> otherList;
}
