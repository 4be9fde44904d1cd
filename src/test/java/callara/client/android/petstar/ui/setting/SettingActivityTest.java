/*
 * Opens the main screen on its Me tab for a signed-in account, goes to the settings and then to
 * the account appeal, and checks that the appeal screen gets that account's id and shows the
 * expected title.
 */
package callara.client.android.petstar.ui.setting;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.setting.bind.AccountAppealNewMobileActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Me, settings: the account appeal opens for the signed-in account. */
public class SettingActivityTest extends AppTestCase {

    @Test
    public void theAccountAppealOpensFromTheSettings() {
        MainActivity main = MeFragmentTest.openMe("13800000001");
        RecyclerView me = (RecyclerView) main.findViewById(R.id.recycle_view);
        // The settings row sits at the end of the Me list, and a RecyclerView only has views for
        // laid-out rows. The list is therefore scrolled to its last item and the looper idled
        // before the row is looked up.
        me.scrollToPosition(me.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.setting_layout).performClick();
        SettingActivity setting = startNext(SettingActivity.class);
        setting.findViewById(R.id.account_appeal).performClick();
        AccountAppealNewMobileActivity appeal = startNext(AccountAppealNewMobileActivity.class);
        // 20001 is the id of the account signed in with this phone, passed on as the accountId
        // extra. The 0 is only the default used when the extra is missing.
        assertEquals(20001, appeal.getIntent().getLongExtra("accountId", 0));
        assertEquals(setting.getString(R.string.account_statement),
                ((callara.client.android.uilibrary.titlebar.TitleBar) appeal.findViewById(R.id.titleBar)).getTitleView().getText().toString());
    }
}
