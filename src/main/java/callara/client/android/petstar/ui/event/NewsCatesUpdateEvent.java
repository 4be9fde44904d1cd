package callara.client.android.petstar.ui.event;

import callara.client.android.library.http.bean.NewsCatesListBean;

/** The user's news categories changed; the News tab rebuilds its tag strip from them. */
public class NewsCatesUpdateEvent {
    public NewsCatesListBean newsCatesListBean;

    public NewsCatesUpdateEvent(NewsCatesListBean newsCatesListBean) {
        this.newsCatesListBean = newsCatesListBean;
    }
}
