package callara.client.android.utils;

import android.graphics.BitmapFactory;

import java.io.File;

/** Bitmap helpers. */
public class BitmapUtils {

    /** The width and height of the image in the file, read without decoding it. */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
