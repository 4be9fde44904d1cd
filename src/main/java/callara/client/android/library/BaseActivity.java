package callara.client.android.library;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's activities (PetstarActivity extends it): what library code, such as the
 * video player and its views, needs an activity of the app's own to be.
 */
public class BaseActivity extends AppCompatActivity {
}
