package com.switfpass.pay.lib;

import android.app.Activity;

import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.support.EventBusUtil;

/**
 * Stand-in for the payment SDK's handler, which no package registry serves. It takes the order
 * but can pay nothing: every attempt is answered unpaid with a PayFailEvent carrying its pay key.
 */
public class PayHandler {

    public static PayHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PayHandler INSTANCE = new PayHandler();
    }

    private PayHandler() {
    }

    /**
     * @param payKey  the attempt's key, handed back in the outcome event
     * @param tokenId the order's token from the server
     * @param payType the order's pay type
     * @param service the pay service
     * @param appId   the wallet app id
     */
    public void pay(Activity activity, long payKey, String tokenId, String payType, String service, String appId) {
        EventBusUtil.getInstance().getCommonEventBus().post(new PayFailEvent(payKey));
    }
}
