/*
 * Reuses a plain screen layout and adds one text row per country code from CounrtyCodeController;
 * tapping a row returns that bean with RESULT_OK and finishes.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.CounrtyCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Picks a country's telephone code; the choice comes back as the result's "result".
 */
public class ChoiceCountryCodeActivity extends PetstarActivity {

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChoiceCountryCodeActivity.class), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_choose_country);
        // Rows go into the parent of plain_content, which must be a LinearLayout, so they follow
        // that parent's existing children.
        LinearLayout root = (LinearLayout) findViewById(R.id.plain_content).getParent();
        for (final CounrtyCodeInfoBean bean : CounrtyCodeController.getInstance().getCounrtyCodes()) {
            TextView row = new TextView(this);
            // Raw pixels, not dp, so the spacing changes with screen density.
            row.setPadding(32, 24, 32, 24);
            // Shows the name in the login account's language, two spaces, then the code.
            row.setText(bean.getNameByLanguage(getLoginAccount()) + "  " + bean.countryCode);
            row.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The bean travels as an Intent extra, which means it has to be Serializable
                    // or Parcelable.
                    setResult(RESULT_OK, new Intent().putExtra("result", bean));
                    finish();
                }
            });
            root.addView(row);
        }
    }
}
