package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The plainest expert help question screen: the question's title and text, or its id.
 */
public class ExpertHelpDetailActivity extends PetstarActivity {

    public static void launch(Activity activity, long helpId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpDetailActivity.class).putExtra("helpId", helpId));
        }
    }

    public static void launchForResult(Activity activity, ExpertHelpBean help, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ExpertHelpDetailActivity.class).putExtra("ExpertHelpBean", help), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_expert_help_detail));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText(getIntent().hasExtra("ExpertHelpBean") ? ((ExpertHelpBean) getIntent().getSerializableExtra("ExpertHelpBean")).title + "\n\n" + ((ExpertHelpBean) getIntent().getSerializableExtra("ExpertHelpBean")).content : String.valueOf(getIntent().getLongExtra("helpId", 0)));
    }
}
