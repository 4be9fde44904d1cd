/*
 * Fetches a picture over HTTP into memory and either turns it into a round bitmap or writes it to
 * a file under the public pictures folder. Both public methods run their work in a command
 * controller, share the private download helper, and report failures as ClientException. The
 * circular path decodes the bytes and hands them to toCircle; the save path writes the raw bytes
 * unchanged.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures fetched by URL: as a round bitmap (map pins of a pet or user), or saved to the
 * device's pictures folder.
 */
public class PictureController extends BaseControllers {

    /**
     * Milliseconds, applied separately to connecting and to each read, so one download can wait
     * longer than this in total.
     */
    private static final int TIMEOUT = 15000;

    public static PictureController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PictureController INSTANCE = new PictureController();
    }

    private PictureController() {
    }

    /** Downloads the picture and crops its middle square to a circle (outside it transparent). */
    public Controller downloadPicToCircularBitmap(Account account, final String url, Listener<Bitmap> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Bitmap>() {
            @Override
            public Bitmap run(Controller controller) throws ClientException {
                byte[] data = download(url);
                // decodeByteArray returns null rather than throwing when the bytes are not an
                // image it can read, so that case is turned into an error here.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new ClientException("not a picture: " + url);
                }
                return toCircle(bitmap);
            }
        });
    }

    /** Downloads the picture into the pictures folder; the result is the saved file's URI. */
    public Controller savePicToSystem(Account account, final String url, Listener<Uri> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Uri>() {
            @Override
            public Uri run(Controller controller) throws ClientException {
                byte[] data = download(url);
                // Keeps only the last path segment, so a URL ending in /a/cat.jpg saves as
                // cat.jpg; the fallback covers URLs with no path.
                String name = Uri.parse(url).getLastPathSegment();
                if (name == null || name.isEmpty()) {
                    name = "picture";
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Petstar");
                // The directory check comes first so an existing folder is not treated as a
                // failure; mkdirs returns false when it cannot create the folder.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new ClientException(BaseApplication.app.getString(R.string.lib_picture_save_failed));
                }
                // The millisecond prefix keeps repeated saves of the same URL from overwriting
                // each other, giving names like <millis>_cat.jpg.
                File file = new File(dir, System.currentTimeMillis() + "_" + name);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    // The IOException is attached as the cause, while the listener sees the
                    // localized save-failed message.
                    ClientException error = new ClientException(BaseApplication.app.getString(R.string.lib_picture_save_failed));
                    error.setException(e);
                    throw error;
                }
                return Uri.fromFile(file);
            }
        }, R.string.lib_picture_save_failed);
    }

    /**
     * Reads the whole response body into one array, so the picture's full size is held in memory.
     */
    private static byte[] download(String url) throws ClientException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // ClientException is not an IOException, so the catch below does not rewrap it,
                // and the finally block still disconnects.
                throw new ClientException("HTTP " + status + ": " + url);
            }
            return IoUtils.readAllBytesAndClose(connection.getInputStream());
        } catch (IOException e) {
            // Any IOException, including a timeout or a malformed URL, becomes the generic
            // fetch-failed message, with the cause attached.
            ClientException error = new ClientException(BaseApplication.app.getString(R.string.exception_getdata_fail));
            error.setException(e);
            throw error;
        } finally {
            // connection is still null when the URL constructor or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap toCircle(Bitmap source) {
        // Takes the largest centered square; a 400x300 source gives side 300, left 50 and top 0,
        // so columns 50 to 350 are kept.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The opaque circle drawn first is the mask, and the new ARGB_8888 bitmap is transparent
        // everywhere else.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        // SRC_IN keeps source pixels only where the destination is already opaque, that is inside
        // the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return result;
    }
}
