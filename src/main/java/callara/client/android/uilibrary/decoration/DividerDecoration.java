/*
 * Reserves a line's height below each chosen row of a RecyclerView and paints the line into that
 * gap. The line spans the list's width between its left and right padding.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dravidor.client.android.R;

/**
 * Draws a thin line under each row of a vertical list. Subclasses leave rows out by answering
 * false from isNeedDivider(adapterPosition).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public DividerDecoration(Context context) {
        this(context, ContextCompat.getColor(context, R.color.uilibrary_divider));
    }

    public DividerDecoration(Context context, int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        // Half the density, rounded, but never under one pixel: density 3 gives round(1.5) = 2,
        // density 1 gives 1, and density 0.75 gives round(0.375) = 0, which is raised to 1.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
    }

    public boolean isNeedDivider(int position) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row with NO_POSITION, such as one that has left the adapter, gets no gap; onDraw skips
        // the same rows, so a line is never drawn without its space.
        if (position != RecyclerView.NO_POSITION && isNeedDivider(position)) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isNeedDivider(position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts under the row's bottom margin and adds its translationY, so it moves
            // with a row during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
