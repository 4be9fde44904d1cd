/*
 * Shows the like-users title. On first creation only, it puts UsersListFragment's like list for
 * the share id and uid from the intent into users_list_container.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.UsersListFragment;

/**
 * Who liked a share: hosts UsersListFragment's like list for the share. Opened from the likers
 * row under a share.
 */
public class ShareLikeUserListActivity extends PetstarActivity {

    public static void launch(Activity activity, long shareId, long uid) {
        // Both ids travel as long extras, which onSafeCreate reads back under the same keys.
        activity.startActivity(new Intent(activity, ShareLikeUserListActivity.class).putExtra("shareId", shareId).putExtra("uid", uid));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_like_users_title);
        // On recreation the fragment manager restores the existing fragment, and replacing it
        // again would swap it for a fresh instance and lose its state.
        if (savedInstanceState == null) {
            // Missing ids read as 0.
            getSupportFragmentManager().beginTransaction().replace(R.id.users_list_container,
                    UsersListFragment.newLikeShareUsersInstance(getIntent().getLongExtra("shareId", 0),
                            getIntent().getLongExtra("uid", 0))).commit();
        }
    }
}
