package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * Editing the signed-in user's star sign; sHoroscopeStr names the signs (1-based on the server). The plainest form of the screen.
 */
public class EditHoroscopeActivity extends PetstarActivity {

    public static final String[] sHoroscopeStr = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
            "Sagittarius", "Capricorn", "Aquarius", "Pisces"};

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EditHoroscopeActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(sHoroscopeStr[0]);
    }
}
