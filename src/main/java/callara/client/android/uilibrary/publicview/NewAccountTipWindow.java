/*
 * Shows a full-screen popup with an ad image over the activity. Tapping the image logs click
 * statistics, opens the ad's target according to openType and closes the popup; the close button
 * logs a separate event and closes it. The caller's bitmap belongs to this window and is recycled
 * on dismissal, through either dismiss or the dismiss listener. Once it is recycled the field is
 * null, so a later show has no image to display.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.Map;

import dravidor.client.android.R;

public class NewAccountTipWindow {

    private PopupWindow mPopupWindow;
    private ImageView mPannelView;
    private Bitmap mBackgroundBitmap;

    public NewAccountTipWindow(final Activity activity, final AdBean adBean, Bitmap background) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.new_account_dialog_view, null);
        // Match-parent size and focusable true make the popup cover the screen and take input;
        // outside touches do not dismiss it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPannelView = contentView.findViewById(R.id.pannel);
        mBackgroundBitmap = background;

        mPannelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Statistics are sent before navigation: a banner_click event carrying the place
                // type and banner id, and event 36029002 with type 1.
                Map<String, Object> params = new ArrayMap<>();
                params.put("place", adBean.placeType);
                params.put("bannerId", adBean.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));
                UmengStatistics.addStatisticEvent(36029002, "type", 1L);
                // Any other openType value only logs and closes.
                if (adBean.openType == 1) {//内部链接
                    PublicWebViewActivity.launch(activity, adBean.redirectUrl, adBean.content);
                } else if (adBean.openType == 2) {//内部跳转
                    DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(activity);
                    handlers.executeCommand(adBean.redirectUrl);
                } else if (adBean.openType == 3) {//外部链接
                    PublicWebViewActivity.launchExternal(activity, adBean.redirectUrl);
                }
                dismiss();
            }
        });

        contentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(36029002, "type", 2L);
                dismiss();
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Also reached after dismiss has already recycled the bitmap; the null and
                // isRecycled checks keep it from being recycled twice.
                if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
                    mBackgroundBitmap.recycle();
                    mBackgroundBitmap = null;
                }
            }
        });
    }


    /**
     * Sets the bitmap on every call and shows the popup only if it is not already showing.
     * Exceptions are swallowed.
     */
    public void show(View parent) {
        try {
            mPannelView.setImageBitmap(mBackgroundBitmap);
            if (mPopupWindow != null  && !mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(parent);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {

            }
        }

        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }

}
