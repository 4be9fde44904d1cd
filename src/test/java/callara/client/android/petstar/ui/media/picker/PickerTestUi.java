package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;

import callara.client.android.library.entity.Media;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos and videos placed in the device's shared folders, and the picker driven as a user would. */
public class PickerTestUi {

    /** A photo in the camera folder. */
    public static File placePhoto(String name) throws IOException {
        return place(Environment.DIRECTORY_DCIM, name, "moment_post_1.png");
    }

    /** A video in the movies folder. */
    public static File placeVideo(String name) throws IOException {
        return place(Environment.DIRECTORY_MOVIES, name, "moment_video_1.mp4");
    }

    private static File place(String folder, String name, String served) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/data/files", served), file.toPath());
        return file;
    }

    /** Ticks the files in the picker's grid and taps Done. */
    @SuppressWarnings("unchecked")
    public static void pick(MediaPickerActivity picker, File... files) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.media_picker_grid);
        List<Media> shown = ((CommonRcvAdapter<Media>) grid.getAdapter()).getData();
        for (File file : files) {
            int position = 0;
            while (!shown.get(position).path.equals(file.getPath())) {
                position++;
            }
            grid.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        ((TitleBar) picker.findViewById(R.id.titleBar)).getRightView().performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the files in the picker the screen opened for a result, and hands the screen the result. */
    public static void pickFor(Activity screen, File... files) {
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        pick(picker, files);
        returnResult(screen, picker);
    }

    /** Hands the finished screen's result to the screen that opened it, as Android would. */
    public static void returnResult(Activity screen, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
