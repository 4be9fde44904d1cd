package callara.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap helpers. */
public class BitmapUtils {

    /** The width and height of the image in the file, read without decoding it. */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * A square of the bitmap's shorter side, starting offset pixels in along the longer side
     * (offset (h - w) / 2 takes the middle square of a tall picture).
     */
    public static Bitmap cropPictureHeightWithWidth(Bitmap bitmap, int offset) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        int longer = Math.max(width, height);
        offset = Math.max(0, Math.min(offset, longer - side));
        if (height >= width) {
            return Bitmap.createBitmap(bitmap, 0, offset, side, side);
        }
        return Bitmap.createBitmap(bitmap, offset, 0, side, side);
    }

    /**
     * The bottom bitmap (a pin's background) with the top one drawn over it, centred across and
     * inset by margin pixels on the left, right and top; null if either is missing.
     */
    public static Bitmap montageBitmapWithBottomHorizontalCenter(Bitmap top, Bitmap bottom, int margin) {
        if (top == null || bottom == null) {
            return null;
        }
        int width = bottom.getWidth();
        int height = bottom.getHeight();
        int side = width - 2 * margin;
        if (side <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bottom, 0, 0, paint);
        canvas.drawBitmap(top, new Rect(0, 0, top.getWidth(), top.getHeight()),
                new Rect(margin, margin, margin + side, margin + side), paint);
        return result;
    }

    /** Writes the bitmap to the file as a PNG. */
    public static void saveBitmap(File file, Bitmap bitmap) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not write " + file);
            }
        } finally {
            out.close();
        }
    }
}
