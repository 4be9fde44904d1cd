/*
 * Stores a state, a title, a button label and an optional size. Each setup call and reSize rebinds
 * at once while a holder is attached, so a visible row updates in place. bind picks the text, the
 * button's visibility and the row's tap handling from the state. Subclasses override
 * onClickLoadFailItem and onClickLoadEmptyItem to act on taps, since both do nothing here.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The status row of a list: loading, empty (with an optional button) or failed (tap to retry).
 * YCEpoxyAdapter keeps it hidden until a setup call shows it.
 */
public class LoadingModel extends YCEpoxyModelWithHolder<LoadingModel.LoadingHolder> {

    private static final int STATE_LOADING = 0;
    private static final int STATE_EMPTY = 1;
    private static final int STATE_FAIL = 2;

    /**
     * Starts as loading, so a row bound before any setup call shows the waiting text.
     */
    private int mState = STATE_LOADING;
    private String mTitle;
    private String mButtonTitle;
    /**
     * Set only by reSize, and applied only when both it and mHeight are positive.
     */
    private int mWidth;
    private int mHeight;

    public LoadingModel() {
        // Every instance gets the same fixed id, which differs from LoadMoreModel's -1002.
        id(-1001);
    }

    public void setupLoading() {
        setupLoading(null);
    }

    public void setupLoading(String text) {
        set(STATE_LOADING, text, null);
    }

    public void setupLoadEmpty(String title) {
        setupLoadEmpty(title, null);
    }

    public void setupLoadEmpty(String title, String buttonTitle) {
        set(STATE_EMPTY, title, buttonTitle);
    }

    public void setupLoadFail(String title) {
        setupLoadFail(title, null);
    }

    public void setupLoadFail(String title, String buttonTitle) {
        set(STATE_FAIL, title, buttonTitle);
    }

    /** Gives the row a fixed size (e.g. the space left under a header); 0 leaves it wrapping. */
    public void reSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    private void set(int state, String title, String buttonTitle) {
        mState = state;
        mTitle = title;
        mButtonTitle = buttonTitle;
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    /** Tapping a failed row. */
    protected void onClickLoadFailItem() {
    }

    /** Tapping the button of an empty row. */
    public void onClickLoadEmptyItem() {
    }

    @Override
    protected LoadingHolder createNewHolder() {
        return new LoadingHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_users_loading;
    }

    @Override
    public void bind(LoadingHolder holder) {
        super.bind(holder);
        View root = holder.getItemView();
        // Both sizes must be positive and the root must already have layout params. Otherwise the
        // params are not touched.
        if (mWidth > 0 && mHeight > 0 && root.getLayoutParams() != null) {
            root.getLayoutParams().width = mWidth;
            root.getLayoutParams().height = mHeight;
        }
        // A null title falls back to the waiting string only while loading. Empty and failed rows
        // with no title show nothing, so setupLoadFail(null) gives a blank row that can still be
        // tapped.
        holder.title.setText(mTitle != null ? mTitle : (mState == STATE_LOADING ? root.getContext().getString(R.string.dialog_waitting) : ""));
        // The button shows only for an empty row with a label. Loading and failed rows hide it
        // even when a label is given, as in setupLoadFail(title, label).
        holder.button.setVisibility(mState == STATE_EMPTY && mButtonTitle != null ? View.VISIBLE : View.GONE);
        holder.button.setText(mButtonTitle);
        // Attached in every state, but it can only be tapped while the button is visible.
        holder.button.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickLoadEmptyItem();
            }
        });
        // Outside the fail state the listener is cleared, so a row that failed stops retrying once
        // it turns to loading or empty.
        root.setOnClickListener(mState == STATE_FAIL ? new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickLoadFailItem();
            }
        } : null);
    }

    public static class LoadingHolder extends YCEpoxyHolder {
        TextView title;
        TextView button;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            title = (TextView) itemView.findViewById(R.id.loading_title);
            button = (TextView) itemView.findViewById(R.id.loading_button);
        }
    }
}
