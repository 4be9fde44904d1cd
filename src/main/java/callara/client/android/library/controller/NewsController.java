/*
 * Fetches news categories and lists from the account's HttpNewsStore and keeps on the device the
 * ids of the news that has been read. Those ids are stored in SharedPreferences as a string set
 * under "read_" plus the account uid. They are also held in mReadNewsIds for one account at a
 * time, and loadReadList refills that set whenever the account differs from mReadListUid.
 * getNewsList marks each fetched item from the set, and setNewsRead adds an id and writes the
 * whole set back.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.content.SharedPreferences;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsListBean;
import callara.client.android.library.store.remote.HttpNewsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point for news: the categories, a category's list, and the ids of the news read on this
 * device (kept per account in SharedPreferences and in memory once loaded).
 */
public class NewsController extends BaseControllers {

    /**
     * A synchronized set, because getNewsList, getLocalNewsReadList and setNewsRead use it outside
     * loadReadList's lock.
     */
    private final Set<Long> mReadNewsIds = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * -1 stands for no account loaded, which makes the first loadReadList read the preferences.
     */
    private long mReadListUid = -1;

    public static NewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final NewsController INSTANCE = new NewsController();
    }

    private NewsController() {
    }

    private static SharedPreferences prefs() {
        return BaseApplication.app.getSharedPreferences("news_read", Context.MODE_PRIVATE);
    }

    public Controller getNewsCates(final Account account, boolean needCache, Listener<NewsCatesListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "NewsCates"), account, listener,
                new ControllerRunnable<NewsCatesListBean>() {
                    @Override
                    public NewsCatesListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsCates(controller.getTag());
                    }
                });
    }

    /** Keeps the categories as the user's tag strip; the answer is the user's categories. */
    public Controller saveNewsCates(final Account account, List<NewsCatesBean> strip, Listener<NewsCatesListBean> listener) {
        // The ids are copied in strip order when the method is called, so later changes to strip
        // do not reach the request.
        final List<Long> ids = new ArrayList<>();
        for (NewsCatesBean cate : strip) {
            ids.add(cate.categoryId);
        }
        return runCommandController(account, listener, new ControllerRunnable<NewsCatesListBean>() {
            @Override
            public NewsCatesListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).saveNewsCates(controller.getTag(), ids);
            }
        });
    }

    public Controller getNewsList(final Account account, boolean needCache, final long categoryId, final long pageNextNo,
                                  final int pageSize, Listener<NewsListBean> listener) {
        // The second argument is true only for the first page. The key is "NewsList" and
        // categoryId, so pageNextNo and pageSize are not part of it.
        return runDataController(new ControllerCacheParams(needCache, pageNextNo == 0, "NewsList", categoryId), account, listener,
                new ControllerRunnable<NewsListBean>() {
                    @Override
                    public NewsListBean run(Controller controller) throws ClientException {
                        NewsListBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                .getNewsList(controller.getTag(), categoryId, pageNextNo, pageSize);
                        // isRead is set before the result is returned, so the listener sees it.
                        // The read list is loaded only when there are news items to mark.
                        if (result != null && result.news != null) {
                            loadReadList(account);
                            for (NewsBean news : result.news) {
                                news.isRead = mReadNewsIds.contains(news.id);
                            }
                        }
                        return result;
                    }
                });
    }

    /** Loads the ids of the news this account has read on this device. */
    public Controller getLocalNewsReadList(final Account account, Listener<List<Long>> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<List<Long>>() {
            @Override
            public List<Long> run(Controller controller) {
                loadReadList(account);
                // A copy, so the list the listener gets does not change when more news is read
                // later.
                return new ArrayList<>(mReadNewsIds);
            }
        });
    }

    /** Marks the news read on this device. */
    public void setNewsRead(Account account, NewsBean news) {
        // Loading first makes sure the set holds this account's ids before the new id is added and
        // saved; otherwise another account's ids would be written under this uid.
        loadReadList(account);
        news.isRead = true;
        mReadNewsIds.add(news.id);
        Set<String> ids = new HashSet<>();
        // Walks a snapshot instead of the synchronized set itself. Each id is stored as its
        // decimal string, so 42 becomes "42".
        for (Long id : new ArrayList<>(mReadNewsIds)) {
            ids.add(String.valueOf(id));
        }
        // The whole set replaces the stored one each time; apply writes it in the background.
        prefs().edit().putStringSet("read_" + account.getUid(), ids).apply();
    }

    private synchronized void loadReadList(Account account) {
        // Same account: the set is kept as it is, including ids added by setNewsRead since the
        // last load.
        if (mReadListUid == account.getUid()) {
            return;
        }
        mReadNewsIds.clear();
        // An account with nothing stored gets the empty default and starts with no read ids.
        for (String id : prefs().getStringSet("read_" + account.getUid(), new HashSet<String>())) {
            mReadNewsIds.add(Long.valueOf(id));
        }
        mReadListUid = account.getUid();
    }
}
