package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * The likes a user received. The plainest form of the screen: it opens under its name and shows its title and what its arguments name.
 */
public class LikeUserListActivity extends PetstarActivity {

    public static void launch(Activity activity, long uid) {
        activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_like_user_list_activity);
        ((TextView) findViewById(R.id.plain_content)).setText(String.valueOf(getIntent().getLongExtra("uid", 0)));
    }
}
