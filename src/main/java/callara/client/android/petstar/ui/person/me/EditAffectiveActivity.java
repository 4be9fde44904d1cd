/*
 * Shows the plain screen layout with its title set from the first relationship-status string. The
 * class also publishes sAffectiveStr, four status names read from string resources, for other code
 * to index.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Editing the signed-in user's relationship status; sAffectiveStr names the states (1-based on the server). The plainest form of the screen.
 */
public class EditAffectiveActivity extends PetstarActivity {

    /**
     * Built once, when the class loads, through PetStringUtil rather than an activity context.
     * Indexes 0 to 3 hold the resources users_affective_1 to users_affective_4.
     */
    public static final String[] sAffectiveStr = {PetStringUtil.getString(R.string.users_affective_1),
            PetStringUtil.getString(R.string.users_affective_2), PetStringUtil.getString(R.string.users_affective_3),
            PetStringUtil.getString(R.string.users_affective_4)};

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EditAffectiveActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_affective_1);
    }
}
