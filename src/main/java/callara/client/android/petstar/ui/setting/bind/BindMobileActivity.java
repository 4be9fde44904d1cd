/*
 * Shows a title bar with the bind-mobile title and a back button over the shared plain services
 * layout. The three public launchers differ only in the int each puts under the "from" extra (1, 2
 * or 3), and all of them go through the one private launch method.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The plainest bind-mobile screen; "from" tells which flow sent the user (1 merchant sign-up, 2 expert help, 3 mate publishing).
 */
public class BindMobileActivity extends PetstarActivity {

    /**
     * Sends from = 1.
     */
    public static void launchFromMerchantsEnter(Activity activity) {
        launch(activity, 1);
    }

    /**
     * Sends from = 2.
     */
    public static void launchFromExpertHelp(Activity activity) {
        launch(activity, 2);
    }

    /**
     * Sends from = 3.
     */
    public static void launchFromMate(Activity activity) {
        launch(activity, 3);
    }

    /**
     * Private, so the three public launchers are the only way callers set "from". A null activity
     * does nothing.
     */
    private static void launch(Activity activity, int from) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("from", from));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_bind_mobile));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText("");
    }
}
