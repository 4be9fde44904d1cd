package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ProfessionalBean;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The plainest ask-a-question screen; with an expert, the question goes to that expert.
 */
public class ExpertHelpPublishActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        launch(activity, null);
    }

    public static void launch(Activity activity, ProfessionalBean professional) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpPublishActivity.class).putExtra("professional", professional));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_services_plain);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_expert_help_publish));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_text)).setText(getIntent().getSerializableExtra("professional") == null ? "" : ((ProfessionalBean) getIntent().getSerializableExtra("professional")).name);
    }
}
