/*
 * Lists the users a given uid follows, in a UsersListFragment placed in users_list_container. The
 * uid comes from the launch intent. When it is the signed-in user's own uid the tab bar is hidden;
 * otherwise two tabs switch between the plain follow list and the common-follows list. showList
 * marks the chosen tab and replaces the fragment on each switch. The first list is added only on a
 * fresh start; after recreation the fragment manager restores the list that was showing.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.UsersListFragment;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The users someone follows, in UsersListFragment. On another user's list a second tab shows the
 * follows the signed-in user shares with them.
 */
public class OtherAttentionListActivity extends PetstarActivity {

    /**
     * The uid whose follows are shown; 0 when the launch intent carried none.
     */
    private long mUid;

    public static void launch(Activity activity, long uid) {
        activity.startActivity(new Intent(activity, OtherAttentionListActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_other_attention_list);
        mUid = getIntent().getLongExtra("uid", 0);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_title_attentions);
        View tabs = findViewById(R.id.tabs);
        // On the user's own list there is nothing to share, so the tabs are hidden and get no
        // listeners.
        if (mUid == getLoginAccount().getUid()) {
            tabs.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tab_attentions).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showList(false);
                }
            });
            findViewById(R.id.tab_common_attentions).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showList(true);
                }
            });
        }
        // Skipped after recreation so the restored fragment is not replaced by a new default list.
        if (savedInstanceState == null) {
            showList(false);
        }
    }

    private void showList(boolean common) {
        findViewById(R.id.tab_attentions).setSelected(!common);
        findViewById(R.id.tab_common_attentions).setSelected(common);
        // replace keeps one list in the container at a time. The commit is asynchronous, so the
        // new list appears on a later frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.users_list_container, common
                ? UsersListFragment.newCommonAttentionUsersInstance(mUid) : UsersListFragment.newAttentionUsersInstance(mUid)).commit();
    }
}
