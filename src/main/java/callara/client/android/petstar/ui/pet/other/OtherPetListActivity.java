/*
 * Opens a plain screen whose title is formatted with another user's nickname, which launch passes
 * in the intent together with that user's uid.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Another user's pets, in its plainest form: it opens under the user's name and shows its title.
 */
public class OtherPetListActivity extends PetstarActivity {

    /**
     * Callers supply the user's id and display name. The name is what appears in the title.
     */
    public static void launch(Activity activity, long uid, String nickName) {
        activity.startActivity(new Intent(activity, OtherPetListActivity.class).putExtra("uid", uid)
                .putExtra("nickName", nickName));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The plain layout's title view takes the formatted string.
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.other_pet_list_title,
                getIntent().getStringExtra("nickName")));
    }
}
