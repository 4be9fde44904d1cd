package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Choosing the cover of the own space. The plainest form of the screen: it opens under its name and shows its title and the cover it was opened with.
 */
public class ChoiceUserInfoBackgroundActivity extends PetstarActivity {

    public static void launchForResult(Activity activity, String cover) {
        activity.startActivityForResult(new Intent(activity, ChoiceUserInfoBackgroundActivity.class).putExtra("cover", cover), 0x2002);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_choice_user_info_background_activity);
        ((TextView) findViewById(R.id.plain_content)).setText(getIntent().getStringExtra("cover"));
    }
}
