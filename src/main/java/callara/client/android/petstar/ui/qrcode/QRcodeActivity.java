package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * A user's QR code (the signed-in user's without a uid). The plainest form of the screen: it
 * shows the Petstar number the code stands for.
 */
public class QRcodeActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, QRcodeActivity.class));
    }

    public static void launch(Activity activity, long uid, UserInfoBean user) {
        activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("uid", uid).putExtra("user", user));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_title_qrcode);
        long uid = getIntent().getLongExtra("uid", getLoginAccount().getUid());
        ((TextView) findViewById(R.id.plain_content)).setText(getString(R.string.users_qrcode_of, uid));
    }
}
