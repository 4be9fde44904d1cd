package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The single head row of a CommonRcvAdapter. Its view is inflated once (under the list, so it gets
 * the list's layout params) and kept for the life of the item; onUpdateViews refreshes it.
 */
public abstract class AdapterHeadItem {

    public View root;
    private final Activity mActivity;
    private final RecyclerView mRecyclerView;

    public AdapterHeadItem(Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        mRecyclerView = recyclerView;
    }

    public abstract int getLayoutResId();

    /** The row's view, made on first use: inflated, then onBindViews and onSetViews run. */
    public View getView() {
        if (root == null) {
            root = LayoutInflater.from(mActivity).inflate(getLayoutResId(), mRecyclerView, false);
            onBindViews(root);
            onSetViews();
        }
        return root;
    }

    public void onBindViews(View root) {
    }

    public void onSetViews() {
    }

    public void onUpdateViews() {
    }
}
