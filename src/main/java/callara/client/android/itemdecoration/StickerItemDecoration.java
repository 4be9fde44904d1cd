package callara.client.android.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the header view of the top row of a list over the list's top edge once that row has
 * partly scrolled away, so the header stays in sight until the next row's header pushes it out.
 * A tap on the stuck header is handed to the header view itself.
 */
public class StickerItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private final StickyRecyclerHeadersAdapter mAdapter;
    private View mStuckHeader;
    private final Rect mStuckBounds = new Rect();

    public StickerItemDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        mStuckHeader = null;
        if (parent.getChildCount() == 0) {
            return;
        }
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View header = findHeader(top, position);
        // Only a row that has scrolled partly above the top gets its header stuck.
        if (header == null || top.getTop() >= 0 || top.getBottom() <= header.getHeight()) {
            return;
        }
        int offset = 0;
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && findHeader(next, nextPosition) != null
                    && next.getTop() < header.getHeight()) {
                offset = next.getTop() - header.getHeight();
            }
        }
        canvas.save();
        canvas.translate(header.getLeft() + top.getLeft(), offset);
        header.draw(canvas);
        canvas.restore();
        mStuckHeader = header;
        mStuckBounds.set(top.getLeft() + header.getLeft(), offset, top.getLeft() + header.getRight(), offset + header.getHeight());
    }

    private View findHeader(View row, int position) {
        int id = mAdapter.getStickerHeaderViewId(position);
        if (id == 0) {
            return null;
        }
        View header = row.findViewById(id);
        return header != null && header.getVisibility() == View.VISIBLE ? header : null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mStuckHeader != null && e.getAction() == MotionEvent.ACTION_UP
                && mStuckBounds.contains((int) e.getX(), (int) e.getY())) {
            mStuckHeader.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
