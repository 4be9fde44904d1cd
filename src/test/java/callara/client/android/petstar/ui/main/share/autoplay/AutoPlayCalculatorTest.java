/*
 * Drives the autoplay calculator over a real RecyclerView of three rows, each owning its own
 * player, and checks which players run after each idle or scrolling pass. The test sets each row's
 * visible percentage by hand. A row reports itself active from its player's playing state, and
 * starts or stops-and-releases that player when told. After each calculator call the test drains
 * the main looper, so any work the calculator posts has run before the asserts.
 */
package callara.client.android.petstar.ui.main.share.autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.AppTestCase;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.model.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autoplay rules over video rows that play through the app's player: the first fully visible
 * row plays, a row below half visible stops, and only one row plays at a time.
 */
public class AutoPlayCalculatorTest extends AppTestCase {

    /**
     * Every row's player is given this one source, and the test registers media info for it with
     * the shadow media player.
     */
    private static final String URL = "http://127.0.0.1/video.mp4";

    /** A video row whose visible part the test sets. */
    static class VideoRow extends AdapterItem<Integer> implements ListItem {
        final IJKMediaPlayerImpl player;
        /**
         * The row's visible share as a percentage, written directly by the test rather than
         * measured from the layout.
         */
        int percents;

        /**
         * Each row builds its own player, so rows can be told apart by their player's state.
         */
        VideoRow(Activity activity) {
            player = new IJKMediaPlayerImpl(activity);
            player.setVideoModel(new VideoModel(URL, null));
        }

        @Override
        public int getLayoutResId() {
            // Any layout works here, since visibility comes from percents, not from the inflated
            // view.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getVisibilityPercents() {
            return percents;
        }

        @Override
        public boolean isActive() {
            // Active means this row's player is playing, so the asserts check player state rather
            // than a flag.
            return player.isPlaying();
        }

        @Override
        public void setActive() {
            player.start();
        }

        @Override
        public void deactivate() {
            player.stopAndRelease();
        }
    }

    @Test
    public void firstFullyVisibleRowPlaysAloneAndStopsBelowHalf() {
        // Registers a 10000 ms clip with no preparation delay for the URL before any row is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<VideoRow> rows = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Three items give three rows; onCreateItem records each row so the test can set its
        // visibility and read its player.
        list.setAdapter(new CommonRcvAdapter<Integer>(new ArrayList<>(Arrays.asList(0, 1, 2))) {
            @Override
            public AdapterItem<Integer> onCreateItem(int itemViewType) {
                VideoRow row = new VideoRow(activity);
                rows.add(row);
                return row;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        // Measures and lays the list out at 400 by 2000 pixels by hand; the assert below requires
        // all three rows to have been created.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        assertEquals(3, rows.size());
        AutoPlayCalculator calculator = new AutoPlayCalculator(list);

        // Rows 0 and 1 are fully visible and row 2 is at 30, under half: only row 0, the first
        // fully visible row, is expected to start.
        rows.get(0).percents = 100;
        rows.get(1).percents = 100;
        rows.get(2).percents = 30;
        calculator.idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.get(0).isActive());
        assertFalse(rows.get(1).isActive());

        // Row 0 already plays: another idle pass must not start row 1 as well.
        calculator.idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.get(0).isActive());
        assertFalse(rows.get(1).isActive());

        // Scrolling row 0 below half stops it; the next idle starts row 1.
        rows.get(0).percents = 40;
        // Row 0 is now at 40, under half, so this scrolling pass must stop it without starting
        // another row.
        calculator.scrolling();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows.get(0).isActive());
        // Row 1 is now the first fully visible row, so the next idle pass starts it.
        calculator.idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.get(1).isActive());

        // No looper drain follows, so deactivateAll must stop row 1 during the call itself.
        calculator.deactivateAll();
        assertFalse(rows.get(1).isActive());
    }
}
