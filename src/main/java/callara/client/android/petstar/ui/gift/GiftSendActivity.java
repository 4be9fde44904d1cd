package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Sending a gift to a user. The plainest form of the screen: it shows whom the gift is for.
 */
public class GiftSendActivity extends PetstarActivity {

    public static void launch(PetstarActivity activity, long uid) {
        activity.startActivity(new Intent(activity, GiftSendActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.users_gift_send_to, getIntent().getLongExtra("uid", 0)));
    }
}
