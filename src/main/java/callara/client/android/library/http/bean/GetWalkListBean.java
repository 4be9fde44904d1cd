package callara.client.android.library.http.bean;

import java.util.List;

import callara.client.android.library.bean.WalkBean;

/**
 * The walkers in a map box.
 */
public class GetWalkListBean {
    public List<WalkBean> walkList;
}
