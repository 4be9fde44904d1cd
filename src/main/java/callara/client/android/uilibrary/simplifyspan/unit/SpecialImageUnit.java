package callara.client.android.uilibrary.simplifyspan.unit;

import android.graphics.Bitmap;

/**
 * A picture for SimplifySpanBuild, drawn at the given size (or its own). Gravity 2 centres it on
 * the text line; any other value sits it on the baseline.
 */
public class SpecialImageUnit {

    public static final int GRAVITY_CENTER = 2;

    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private int mGravity;

    public SpecialImageUnit(Bitmap bitmap) {
        this(bitmap, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
    }

    public SpecialImageUnit(Bitmap bitmap, int width, int height) {
        mBitmap = bitmap;
        mWidth = width;
        mHeight = height;
    }

    public SpecialImageUnit setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getGravity() {
        return mGravity;
    }
}
