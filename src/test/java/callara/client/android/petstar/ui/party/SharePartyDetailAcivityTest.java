/*
 * Opens a party's detail through its static launch method and checks the order and paging of its
 * share list against the server's seeded shares. openParty signs in, takes the intent that launch
 * queues on a bare host activity, builds the detail screen from it and waits for the party title
 * to load. Both tests use the same seeded party, so the publishing test deletes its new share
 * afterwards to keep the count of 23 that the paging test expects.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.media.picker.PickerTestUi;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A party, opened by its launch intent: its detail, and its shares newest first or most liked
 * first, paging on.
 */
public class SharePartyDetailAcivityTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    static CommonRcvAdapter<ShareBean> shares(RecyclerView list) {
        // The cast is unchecked because getAdapter returns a plain RecyclerView.Adapter. It holds
        // only while the detail screen binds a CommonRcvAdapter of shares.
        return (CommonRcvAdapter<ShareBean>) list.getAdapter();
    }

    /** The party "Sleepy pets", opened by its launch intent. */
    private static SharePartyDetailAcivity openParty() {
        signIn("13800000001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharePartyDetailAcivity.launch(host, 41001, null);
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be taken
        // only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        final SharePartyDetailAcivity party = Robolectric.buildActivity(SharePartyDetailAcivity.class, intent).setup().get();
        waitUntil(() -> party.findViewById(R.id.party_title) != null
                && "Sleepy pets".equals(((TextView) party.findViewById(R.id.party_title)).getText().toString()));
        return party;
    }

    @Test
    public void detailThenSharesByTimeAndByLikesPagingOn() {
        final SharePartyDetailAcivity party = openParty();
        final RecyclerView list = (RecyclerView) party.findViewById(R.id.choice_shares_list_view);

        // 23 shares, newest first, 20 a page
        waitUntil(() -> shares(list).getDataCount() == 20);
        // The first page holds 20 of the 23 shares, and index 0 is the newest.
        assertEquals(51100, shares(list).getData().get(0).id);
        assertEquals(51110, shares(list).getData().get(1).id);
        // Scrolling to the last row asks for the next page, which brings the remaining 3 shares
        // for 23 in all.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> shares(list).getDataCount() == 23);
        assertEquals(51001, shares(list).getData().get(22).id);

        // most liked first: 51003 (4 likes), 51005 (3), 51001 (2), then by time
        list.scrollToPosition(0);
        // Lets the main-thread work queued by the scroll back to the top run before the like-order
        // tab is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        party.findViewById(R.id.party_order_like).performClick();
        // The reorder replaces the list with a fresh first page of 20, so the wait checks both the
        // count and the new head.
        waitUntil(() -> shares(list).getDataCount() == 20 && shares(list).getData().get(0).id == 51003);
        assertEquals(51005, shares(list).getData().get(1).id);
        assertEquals(51001, shares(list).getData().get(2).id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Paging works the same in like order: 20 on the first page plus 3.
        waitUntil(() -> shares(list).getDataCount() == 23);
    }

    @Test
    public void aPhotoSharePublishedIntoThePartyShowsFirstInItsList() throws Exception {
        // The photo is placed before the screen opens so that the picker finds it under Camera.
        File photo = PickerTestUi.placePhoto("Camera/IMG_9.png");
        SharePartyDetailAcivity party = openParty();
        final RecyclerView list = (RecyclerView) party.findViewById(R.id.choice_shares_list_view);
        waitUntil(() -> shares(list).getDataCount() == 20);
        party.findViewById(R.id.add_share).performClick();
        PickerTestUi.pick(startNext(MediaPickerActivity.class), photo);
        SharePublishActivity publish = startNext(SharePublishActivity.class);
        ((EditText) publish.findViewById(R.id.share_publish_content)).setText("Asleep on the keyboard");
        ((TitleBar) publish.findViewById(R.id.titleBar)).getRightView().performClick();
        // The publish screen finishing marks the end of the upload.
        waitUntil(publish::isFinishing);

        // The new share heads the reloaded first page, and the page still holds only 20.
        waitUntil(() -> "Asleep on the keyboard".equals(shares(list).getData().get(0).content) && shares(list).getDataCount() == 20);
        // Looks the stored row up by its content to read its party and its id.
        JsonObject kept = server.store.where("shares", "content", "Asleep on the keyboard").get(0);
        assertEquals(41001, kept.get("partyId").getAsLong());
        // the other test counts the party's seeded shares
        server.store.remove("shares", kept.get("id").getAsLong());
    }
}
