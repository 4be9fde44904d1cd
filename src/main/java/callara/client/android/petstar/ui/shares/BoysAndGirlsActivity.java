package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Boys and girls, opened from the "more" of its section on the Show tab's recommend page. The plainest form
 * of the screen: it opens under its name and shows its title.
 */
public class BoysAndGirlsActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, BoysAndGirlsActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_plain_boys_girls_title);
        ((TextView) findViewById(R.id.plain_content)).setText(R.string.share_plain_boys_girls_content);
    }
}
