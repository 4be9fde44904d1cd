package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import callara.client.android.petstar.R;

/**
 * The fence settings over the tracker map: the fence on or off and its radius (m).
 */
public class FenceSettingPopWindow {

    /** The radii offered, in metres. */
    public static final int[] RADII = {10, 50, 100, 150, 200};

    public interface FenceSettingCallback {
        void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void switchToBlueWalk(View v);

        void onFenceRadiusSelected(int which, int radius);

        void onPopDismiss();
    }

    private final PopupWindow mPopupWindow;
    private final Switch mSwitch;
    private final RadioGroup mRadiusGroup;
    private FenceSettingCallback mCallback;
    private boolean mBinding;

    public FenceSettingPopWindow(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        mSwitch = new Switch(activity);
        mSwitch.setId(R.id.fence_switch);
        mSwitch.setText(R.string.fence_switch);
        content.addView(mSwitch);
        mRadiusGroup = new RadioGroup(activity);
        mRadiusGroup.setId(R.id.fence_radius);
        mRadiusGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < RADII.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i + 1);
            button.setText(activity.getString(R.string.fence_radius_meters, RADII[i]));
            mRadiusGroup.addView(button);
        }
        content.addView(mRadiusGroup);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mBinding && mCallback != null) {
                    mCallback.onFenceCheckedChanged(buttonView, isChecked);
                }
            }
        });
        mRadiusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!mBinding && mCallback != null && checkedId > 0) {
                    mCallback.onFenceRadiusSelected(checkedId - 1, RADII[checkedId - 1]);
                }
            }
        });
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallback != null) {
                    mCallback.onPopDismiss();
                }
            }
        });
    }

    public void setmCallback(FenceSettingCallback callback) {
        mCallback = callback;
    }

    /** Shows the fence state and the radius (one of RADII checked when it is one). */
    public void show(View parent, boolean enabled, int radius) {
        mBinding = true;
        mSwitch.setChecked(enabled);
        mRadiusGroup.clearCheck();
        for (int i = 0; i < RADII.length; i++) {
            if (RADII[i] == radius) {
                mRadiusGroup.check(i + 1);
            }
        }
        mBinding = false;
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public View getContentView() {
        return mPopupWindow.getContentView();
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
