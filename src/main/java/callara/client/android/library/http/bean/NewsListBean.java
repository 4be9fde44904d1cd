package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsBean;

import java.util.List;

/** A page of a news category and the total count. */
public class NewsListBean {
    public List<NewsBean> news;
    public int count;
}
