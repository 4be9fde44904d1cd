package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Inviting Weibo friends with the signed-in user's invite code. The plainest form of the screen: it opens under its name and shows its title and what its arguments name.
 */
public class InviteSinaFriendActivity extends PetstarActivity {

    public static void launch(Activity activity, String inviteCode) {
        activity.startActivity(new Intent(activity, InviteSinaFriendActivity.class).putExtra("inviteCode", inviteCode));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_invite_sina_friend_activity);
        ((TextView) findViewById(R.id.plain_content)).setText(getIntent().getStringExtra("inviteCode"));
    }
}
