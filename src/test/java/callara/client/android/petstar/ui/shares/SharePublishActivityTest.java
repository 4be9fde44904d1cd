/*
 * Walks the publish flow through real activities under Robolectric. The Show tab's title button
 * opens the media picker, and picked media go to SharePublishActivity, directly for photos or
 * through VideoPrettyActivity for a video. Each finished screen's result is handed back with
 * returnResult in reverse order of opening, from publish to editor to picker, and the picker is
 * expected to finish only after that. Outcomes are checked in the test server's store through kept
 * and in the Show tab's latest section through latest.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFragmentTest;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment.MomentsRecommend;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static callara.client.android.petstar.ui.media.picker.PickerTestUi.pick;
import static callara.client.android.petstar.ui.media.picker.PickerTestUi.placePhoto;
import static callara.client.android.petstar.ui.media.picker.PickerTestUi.placeVideo;
import static callara.client.android.petstar.ui.media.picker.PickerTestUi.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing shares from the Show tab's publish button: photos, or a video through the editor. */
public class SharePublishActivityTest extends AppTestCase {

    /**
     * Taps the Show tab title bar's right button and returns the MediaPickerActivity that click
     * must start.
     */
    private static MediaPickerActivity pickerFromShow(MainActivity main) {
        ((TitleBar) main.findViewById(R.id.titleBar_shared)).getRightView().performClick();
        return startNext(MediaPickerActivity.class);
    }

    /** Types the caption and taps Publish. */
    private static void publish(SharePublishActivity publish, String caption) {
        ((EditText) publish.findViewById(R.id.share_publish_content)).setText(caption);
        ((TitleBar) publish.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    /**
     * Returns the rows of the server's shares table whose content equals the caption exactly, one
     * row per stored share.
     */
    private static List<JsonObject> kept(String caption) {
        return server.store.where("shares", "content", caption);
    }

    /**
     * Returns null when the section list or its adapter is not there yet, and also when no section
     * is tagged TYPE_LATEST, so callers that poll it check for null first.
     */
    @SuppressWarnings("unchecked")
    private static List<ShareBean> latest(MainActivity main) {
        RecyclerView sections = (RecyclerView) main.findViewById(R.id.recycler_view);
        if (sections == null || sections.getAdapter() == null) {
            return null;
        }
        for (MomentsRecommend section : ((CommonRcvAdapter<MomentsRecommend>) sections.getAdapter()).getData()) {
            if (section.tag == MomentsRecommend.TYPE_LATEST) {
                return section.shares;
            }
        }
        return null;
    }

    /**
     * Two photos with one caption must give two shares on the server, and the newest must head the
     * latest section shown under the second tab.
     */
    @Test
    public void twoPhotosWithACaptionShowFirstInTheLatest() throws Exception {
        File first = placePhoto("Camera/IMG_1.png");
        File second = placePhoto("Camera/IMG_2.png");
        MainActivity main = ShowFragmentTest.openShow("13800000001");
        MediaPickerActivity picker = pickerFromShow(main);
        pick(picker, first, second);
        SharePublishActivity publish = startNext(SharePublishActivity.class);
        publish(publish, "Two naps in the sun");
        waitUntil(publish::isFinishing);
        returnResult(picker, publish);
        assertTrue(picker.isFinishing());
        assertEquals(main.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

        // one share for each photo, of my first pet
        assertEquals(2, kept("Two naps in the sun").size());
        ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip_shared)).getTabView(1).performClick();
        // Tab index 1 shows the latest section; the wait covers its load and the new share coming
        // first.
        waitUntil(() -> latest(main) != null && "Two naps in the sun".equals(latest(main).get(0).content));
        assertEquals("Mimi", latest(main).get(0).pet.name);
        // The share's url starts with the test server's base URL, so the photo's address is one
        // the server gave.
        assertTrue(latest(main).get(0).url.startsWith(server.getBaseUrl()));
    }

    @Test
    public void aVideoGoesThroughTheEditorAndIsPublished() throws Exception {
        File video = placeVideo("VID_1.mp4");
        MediaPickerActivity picker = pickerFromShow(ShowFragmentTest.openShow("13800000001"));
        pick(picker, video);
        VideoPrettyActivity editor = startNext(VideoPrettyActivity.class);
        // The editor gets one simulated second to load the video before its save button is tapped.
        // The save runs until the progress view hides, and then the editor starts the publish
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TitleBar) editor.findViewById(R.id.titleBar)).getRightView().performClick();
        // saved, the editor goes on to publish
        waitUntil(() -> !((VideoCropProgressView) editor.findViewById(R.id.progress_view)).isShowing());
        SharePublishActivity publish = startNext(SharePublishActivity.class);
        publish(publish, "Zoomies at dusk");
        waitUntil(publish::isFinishing);
        // The result goes back one screen at a time, first from publish to the editor and then
        // from the editor to the picker, and only then must the picker finish.
        returnResult(editor, publish);
        returnResult(picker, editor);
        assertTrue(picker.isFinishing());

        JsonObject share = kept("Zoomies at dusk").get(0);
        // The stored row must record the video type, an mp4 url and an attachment.
        assertEquals(ShareBean.TYPE_VIDEO, share.get("type").getAsInt());
        assertTrue(share.get("url").getAsString().endsWith(".mp4"));
        assertNotNull(share.get("attachment"));
    }

    @Test
    public void anEmptyCaptionIsRefused() throws Exception {
        File photo = placePhoto("Camera/IMG_3.png");
        MediaPickerActivity picker = pickerFromShow(ShowFragmentTest.openShow("13800000001"));
        pick(picker, photo);
        SharePublishActivity publish = startNext(SharePublishActivity.class);
        // The table size is taken before publishing, so an unchanged size afterwards shows nothing
        // was stored.
        int shares = server.store.table("shares").size();
        publish(publish, "  ");
        // A caption of spaces only counts as empty and is refused with the
        // share_publish_no_caption toast.
        assertEquals(publish.getString(R.string.share_publish_no_caption), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // The screen stays open with its result still RESULT_CANCELED, so nothing is passed back
        // as published.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
        assertEquals(shares, server.store.table("shares").size());
    }
}
