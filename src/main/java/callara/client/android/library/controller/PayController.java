/*
 * Sends pay requests through the account's HttpPayStore. The diamond goods are read with
 * runDataController and null cache params, and orders are created with runCommandController. The
 * three order methods take the same goods id string and differ only in the store method and the
 * result type: createUnicomPayOrder answers with UnicomPayBean, the other two with PrepaymentBean.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GoodsBean;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpPayStore;

import java.util.List;

/**
 * Pay orders: creates an order for a goods id with one of the three ways to pay; the diamond
 * packages to pay for.
 */
public class PayController extends BaseControllers {

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static PayController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PayController INSTANCE = new PayController();
    }

    private PayController() {
    }

    public Controller getDiamondGoods(final Account account, Listener<List<GoodsBean>> listener) {
        // Null cache params, so the goods list carries no cache key.
        return runDataController(null, account, listener, new ControllerRunnable<List<GoodsBean>>() {
            @Override
            public List<GoodsBean> run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).getDiamondGoods(controller.getTag());
            }
        });
    }

    /**
     * goodsId is a String, not a long id, and is sent as given. The prepayment answer goes to the
     * listener without change.
     */
    public Controller createAliPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createAliPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    public Controller createWechatPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createWechatPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    /**
     * Listeners for this order take UnicomPayBean instead of PrepaymentBean.
     */
    public Controller createUnicomPayOrder(final Account account, final String goodsId, Listener<UnicomPayBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UnicomPayBean>() {
            @Override
            public UnicomPayBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createUnicomPayOrder(controller.getTag(), goodsId);
            }
        });
    }
}
