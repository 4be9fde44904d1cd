/*
 * Draws one filled circle per colour, all centred in the view, with the largest radius equal to
 * half the view's shorter side; setColor swaps the colours and asks for a redraw.
 */
package callara.client.android.petstar.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings of fading colours around a round button, drawn from the inside out.
 */
public class CircleShadowView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = new int[0];

    public CircleShadowView(Context context) {
        super(context);
    }

    public CircleShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int[] colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // Drawing from the last colour down lets each smaller circle paint over the larger one, so
        // colour 0 is innermost. With three colours in a 90-pixel-wide view, max is 45 and radii
        // 45, 30 and 15 are drawn in that order. An empty array draws nothing.
        for (int i = mColors.length - 1; i >= 0; i--) {
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (i + 1) / mColors.length, mPaint);
        }
    }
}
