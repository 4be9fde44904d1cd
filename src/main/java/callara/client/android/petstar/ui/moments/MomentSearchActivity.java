/*
 * launch starts the screen. The screen shows the moment_search_title string in its title bar and
 * finishes when the bar's back view is tapped.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The search of moments posts, in its plainest form: its title.
 */
public class MomentSearchActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MomentSearchActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_search);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.moment_search_title));
        // The left view becomes a back button, and its OnNotFastClickListener closes the screen.
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
