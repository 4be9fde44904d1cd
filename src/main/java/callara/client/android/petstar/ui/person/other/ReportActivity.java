/*
 * Shows a report screen whose text names what is being reported. The caller passes an id and a
 * kind through launch. onSafeCreate maps the kind to a string resource and formats that resource
 * with the id. Any kind other than the three constants, including a missing extra read as 0, falls
 * back to the generic report_content text.
 */
package callara.client.android.petstar.ui.person.other;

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
 * The report screen, in its plainest form: its title and what is reported, by kind (1 a share,
 * 2 a user, 7 a circle post) and id.
 */
public class ReportActivity extends PetstarActivity {

    /**
     * Kinds 3 to 6 have no text of their own and are handled like any unknown kind.
     */
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_MOMENTS_POST = 7;

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";

    public static void launch(Activity activity, long id, int type) {
        activity.startActivity(new Intent(activity, ReportActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TYPE, type));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.report_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // A missing id reads as 0 and is formatted as 0.
        long id = getIntent().getLongExtra(EXTRA_ID, 0);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // The kind picks the resource: type 7 gives report_moments_post, while type 3 or 0 gives
        // report_content. The id is then passed as the format argument.
        int what;
        if (type == TYPE_SHARE) {
            what = R.string.report_share;
        } else if (type == TYPE_USER) {
            what = R.string.report_user;
        } else if (type == TYPE_MOMENTS_POST) {
            what = R.string.report_moments_post;
        } else {
            what = R.string.report_content;
        }
        ((TextView) findViewById(R.id.content)).setText(getString(what, id));
    }
}
