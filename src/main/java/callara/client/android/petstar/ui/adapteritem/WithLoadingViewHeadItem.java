package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.utils.ScreenUtils;

/**
 * A list's head row (the subclass's content layout) with a loading view under it, for the list's
 * own states: loading, failed (a tap calls onClickLoadFailView) and no data. The loading view is
 * hidden until one of them is shown, and then getLoadingViewHeight dp tall.
 */
public abstract class WithLoadingViewHeadItem extends AdapterHeadItem {

    private static final int DEFAULT_LOADING_VIEW_HEIGHT_DP = 300;

    private LoadingView mLoadingView;

    public WithLoadingViewHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    /** The head row's own content. */
    public abstract int getContentLayoutResId();

    @Override
    public int getLayoutResId() {
        return R.layout.item_with_loading_view_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.head_item_content);
        LayoutInflater.from(getActivity()).inflate(getContentLayoutResId(), content, true);
        mLoadingView = (LoadingView) root.findViewById(R.id.head_item_loading_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                onClickLoadFailView();
            }
        });
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /** A tap on the failed state; by default nothing. */
    public void onClickLoadFailView() {
    }

    /** The loading view's height in dp while it shows a state. */
    public int getLoadingViewHeight() {
        return DEFAULT_LOADING_VIEW_HEIGHT_DP;
    }

    /** Shows the loading state, or hides the loading view. */
    public void setLoading(boolean loading) {
        getView();
        if (loading) {
            showLoadingView();
            mLoadingView.setLoading(true);
        } else {
            mLoadingView.setLoading(false);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void setLoadedFailed(String text) {
        getView();
        showLoadingView();
        mLoadingView.setLoadFailVisible(text);
    }

    public void setNoDataView(String text) {
        getView();
        showLoadingView();
        mLoadingView.setNoDataVisible(text);
    }

    private void showLoadingView() {
        ViewGroup.LayoutParams params = mLoadingView.getLayoutParams();
        params.height = ScreenUtils.dp2px(getActivity(), getLoadingViewHeight());
        mLoadingView.setLayoutParams(params);
        mLoadingView.setVisibility(View.VISIBLE);
    }
}
