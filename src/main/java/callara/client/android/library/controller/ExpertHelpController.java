/*
 * Builds each expert-help request as a ControllerRunnable that gets the account's
 * HttpExpertHelpStore and calls it with the controller's tag. Reads go to the inherited
 * runDataController and writes to runCommandController. The category list and the first page of
 * questions pass cache params keyed by their arguments, while later pages and the detail pass
 * null. Asking and deleting also post an event on the common event bus from onPostRun, so
 * subscribers learn of the change.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpDetailBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.store.remote.HttpExpertHelpStore;
import callara.client.android.support.EventBusUtil;

/**
 * Expert help: the question categories and the questions of a category, by pet race, paged; a
 * question with its answers; asking, answering and deleting.
 */
public class ExpertHelpController extends BaseControllers {

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily and
     * only once under Java's class-initialisation rules.
     */
    public static ExpertHelpController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ExpertHelpController INSTANCE = new ExpertHelpController();
    }

    private ExpertHelpController() {
    }

    public Controller getCategoryList(final Account account, boolean needCache, Listener<CategoryListBean> listener) {
        // The cache params carry only a fixed name and no argument, so every call shares one key,
        // and needCache is passed straight through.
        return runDataController(new ControllerCacheParams(needCache, true, "getExpertHelpCategoryList"), account, listener,
                new ControllerRunnable<CategoryListBean>() {
                    @Override
                    public CategoryListBean run(Controller controller) throws ClientException {
                        // The controller's tag goes with each store request, as in every method of
                        // this class.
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
        // Only the first page gets cache params, keyed by name, type, raceId and pageSize. For
        // example, pageNextNo 0, type 3 and raceId 0 give the parts "getAllHelpList", 3, 0,
        // pageSize. Any later page passes null instead, which is why pageNextNo is not part of the
        // key.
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

    /**
     * Asks a question of the category type about the pet (null for none), of the expert
     * (professionalUid, 0 for every expert). Posts ExpertHelpPublishCompleteEvent.
     */
    public Controller publishHelp(final Account account, final int type, final PetBean pet, final long professionalUid,
                                  final String title, final String content, Listener<ExpertHelpBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ExpertHelpBean>() {
            @Override
            public ExpertHelpBean run(Controller controller) throws ClientException {
                // A null pet is sent as pet id 0.
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .publishHelp(controller.getTag(), type, pet == null ? 0 : pet.id, professionalUid, title, content);
            }

            @Override
            public void onPostRun(Controller controller, ExpertHelpBean result) {
                // The event carries the category, the pet as given (possibly null) and the
                // question the server returned.
                EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(type, pet, result));
            }
        });
    }

    public Controller getHelpDetail(final Account account, final long helpId, Listener<GetExpertHelpDetailBean> listener) {
        // Null cache params, unlike the list calls above.
        return runDataController(null, account, listener, new ControllerRunnable<GetExpertHelpDetailBean>() {
            @Override
            public GetExpertHelpDetailBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getHelpDetail(controller.getTag(), helpId);
            }
        });
    }

    public Controller addHelpReview(final Account account, final long helpId, final String content,
                                    Listener<ExpertHelpReviewBean> listener) {
        // Adding an answer posts no event, so only the listener hears of it.
        return runCommandController(account, listener, new ControllerRunnable<ExpertHelpReviewBean>() {
            @Override
            public ExpertHelpReviewBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .addHelpReview(controller.getTag(), helpId, content);
            }
        });
    }

    /**
     * Deletes the user's own question. Posts ExpertHelpDeleteEvent.
     */
    public Controller deleteHelp(final Account account, final long helpId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).deleteHelp(controller.getTag(), helpId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Posted whatever the Boolean result is, since only helpId goes into the event.
                EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpDeleteEvent(helpId));
            }
        });
    }
}
