/*
 * Shows a full-screen popup asking the user to open the app's settings page. Cancel logs event
 * 36029001 with type 1 and closes the popup. The other button logs type 2, tries to open the app
 * detail settings and shows a failure toast if that returns false or throws. Both buttons close
 * the popup afterwards.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.CopyOfDeviceUtils;

import dravidor.client.android.R;

public class NotifyOpenTipWindow {

    private PopupWindow mPopupWindow;

    public NotifyOpenTipWindow(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.notify_open_tip_window_layout, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        contentView.findViewById(R.id.button_cancle).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(36029001, "type",1L);
                dismiss();
            }
        });
        contentView.findViewById(R.id.button_goto).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Throwable is caught so any failure to start the settings screen ends in the same
                // toast, and the popup still closes.
                try {
                    UmengStatistics.addStatisticEvent(36029001, "type",2L);
                    boolean startResult = CopyOfDeviceUtils.startAppDetailSettingActivity(activity);
                    if (!startResult) {
                        ToastUtils.show(activity, PetStringUtil.getString(R.string.notify_open_tip_window_fail));
                    }
                } catch (Throwable e) {
                    ToastUtils.show(activity, PetStringUtil.getString(R.string.notify_open_tip_window_fail));
                }
                dismiss();
            }
        });
    }


    /**
     * Shows without first checking whether the popup is already showing; exceptions are ignored.
     */
    public void show(View parent) {
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Does nothing if the popup is not showing; any exception from dismiss is dropped.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {

            }
        }
    }

}
