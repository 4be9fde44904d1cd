/*
 * Runs the video editor screen on a recorded file written before each test, covering preview,
 * filters, stickers, music, saving with progress, returning to the picker, resuming playback and
 * Back handling. Each test opens the activity through its share or picker launch intent and drives
 * it with taps on tools and list items. After each step, idle advances the main looper by one
 * second. Results are read back from the fragment's preview model, the shadowed views, the events
 * the statistics server recorded, and the intents or results the screen produced.
 */
package callara.client.android.petstar.ui.media.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettyFragment;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import petstar.server.StatisticsApi;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPrettyActivityTest extends AppTestCase {

    /**
     * The recorded file and the exact bytes written to it; the save test compares the published
     * video against these bytes.
     */
    private File mSource;
    private byte[] mSourceBytes;

    /** A recorded video of 200 KB, so that saving it takes several steps of progress. */
    @Before
    public void recordVideo() throws IOException {
        // A fixed seed of 9 makes the content the same on every run.
        mSourceBytes = new byte[200 * 1024];
        new Random(9).nextBytes(mSourceBytes);
        // The file has a fixed name in the cache directory, and FileOutputStream truncates it, so
        // each test starts from the same bytes.
        mSource = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recorded.mp4");
        FileOutputStream out = new FileOutputStream(mSource);
        out.write(mSourceBytes);
        out.close();
    }

    /**
     * Advances the main looper's clock by one second, so tasks posted with delays up to that time
     * run too, not only those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A bare activity set up only to serve as the context for building launch intents.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * params rides in the launch intent; the save test expects it back in the publish intent's
     * params bundle.
     */
    private VideoPrettyActivity openToShare(Bundle params) {
        Intent intent = VideoPrettyActivity.getLaunchIntentToShare(caller(), mSource.getPath(), null, params);
        VideoPrettyActivity activity = Robolectric.buildActivity(VideoPrettyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks the fragment up again on each call in the video_pretty_layout container, so it always
     * reads the fragment currently attached.
     */
    private static PreviewVideoModel model(VideoPrettyActivity activity) {
        return ((VideoPrettyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_pretty_layout))
                .getVideoPreviewModel();
    }

    /** Taps the row's item at position once the list has it. */
    private static void tapItem(final Activity activity, final int listId, final int position) {
        // Waits until the adapter has more than position items and the holder at that position is
        // bound; tapping before then would find no view holder.
        waitUntil(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(listId);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > position
                    && list.findViewHolderForAdapterPosition(position) != null;
        });
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tapTool(Activity activity, int toolId) {
        activity.findViewById(toolId).performClick();
        idle();
    }

    /**
     * Opens the sticker tool, then the first category, then the first sticker in the grid, in that
     * order, as a user would.
     */
    private void addSunSticker(VideoPrettyActivity activity) {
        tapTool(activity, R.id.tools_stickers);
        tapItem(activity, R.id.sticker_category_list, 0);
        tapItem(activity, R.id.sticker_grid, 0);
    }

    /**
     * Collects every event with this id that the server recorded; callers compare counts from
     * before and after an action rather than expect an empty log.
     */
    private static List<JsonObject> events(long eventId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : StatisticsApi.events(server)) {
            if (event.get("eventId").getAsLong() == eventId) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void previewsTheVideoAndAppliesAChosenFilter() {
        // Counts these events before the screen opens, so only events caused afterwards are
        // checked.
        int counted = events(36101004).size();
        VideoPrettyActivity activity = openToShare(null);
        VideoView videoView = (VideoView) activity.findViewById(R.id.video_view);
        assertEquals(mSource.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(0, model(activity).filter.id);

        tapItem(activity, R.id.filter_list, 1);
        assertEquals(1, model(activity).filter.id);
        // The filter overlay's background must be a ColorDrawable holding the chosen filter's
        // color.
        assertEquals(model(activity).filter.color,
                ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.video_filter_view).getBackground()).getColor());
        // only the user's choice is counted, not the filter set up at the start
        waitUntil(() -> events(36101004).size() == counted + 1);
        // The first new event, at index counted, must carry type 1, the chosen filter, in its
        // keyValues JSON string.
        assertTrue(events(36101004).get(counted).get("keyValues").getAsString().contains("\"type\":1"));
    }

    @Test
    public void addsAStickerDownloadedWithItsConfig() {
        VideoPrettyActivity activity = openToShare(null);
        addSunSticker(activity);
        // The sticker reaches the model only after its download, so the test waits instead of
        // checking at once.
        waitUntil(() -> model(activity).stickers.size() == 1);

        // The expected directory comes from the account's resource store for a bean with only its
        // id set.
        String directory = AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager()
                .getStickerPath(stickerBean(9101));
        assertEquals(directory, model(activity).stickers.get(0).path);
        assertEquals("sticker.png", model(activity).stickers.get(0).image);
        // The image the model names must exist as a file inside that directory.
        assertTrue(new File(directory, "sticker.png").isFile());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.video_stickers_layout)).getChildCount());
    }

    @Test
    public void aStickerThatCannotBeDownloadedOrReadIsNotAdded() throws IOException {
        // A sticker record inserted into the server store whose url is expected to fail to
        // download; the later tap at grid position 2 checks that failure.
        JsonObject lost = new JsonObject();
        lost.addProperty("id", 9103);
        lost.addProperty("categoryId", 9001);
        lost.addProperty("url", server.fileUrl("no_such_sticker.zip"));
        server.store.insert("videoStickers", lost);
        VideoStickerBean sun = stickerBean(9101);
        // a kept sticker whose config.json cannot be read (a directory in its place)
        File directory = new File(AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getStickerPath(sun));
        // mkdirs returns true only if it created something, so this also proves no config.json
        // existed; as a directory it cannot be read as the sticker's config.
        assertTrue(new File(directory, "config.json").mkdirs());
        VideoPrettyActivity activity = openToShare(null);
        // Clears earlier log entries so the first entry under the Video tag below comes from this
        // failure.
        ShadowLog.clear();
        addSunSticker(activity);
        // The toast marks that the failed add has finished.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(model(activity).stickers.isEmpty());
        // the failure is logged with the read error as its cause
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Video").get(0);
        // getException must return a different object from the logged throwable, and that cause
        // must be an IOException.
        Throwable cause = ((ClientException) logged.throwable).getException();
        assertNotSame(logged.throwable, cause);
        assertTrue(cause instanceof IOException);

        // Resets the toast record so the next wait sees only the toast from the second sticker.
        ShadowToast.reset();
        tapItem(activity, R.id.sticker_grid, 2);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.video_resource_download_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(model(activity).stickers.isEmpty());
    }

    /**
     * Only the id is set; that is enough to compute the sticker's storage path.
     */
    private static VideoStickerBean stickerBean(int id) {
        VideoStickerBean sticker = new VideoStickerBean();
        sticker.id = id;
        return sticker;
    }

    @Test
    public void setsDownloadedBackgroundMusicAndNoMusicTakesItOff() {
        VideoPrettyActivity activity = openToShare(null);
        tapTool(activity, R.id.tools_music);
        // Position 1 is a track; position 0, tapped below, clears the music.
        tapItem(activity, R.id.music_list, 1);
        waitUntil(() -> model(activity).music != null);
        assertEquals(9301, model(activity).music.id);
        // The track file must be on disk and non-empty, not only referenced.
        assertTrue(new File(model(activity).music.path).length() > 0);
        TextView name = (TextView) activity.findViewById(R.id.video_music_name);
        assertTrue(name.getText().toString().contains("Sunny walk"));

        // Clearing takes effect at once: the model's music is null and the name label is hidden,
        // with no wait.
        tapItem(activity, R.id.music_list, 0);
        assertNull(model(activity).music);
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void savesWithProgressIgnoringBackAndGoesOnToPublish() throws Exception {
        Bundle params = new Bundle();
        // partyId goes in through the launch params and is checked again on the publish intent.
        params.putLong("partyId", 7);
        final VideoPrettyActivity activity = openToShare(params);
        tapItem(activity, R.id.filter_list, 2);

        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        VideoCropProgressView progress = (VideoCropProgressView) activity.findViewById(R.id.progress_view);
        // The progress view shows right after the tap, and Back while it shows must not finish the
        // screen.
        assertTrue(progress.isShowing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // the render works off the main thread; its reports wait on the main looper
        File renders = new File(activity.getCacheDir(), "video_render");
        // Waits up to 10 seconds of wall time for at least three entries in the render folder, so
        // progress reports are queued before the looper is stepped.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (renders.list() == null || renders.list().length < 3)) {
            Thread.sleep(20);
        }
        // The label is the second child of the progress view's first child; this depends on that
        // view's layout.
        TextView label = (TextView) ((ViewGroup) progress.getChildAt(0)).getChildAt(1);
        List<String> shown = new ArrayList<>();
        end = System.currentTimeMillis() + 10000;
        // Runs one main-looper task at a time and records the label after each, so intermediate
        // percentages are captured; it stops when the view hides or after 10 seconds.
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(label.getText().toString());
        }
        // Among the recorded labels, one must be the handling text followed by 100%.
        assertTrue(shown.contains(activity.getString(R.string.video_handle) + "100%"));

        // Once saving is done, the screen starts the publish screen for a result.
        Intent publish = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SharePublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(7, publish.getBundleExtra("params").getLong("partyId"));
        File video = new File(((Uri) publish.getParcelableExtra("mediaUri")).getPath());
        // Even with filter 2 chosen, the published video must be byte-for-byte the recorded
        // source, and the filter must be recorded in a JSON file beside it, with .json in place of
        // .mp4.
        assertArrayEquals(mSourceBytes, Files.readAllBytes(video.toPath()));
        String settings = new String(Files.readAllBytes(new File(video.getPath().replace(".mp4", ".json")).toPath()), "UTF-8");
        assertTrue(settings.contains("\"filter\":{\"id\":2"));
        startNext(SharePublishActivity.class);
    }

    @Test
    public void fromThePickerReturnsTheSavedVideo() {
        // In picker mode the screen finishes with a result instead of starting another screen.
        Intent intent = VideoPrettyActivity.getLaunchIntentToPicker(caller(), mSource.getPath(), null);
        VideoPrettyActivity activity = Robolectric.buildActivity(VideoPrettyActivity.class, intent).setup().get();
        idle();
        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        LinkedList<GalleryFragment.ChoiceMedia> datas = (LinkedList<GalleryFragment.ChoiceMedia>)
                shadowOf(activity).getResultIntent().getSerializableExtra("datas");
        assertEquals(1, datas.size());
        assertEquals("video/mp4", datas.get(0).media.mime);
        // The saved video is not marked local, has the source's length and has a non-empty
        // thumbnail file.
        assertFalse(datas.get(0).isLocalVideo);
        assertEquals(mSource.length(), new File(datas.get(0).media.path).length());
        assertTrue(new File(datas.get(0).media.thumb).length() > 0);
    }

    @Test
    public void thePreviewPlaysAgainWhenTheEditorComesBack() {
        Intent intent = VideoPrettyActivity.getLaunchIntentToShare(caller(), mSource.getPath(), null, null);
        ActivityController<VideoPrettyActivity> controller = Robolectric.buildActivity(VideoPrettyActivity.class, intent).setup();
        idle();
        VideoView video = (VideoView) controller.get().findViewById(R.id.video_view);
        // After setup the shadow video view must be in its start state.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // another screen goes over the editor, then Back
        controller.pause().stop();
        // Pausing and stopping the activity must pause the video.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        // Going back through restart, start and resume must start playback again, not leave it
        // paused.
        controller.restart().start().resume();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void backCollapsesTheStickerPanelBeforeClosing() {
        VideoPrettyActivity activity = openToShare(null);
        tapTool(activity, R.id.tools_stickers);
        tapItem(activity, R.id.sticker_category_list, 0);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // Choosing a category anchors the panel and hides the first child of the tools container.
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.video_prettify_tools_fragment)).getChildAt(0).getVisibility());

        // The first Back only collapses the panel; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
