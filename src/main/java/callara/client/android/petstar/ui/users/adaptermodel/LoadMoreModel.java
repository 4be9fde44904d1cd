/*
 * Holds one text and binds it to the row's TextView. setupLoadMore stores the given text or null,
 * and setupNotHasMore stores the given text or an empty string. bind shows the waiting string for
 * null, so setupLoadMore() reads as loading and setupNotHasMore() as a blank end row.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

/**
 * The last row of a paged list: "loading more", or the end text once there is nothing more.
 */
public class LoadMoreModel extends YCEpoxyModelWithHolder<LoadMoreModel.LoadMoreHolder> {

    private String mText;

    public LoadMoreModel() {
        // Every instance gets the same fixed id, which differs from LoadingModel's -1001.
        id(-1002);
    }

    public void setupLoadMore() {
        setupLoadMore(null);
    }

    public void setupLoadMore(String text) {
        set(text);
    }

    public void setupNotHasMore() {
        setupNotHasMore(null);
    }

    public void setupNotHasMore(String text) {
        set(text != null ? text : "");
    }

    private void set(String text) {
        mText = text;
        // Rebinds at once while a holder is attached, so a row already on screen changes without
        // waiting for the adapter to bind it again.
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    @Override
    protected LoadMoreHolder createNewHolder() {
        return new LoadMoreHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_users_load_more;
    }

    @Override
    public void bind(LoadMoreHolder holder) {
        super.bind(holder);
        holder.text.setText(mText != null ? mText : holder.text.getContext().getString(R.string.dialog_waitting));
    }

    public static class LoadMoreHolder extends YCEpoxyHolder {
        TextView text;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            text = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }
}
