/*
 * processVideo calls onStart on the caller's thread. It then uses a background executor to copy
 * the source, write the settings file and write the thumbnail, in that order, and posts onComplete
 * with the video and thumbnail files. All three outputs share one name stem, made from the current
 * time in milliseconds, under video_render in the cache directory. An IOException from any step
 * skips the later steps and posts onFail with the localized failure message, with the cause
 * attached.
 */
package callara.client.android.petstar.ui.media.video.preview.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Saves the edited video: a plain stand-in for the GPU renderer, which is not rebuilt here. The
 * output video is the source video's bytes, copied off the main thread with the progress
 * reported; beside it (same name, .json) the chosen settings are recorded: the model with its
 * filter, stickers and background music. The thumbnail is the video's first frame where the
 * platform can decode it, else a plain frame. onStart is called at once, the rest on the main
 * thread.
 */
public class VideoRender {

    public interface ProcessListener {
        void onStart();

        void onProgress(int progress);

        void onComplete(File videoFile, File thumbFile);

        void onFail(ClientException e);
    }

    /**
     * Side of the black square used only when no frame can be decoded; a decoded frame keeps its
     * own size.
     */
    private static final int THUMB_SIZE = 320;

    private final Activity mActivity;
    private final PreviewVideoModel mVideoModel;
    /**
     * Bound to the main looper; every callback after onStart is posted through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public VideoRender(Activity activity, PreviewVideoModel videoModel) {
        mActivity = activity;
        mVideoModel = videoModel;
    }

    public void processVideo(final ProcessListener listener) {
        listener.onStart();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File directory = new File(mActivity.getCacheDir(), "video_render");
                    // mkdirs returns false when the directory already exists, and that case is
                    // fine. A directory that cannot be made shows up as an IOException when a file
                    // in it is opened.
                    directory.mkdirs();
                    String name = "video_" + System.currentTimeMillis();
                    final File videoFile = new File(directory, name + ".mp4");
                    final File thumbFile = new File(directory, name + ".jpg");
                    copyVideo(new File(mVideoModel.path), videoFile, listener);
                    writeSettings(new File(directory, name + ".json"));
                    writeThumb(thumbFile);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(videoFile, thumbFile);
                        }
                    });
                } catch (IOException e) {
                    final ClientException error = new ClientException(mActivity.getString(R.string.video_render_fail));
                    error.setException(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(error);
                        }
                    });
                }
            }
        });
    }

    private void copyVideo(File source, File target, final ProcessListener listener) throws IOException {
        long total = source.length();
        InputStream in = new FileInputStream(source);
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int reported = -1;
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Percent of bytes copied; Math.max prevents division by zero when the length is
                // 0. Example: a 1,000,000-byte file after one 65,536-byte chunk gives 6. Only a
                // change in percent is posted, so there is about one update per percent whatever
                // the file's size.
                final int progress = (int) (done * 100 / Math.max(1, total));
                if (progress != reported) {
                    reported = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void writeSettings(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The model as a string from GsonUtils, encoded as UTF-8.
            out.write(GsonUtils.getInstance().parseIfNull(mVideoModel).getBytes(Charset.forName("UTF-8")));
        } finally {
            out.close();
        }
    }

    private void writeThumb(File file) throws IOException {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoModel.path);
            // getFrameAtTime(0) asks for a frame at or near the start. It can return null, which
            // leads to the plain frame.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            try {
                // Errors from release are ignored so that a thumbnail is still written.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
    }
}
