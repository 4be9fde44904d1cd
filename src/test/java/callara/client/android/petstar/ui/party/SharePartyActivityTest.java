/*
 * Walks from sign-in through the launcher and main screen into the party list, then checks both
 * pager pages against the server's seeded parties and opens one. The page helper searches the
 * fragment manager for the list fragment whose "type" argument matches and forces a 480 by 800
 * layout, so that row view holders exist before title reads them. Loading is asynchronous, so each
 * step waits for the expected item count before it reads any rows.
 */
package callara.client.android.petstar.ui.party;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parties, from the Show tab: all parties, and the feed of those the user took part in, each
 * row opening its party.
 */
public class SharePartyActivityTest extends AppTestCase {

    /** The list of the page of the type (0 all, 1 the feed), laid out. */
    private static RecyclerView page(SharePartyActivity parties, int type) {
        // The pager creates its fragments lazily, and a page with no view yet yields null. The
        // waitUntil conditions accept that and keep polling.
        for (Fragment fragment : parties.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SharePartyListFragment && fragment.getArguments().getInt("type") == type
                    && fragment.getView() != null) {
                RecyclerView list = (RecyclerView) fragment.getView();
                // Without this explicit measure and layout the list binds no rows under
                // Robolectric, and findViewHolderForAdapterPosition would return null.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list;
            }
        }
        return null;
    }

    private static String title(RecyclerView list, int position) {
        // This throws a NullPointerException if the row at position was not laid out within the
        // 800-pixel height.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void allPartiesThenTheFeedOpeningAParty() {
        signIn("13800000002");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Advances the main looper 3 seconds so that the launcher's delayed hand-off to the main
        // screen runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        MainActivity main = startNext(MainActivity.class);
        ((TitleBar) main.findViewById(R.id.titleBar_shared)).getLeftView().performClick();
        SharePartyActivity parties = startNext(SharePartyActivity.class);

        waitUntil(() -> page(parties, 0) != null && page(parties, 0).getAdapter().getItemCount() == 2);
        assertEquals("Pets on video", title(page(parties, 0), 0));
        assertEquals("Sleepy pets", title(page(parties, 0), 1));

        // Leo shared into "Sleepy pets" only
        ((ViewPager) parties.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Selecting page 1 makes the pager create the feed fragment, so the wait covers both its
        // creation and its load.
        waitUntil(() -> page(parties, 1) != null && page(parties, 1).getAdapter().getItemCount() == 1);
        assertEquals("Sleepy pets", title(page(parties, 1), 0));
        page(parties, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        SharePartyDetailAcivity party = startNext(SharePartyDetailAcivity.class);
        // The party id travels in the intent the row click starts.
        assertEquals(41001, party.getPartyId());
    }
}
