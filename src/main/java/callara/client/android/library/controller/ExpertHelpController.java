package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.store.remote.HttpExpertHelpStore;

/**
 * Expert help: the question categories and the questions of a category, by pet race, paged.
 */
public class ExpertHelpController extends BaseControllers {

    public static ExpertHelpController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ExpertHelpController INSTANCE = new ExpertHelpController();
    }

    private ExpertHelpController() {
    }

    public Controller getCategoryList(final Account account, boolean needCache, Listener<CategoryListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "getExpertHelpCategoryList"), account, listener,
                new ControllerRunnable<CategoryListBean>() {
                    @Override
                    public CategoryListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getCategoryList(controller.getTag());
                    }
                });
    }

    /**
     * @param raceId     0 for every pet race
     * @param pageNextNo 0 for the first page (the only one cached), else the createTime of the last
     *                   question of the page before
     */
    public Controller getAllHelpList(final Account account, boolean needCache, final int type, final long raceId, final long pageNextNo,
                                     final int pageSize, Listener<GetExpertHelpListBean> listener) {
        ControllerCacheParams cacheParams = pageNextNo == 0
                ? new ControllerCacheParams(needCache, true, "getAllHelpList", type, raceId, pageSize) : null;
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetExpertHelpListBean>() {
            @Override
            public GetExpertHelpListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .getAllHelpList(controller.getTag(), type, raceId, pageNextNo, pageSize);
            }
        });
    }
}
