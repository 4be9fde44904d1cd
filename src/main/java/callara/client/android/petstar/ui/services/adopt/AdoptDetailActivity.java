package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * An adoption post. The plainest form of the screen: it opens under its name and shows its title
 * and the post's id.
 */
public class AdoptDetailActivity extends PetstarActivity {

    public static void launch(Activity activity, long id) {
        activity.startActivity(new Intent(activity, AdoptDetailActivity.class).putExtra("id", id));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_adopt_detail_activity);
        ((TextView) findViewById(R.id.plain_content)).setText(String.valueOf(getIntent().getLongExtra("id", 0)));
    }
}
