package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between list rows, as large as a drawable: orientation 0 leaves the drawable's width
 * after each row (a row of cells), 1 its height below each row.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;

    public ListDividerDecoration(Context context, int orientation, int drawableRes) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == 0) {
            outRect.set(0, 0, Math.max(0, mDivider.getIntrinsicWidth()), Math.max(0, mDivider.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, 0, Math.max(0, mDivider.getIntrinsicHeight()));
        }
    }
}
