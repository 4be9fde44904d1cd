/*
 * Reserves a band above the first post row of a RecyclerView and draws a label in it.
 * getItemOffsets and onDraw both ask isFirstPost about each row, so the gap and the text fall on
 * the same row. A row counts as the first post only when it has the post view id, no visible post
 * sits above it in adapter order, and the adapter row before it is not of a post layout type. The
 * band height and the text size scale with screen density.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;

/**
 * Draws a label (e.g. "Posts") in a band above the first post of a space's list.
 */
public class RecordLabelDecoration extends RecyclerView.ItemDecoration {

    private final String mLabel;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Band height in px: 32dp, so 64 px at density 2.0. It also sets the label's inset from the
     * left edge and its baseline within the band.
     */
    private final int mHeight;

    public RecordLabelDecoration(RecyclerView recyclerView, String label) {
        mLabel = label;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        mHeight = (int) (32 * density);
        mPaint.setColor(0xFF999999);
        mPaint.setTextSize(13 * density);
    }

    /**
     * Every visible child is scanned on each call, so the result depends only on the current
     * adapter positions and view types.
     */
    private static boolean isFirstPost(RecyclerView parent, View view) {
        if (view.getId() != R.id.record_item) {
            return false;
        }
        int position = parent.getChildAdapterPosition(view);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Another visible post with a smaller adapter position means this row is not the first
            // one.
            if (child.getId() == R.id.record_item && parent.getChildAdapterPosition(child) < position) {
                return false;
            }
        }
        // The row above may be off screen, so it is judged by its view type (a post's layout).
        return position != RecyclerView.NO_POSITION && (position == 0
                || !isPostType(parent.getAdapter().getItemViewType(position - 1)));
    }

    private static boolean isPostType(int viewType) {
        return viewType == R.layout.record_text_item_layout || viewType == R.layout.record_image_text_item_layout
                || viewType == R.layout.record_image_text_item_layout_2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top edge is offset; the band is empty space that onDraw paints the label into.
        outRect.set(0, isFirstPost(parent, view) ? mHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isFirstPost(parent, child)) {
                // With mHeight 64, the text starts 32 px right of the child's left edge and its
                // baseline sits about 21 px above the child's top, inside the reserved band.
                c.drawText(mLabel, child.getLeft() + mHeight / 2f, child.getTop() - mHeight / 3f, mPaint);
            }
        }
    }
}
