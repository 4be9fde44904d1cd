package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The single head row of a CommonRcvAdapter. Its view is inflated and bound (onBindViews) when the
 * item is made and kept for the life of the item; onUpdateViews refreshes it.
 */
public abstract class AdapterHeadItem {

    public View root;
    private final Activity mActivity;
    private boolean mViewsSet;

    public AdapterHeadItem(Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        // inflated against a plain frame, as the list may have no layout manager yet: the list
        // turns the layout params kept from the root's attributes into its own
        root = LayoutInflater.from(activity).inflate(getLayoutResId(), new FrameLayout(activity), false);
        onBindViews(root);
    }

    public abstract int getLayoutResId();

    /** The row's view; onSetViews runs on first use, once the item is fully constructed. */
    public View getView() {
        if (!mViewsSet) {
            mViewsSet = true;
            onSetViews();
        }
        return root;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onBindViews(View root) {
    }

    public void onSetViews() {
    }

    public void onUpdateViews() {
    }
}
