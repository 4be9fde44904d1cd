package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

/**
 * The app's business settings (the launch ad) and the SMS verify codes.
 */
public class BusinessControllers extends BaseControllers {

    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    private BusinessControllers() {
    }

    public Controller getConfigure(final Account account, Listener<ConfigureBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<ConfigureBean>() {
            @Override
            public ConfigureBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getConfigure(controller.getTag());
            }
        });
    }

    public Controller getVerifyCode(final Account account, final String countryCode, final String phone, final int type, final long accountId,
                                    Listener<GetVerifyCodeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {
            @Override
            public GetVerifyCodeBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .getVerifyCode(controller.getTag(), countryCode, phone, type, accountId);
            }
        });
    }

    public Controller checkVerifyCode(final Account account, final String countryCode, final String phone, final int type, final String code,
                                      final long accountId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .checkVerifyCode(controller.getTag(), countryCode, phone, type, code, accountId);
            }
        });
    }
}
