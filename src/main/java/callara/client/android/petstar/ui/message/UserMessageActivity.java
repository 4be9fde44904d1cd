/*
 * launch puts the user into the intent as a serializable extra named user, and onSafeCreate reads
 * it back to put the user's display name into the plain screen's title.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * The conversation with a user. The plainest form of the screen: it shows whom it is with.
 */
public class UserMessageActivity extends PetstarActivity {

    /**
     * Start the screen through this method: onSafeCreate expects the user extra and calls
     * getDisplayName on it without a null check.
     */
    public static void launch(Activity activity, UserBean user) {
        activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user", user));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.users_message_to, ((UserBean) getIntent().getSerializableExtra("user")).getDisplayName()));
    }
}
