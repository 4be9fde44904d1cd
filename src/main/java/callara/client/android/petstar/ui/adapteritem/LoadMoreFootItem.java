package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/** The foot row of a paged list while its next page loads: a spinner and "Loading more". */
public class LoadMoreFootItem extends AdapterFootItem {

    /** The spinner and its text; subclasses show or hide it in onUpdateViews. */
    protected View mLoadingMoreView;

    public LoadMoreFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_load_more_foot;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mLoadingMoreView = root.findViewById(R.id.load_more_layout);
    }
}
