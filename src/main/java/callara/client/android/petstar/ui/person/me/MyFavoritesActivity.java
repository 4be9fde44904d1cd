package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * What the signed-in user collected. The plainest form of the screen: it opens under its name and shows its title.
 */
public class MyFavoritesActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyFavoritesActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.plain_title_my_favorites_activity);
    }
}
