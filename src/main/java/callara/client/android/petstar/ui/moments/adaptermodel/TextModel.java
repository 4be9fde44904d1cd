/*
 * Binds a single piece of text into a list row, together with a spacer view that a flag shows or
 * hides. Both values come from the constructor and can be changed through setup and
 * setupIsNeedShowMargin. Changes take effect on the next bind.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class TextModel extends YCEpoxyModelWithHolder<TextModel.TextHolder> {
    private boolean mIsNeedShowMargin;
    private String mContent;

    public TextModel(String content, boolean isNeedShowMargin) {
        this.mContent = content;
        this.mIsNeedShowMargin = isNeedShowMargin;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected TextHolder createNewHolder() {
        return new TextHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.activity_moment_type_item;
    }

    @Override
    public void bind(TextHolder holder) {
        super.bind(holder);
        holder.content.setText(mContent);
        // The spacer is VISIBLE when the flag is true and GONE otherwise, so it takes no space
        // when turned off.
        holder.emptyView.setVisibility(mIsNeedShowMargin ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes effect only on the next bind.
     */
    public void setup(String content) {
        this.mContent = content;
    }

    public void setupIsNeedShowMargin(boolean isNeedShowMargin) {
        this.mIsNeedShowMargin = isNeedShowMargin;
    }

    @Override
    public void unbind(TextHolder holder) {
        super.unbind(holder);
    }

    class TextHolder extends YCEpoxyHolder {
        View emptyView;
        TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            emptyView = itemView.findViewById(R.id.empty_view);
            content = (TextView) itemView.findViewById(R.id.type);

        }
    }
}
