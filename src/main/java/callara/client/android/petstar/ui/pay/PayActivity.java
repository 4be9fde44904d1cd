/*
 * Screen that lets the user pick one of three payment methods for a single goods id, requests an
 * order for it, and hands the response on. Each option cancels any order request still in flight
 * and starts a new one through PayController. On success it either passes the prepayment token to
 * PayHandler or opens the returned HTML in PublicWebViewActivity. The static sLastPayKey, set just
 * before payment starts, is compared with the key carried by success and failure events on the
 * common event bus, so only results for the latest attempt close the screen.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends PetstarActivity {

    /**
     * Identifies the latest payment attempt; it is replaced with System.nanoTime() each time an
     * order request succeeds, and pay events carrying any other key are ignored. Being static, it
     * is shared by every PayActivity instance.
     */
    private static long sLastPayKey;

    /**
     * Goods to pay for, read from the "goodsId" extra; an empty value closes the screen before any
     * view is set up.
     */
    private String mGoodsId;

    /**
     * Order request currently in flight, kept so that dismissing the progress dialog or choosing
     * another payment option can cancel it.
     */
    private Controller mOrderController;

    /**
     * Starts the screen for a result; a null activity is ignored. The caller receives RESULT_OK
     * only after a matching PaySuccessEvent, otherwise the platform default RESULT_CANCELED.
     */
    public static void launch(Activity activity, String goodsId, int requestCode) {
        if (activity != null) {
            Intent i = new Intent(activity, PayActivity.class);
            i.putExtra("goodsId", goodsId);
            activity.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedState) {
        super.onSafeCreate(savedState);
        mGoodsId = getIntent().getStringExtra("goodsId");
        // Nothing can be paid without a goods id, so the screen closes without inflating its
        // layout.
        if (TextUtils.isEmpty(mGoodsId)) {
            finish();
        } else {
            setContentView(R.layout.activity_pay);
            initTitleBar();
            initView();
        }
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes the @Subscribe methods below; the matching unregister in onSafeRelease stops
        // the bus from holding this activity after release.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pay_method_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {

        // Each option starts its own order request and then records a statistics event whose
        // "type" value is 1, 2 or 3 for the three options.
        findViewById(R.id.alipay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                createAlipayOrder();

                UmengStatistics.addStatisticEvent(36018009, "type", 1L);
            }
        });

        findViewById(R.id.wechatpay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                createWechatPayOrder();

                UmengStatistics.addStatisticEvent(36018009, "type", 2L);
            }
        });

        findViewById(R.id.unicompay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                createUnicomPayOrder();

                UmengStatistics.addStatisticEvent(36018009, "type", 3L);
            }
        });
    }



    private void createAlipayOrder() {
        // Only one order request may be pending: a previous one from any payment option is
        // cancelled before the new request starts.
        cancelController(mOrderController);
        Controller controller = PayController.getInstance().createAliPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                // Stored so the dismiss listener below can cancel this request when the user
                // closes the progress dialog.
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean object) {
                // Cleared before dismissing the dialog so that the dismiss listener, which fires
                // on dismissal, has no finished request left to cancel.
                mOrderController = null;
                getDialogModule().dismissDialog();

                // A fresh key per attempt, handed to PayHandler together with the token and type
                // from the prepayment response; the event handlers below compare event.payKey
                // against it.
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, object.tokenId, object.type, object.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // On failure the error detail is shown and reported, and the screen stays open so
                // another method can be tried.
                getDialogModule().dismissDialog();

                ToastUtils.show(getContext(), exception.getDetail());

                ExceptionLogUtils.postCatchedException("Pay", "alipay order fail:" + exception.getDetail(), exception.getException());
            }
        });
        registController(controller);
    }

    /**
     * Same flow as createAlipayOrder, differing only in the controller call and the logged
     * message.
     */
    private void createWechatPayOrder() {
        cancelController(mOrderController);
        Controller controller = PayController.getInstance().createWechatPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean object) {
                mOrderController = null;
                getDialogModule().dismissDialog();

                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, object.tokenId, object.type, object.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();

                ToastUtils.show(getContext(), exception.getDetail());

                ExceptionLogUtils.postCatchedException("Pay", "wechat order fail:" + exception.getDetail(), exception.getException());
            }
        });
        registController(controller);
    }


    /**
     * Unlike the other two options, the response carries HTML that is shown in a web view instead
     * of being passed to PayHandler.
     */
    private void createUnicomPayOrder() {
        cancelController(mOrderController);
        Controller controller = PayController.getInstance().createUnicomPayOrder(getLoginAccount(), mGoodsId, new Listener<UnicomPayBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, UnicomPayBean object) {
                mOrderController = null;
                getDialogModule().dismissDialog();

                // The key is still refreshed, so success or failure events from an earlier attempt
                // no longer match; no key is passed to the web view.
                sLastPayKey = System.nanoTime();
                PublicWebViewActivity.launchHtml(getActivity(), object.htmlStr, PetStringUtil.getString(R.string.pay_unicom_title));
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();

                ToastUtils.show(getContext(), exception.getDetail());

                ExceptionLogUtils.postCatchedException("Pay", "unicom order fail:" + exception.getDetail(), exception.getException());
            }
        });
        registController(controller);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // Only the attempt identified by sLastPayKey counts; on a match the caller gets RESULT_OK.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2165));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        // A matching failure closes the screen without setting a result.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2166));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // Closes regardless of any pay key.
        finish();
    }
}
