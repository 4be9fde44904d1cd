/*
 * Shows a title bar with the disease wiki choose-race title over the shared
 * activity_services_plain layout, with a back button that finishes the screen. It reads no extras,
 * so every launch opens the same screen.
 */
package callara.client.android.petstar.ui.services.tools;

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
 * The plainest disease wiki screen, where a pet race would be chosen.
 */
public class DiseaseWikiChoiceRaceActivity extends PetstarActivity {

    /**
     * Does nothing for a null activity, and the intent has no extras.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_disease_wiki_choice_race));
        // The back button calls finish directly instead of going through onBackPressed.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText("");
    }
}
