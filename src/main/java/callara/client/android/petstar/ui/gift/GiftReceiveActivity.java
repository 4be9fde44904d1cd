package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * The gifts a user received (their charm). The plainest form of the screen: it opens under its name and shows its title and what its arguments name.
 */
public class GiftReceiveActivity extends PetstarActivity {

    public static void launch(Activity activity, long uid) {
        activity.startActivity(new Intent(activity, GiftReceiveActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_gift_receive_activity);
        ((TextView) findViewById(R.id.plain_content)).setText(String.valueOf(getIntent().getLongExtra("uid", 0)));
    }
}
