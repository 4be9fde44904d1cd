package dravidor.client.android.camera.recorder.model;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording: its clips in order. While the recorder camera records, each preview frame (NV21
 * bytes) is appended to the last clip's file; the first frame starts the first clip.
 */
public class VideoModel {

    /** One clip: the file its frames are appended to and how many it holds. */
    public static class VideoPart {
        public File file;
        public int frameCount;
    }

    public final File directory;
    public final List<VideoPart> videoParts = new ArrayList<>();

    public VideoModel(File directory) {
        this.directory = directory;
    }

    public synchronized void fillFrameToLastVideoPart(byte[] frame) {
        if (videoParts.isEmpty()) {
            directory.mkdirs();
            VideoPart part = new VideoPart();
            part.file = new File(directory, "part_0.nv21");
            videoParts.add(part);
        }
        VideoPart part = videoParts.get(videoParts.size() - 1);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(part.file, true);
            out.write(frame);
            part.frameCount++;
        } catch (IOException e) {
            Log.e("VideoModel", "frame not written", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
