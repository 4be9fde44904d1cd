/*
 * Checks InterceptUtils' gate. With no one signed in, interceptVistor returns true and
 * StartActivity is opened. After a sign-in, neither interceptVistor nor interceptAvatar stops the
 * user, and no further activity is started.
 */
package callara.client.android.petstar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.ui.login.StartActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterceptUtilsTest extends AppTestCase {

    @Test
    public void visitorIsSentToStartAndSignedInUserPasses() {
        assertTrue(InterceptUtils.interceptVistor());
        startNext(StartActivity.class);

        signIn("13800000001");
        assertFalse(InterceptUtils.interceptVistor());
        assertFalse(InterceptUtils.interceptAvatar());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
