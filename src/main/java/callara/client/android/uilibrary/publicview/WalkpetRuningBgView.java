/*
 * Paints vertical stripes as wide as the view is tall, with equal gaps between them. While
 * running, onDraw shifts them left 4 px and posts the next frame.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ground that scrolls by under the running pet while started: stripes moving to the left.
 */
public class WalkpetRuningBgView extends View {

    private final Paint mPaint = new Paint();
    private boolean mRunning;
    private float mOffset;

    public WalkpetRuningBgView(Context context) {
        this(context, null);
    }

    public WalkpetRuningBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x3357881E);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Falls back to 1 before layout, so the loop below cannot spin on a zero step.
        float step = getHeight() > 0 ? getHeight() : 1;
        for (float x = -mOffset; x < getWidth(); x += step * 2) {
            canvas.drawRect(x, 0, x + step, getHeight(), mPaint);
        }
        if (mRunning) {
            // Wraps at one stripe-plus-gap period, e.g. height 50 gives a period of 100 and
            // offsets 0, 4, ... 96. After stop, the next frame draws and posts nothing more.
            mOffset = (mOffset + 4) % (step * 2);
            postInvalidateOnAnimation();
        }
    }
}
