/*
 * Lists the diamond packages PayController returns for the signed-in account, one text row each,
 * and opens PayActivity for the package tapped. The request is handed to registController; its
 * success rebuilds the rows and its failure shows the error detail in a toast.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GoodsBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * Recharging the signed-in user's diamonds: the diamond packages from the server; a tap pays for
 * one in PayActivity.
 */
public class DiamondChargeActivity extends PetstarActivity {

    /**
     * Request code handed to PayActivity.launch along with the tapped package's goods id.
     */
    private static final int REQUEST_CODE_PAY = 0x3001;

    private LinearLayout mGoodsView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DiamondChargeActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_charge);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_diamond_charge_activity));
        titleBar.setLeftViewIsBack();
        // OnNotFastClickListener drops taps that follow too closely, so a double tap on back
        // finishes only once.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mGoodsView = (LinearLayout) findViewById(R.id.goods);
        registController(PayController.getInstance().getDiamondGoods(getLoginAccount(), new Listener<List<GoodsBean>>() {
            @Override
            public void onNext(Controller controller, List<GoodsBean> result) {
                showGoods(result);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    private void showGoods(List<GoodsBean> goods) {
        // Old rows are cleared first, so a second result replaces the list rather than adding to
        // it.
        mGoodsView.removeAllViews();
        // bean is final so each row's click listener keeps its own package.
        for (final GoodsBean bean : goods) {
            // Inflated against the container without attaching, so the row gets layout params
            // suited to it, and is added at the end of the loop.
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_diamond_goods, mGoodsView, false);
            // The row text is the diamond_goods_item string filled with the package's title and
            // then its price.
            item.setText(getString(R.string.diamond_goods_item, bean.title, bean.price));
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PayActivity.launch(getActivity(), bean.goodsId, REQUEST_CODE_PAY);
                }
            });
            mGoodsView.addView(item);
        }
    }
}
