/*
 * Loads the experts recommended for a help category through a lazily created singleton. The
 * request goes to HttpProfessionalStore, obtained from the given account's store manager, and
 * passes the controller's tag along with the category type.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.store.remote.HttpProfessionalStore;

/**
 * Experts (professionals) who answer help questions.
 */
public class ProfessionalController extends BaseControllers {

    public static ProfessionalController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ProfessionalController INSTANCE = new ProfessionalController();
    }

    private ProfessionalController() {
    }

    /** The experts recommended for a help category type. */
    public Controller getRecommendList(final Account account, boolean needCache, final int type, Listener<ProfessionalListBean> listener) {
        // The cache key is the name plus type, so each category keeps its own entry; needCache
        // only controls the first flag.
        return runDataController(new ControllerCacheParams(needCache, true, "getRecommendList", type), account, listener,
                new ControllerRunnable<ProfessionalListBean>() {
                    @Override
                    public ProfessionalListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getRecommendList(controller.getTag(), type);
                    }
                });
    }
}
