package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Hosts a user's fans (type 1: a user space's fan count opens it) or friends (type 2: the Me
 * tab's friends entry) in UsersListFragment. A user's follows have their own screen,
 * OtherAttentionListActivity.
 */
public class UsersListActivity extends PetstarActivity {

    public static final int TYPE_FANS = 1;
    public static final int TYPE_FRIENDS = 2;

    public static void launch(Activity activity, long uid, int type) {
        activity.startActivity(new Intent(activity, UsersListActivity.class).putExtra("uid", uid).putExtra("type", type));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        long uid = getIntent().getLongExtra("uid", 0);
        boolean friends = getIntent().getIntExtra("type", TYPE_FANS) == TYPE_FRIENDS;
        ((TextView) findViewById(R.id.title)).setText(friends ? R.string.users_title_friends : R.string.users_title_fans);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.users_list_container,
                    friends ? UsersListFragment.newFriendUsersInstance(uid) : UsersListFragment.newFansUsersInstance(uid)).commit();
        }
    }
}
