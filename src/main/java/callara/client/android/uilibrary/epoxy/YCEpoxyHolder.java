package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;

import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The view holder of YCEpoxyModelWithHolder rows. Subclasses look up their views in bindView
 * after calling super; the model hands its row click and long-click listeners to the row view
 * through the two setters.
 */
public class YCEpoxyHolder extends EpoxyHolder {

    private View mItemView;

    @Override
    protected void bindView(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setItemOnClickListener(OnClickListener listener) {
        if (mItemView != null) {
            mItemView.setOnClickListener(listener);
        }
    }

    public void setItemOnLongClickListener(View.OnLongClickListener listener) {
        if (mItemView != null) {
            mItemView.setOnLongClickListener(listener);
        }
    }
}
