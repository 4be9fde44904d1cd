/*
 * Shows every row of an adapter as a direct child of a linear layout, rebuilding the whole set of
 * children on each change. Setting the adapter, click listener or divider layout, and any data-set
 * notification from the adapter, all go through fill(). fill() removes every child and then
 * creates each row again, with optional dividers between rows.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A LinearLayout that shows every row of an adapter at once (for short lists inside a scrolling
 * list), with an optional divider layout between rows and a click listener per row.
 */
public class SimpleListView extends LinearLayout {

    public interface OnItemClickListener<T> {
        void onItemClick(T data, View itemView, int position);
    }

    private BaseAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mDividerLayoutId;
    /**
     * The observer is registered with at most one adapter at a time. setAdapter unregisters it
     * from the old adapter first, so an adapter that was replaced no longer triggers rebuilds
     * here.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        fill();
    }

    public void setDividerView(int layoutId) {
        mDividerLayoutId = layoutId;
        fill();
    }

    private void fill() {
        // Rows are never reused: getView always receives null as its convertView, so each rebuild
        // creates every row anew.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A divider goes before each row except the first, so n rows get n − 1 dividers. A
            // layout id of 0 turns dividers off.
            if (i > 0 && mDividerLayoutId != 0) {
                addView(LayoutInflater.from(getContext()).inflate(mDividerLayoutId, this, false));
            }
            // The loop index is copied into a final so the click handler reports the row's own
            // position. The listener field is read at click time, so a missing listener simply
            // ignores clicks.
            final int position = i;
            final View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnNotFastClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSafeClickNotFast(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mAdapter.getItem(position), child, position);
                    }
                }
            });
            addView(child);
        }
    }
}
