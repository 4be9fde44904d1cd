/*
 * Opens a titled screen for one shop and shows only the businessId it was launched with, formatted
 * into a string. Nothing is loaded.
 */
package callara.client.android.petstar.ui.services.cityshop;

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
 * The plainest shop detail screen: it shows the shop id it was opened with.
 */
public class ShopDetailActivity extends PetstarActivity {

    public static void launch(Activity activity, long businessId) {
        // A null activity makes launch do nothing instead of throwing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopDetailActivity.class).putExtra("businessId", businessId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Reuses the plain services layout, whose plain_text view receives the id.
        setContentView(R.layout.activity_services_plain);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_shop_detail));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back arrow just closes the screen, since there is no state to save.
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText(getString(R.string.plain_shop_id, getIntent().getLongExtra("businessId", 0)));
    }
}
