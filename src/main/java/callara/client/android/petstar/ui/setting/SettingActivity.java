/*
 * Shows the settings layout under a titled bar whose back button finishes the screen. Its account
 * appeal row opens AccountAppealNewMobileActivity for the signed-in user's uid. It reads no
 * extras.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.bind.AccountAppealNewMobileActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The app's settings: the account appeal (moving the account to a new phone).
 */
public class SettingActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        // Unlike the null-checking launchers of the services screens, this one calls startActivity
        // directly, so callers must pass a live activity.
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_setting_activity));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The uid is read from getLoginAccount at click time, so each click uses the account
        // signed in at that moment.
        findViewById(R.id.account_appeal).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AccountAppealNewMobileActivity.launch(getActivity(), getLoginAccount().getUid());
            }
        });
    }
}
