/*
 * Shows a topic search result as a title and a content line, removing every '#' from the title
 * before display.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Title: MomentSearchTopicItem
 * <p>
 * Description:
 * 话题(大标题+内容集合)
 * </p>
 */
public abstract class MomentSearchTopicItem extends AdapterItem<TopicBean> {
    public TextView mTvTitle;
    public TextView mTvContent;

    @Override
    public int getLayoutResId() {
        return R.layout.moment_search_topic_item_view;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.title);
        mTvContent = (TextView) view.findViewById(R.id.content);
    }

    @Override
    public void onUpdateViews(TopicBean model, int position) {
        super.onUpdateViews(model, position);
        if (model != null) {
            // replaceAll takes a regex, and '#' matches only a literal hash, so "#Dogs#" becomes
            // "Dogs". The title must be non-null, since only the model itself is checked.
            mTvTitle.setText(model.title.replaceAll("#", ""));
            mTvContent.setText(model.content);
        }
    }

    @Override
    public void onClickItem(TopicBean model, int position) {

    }

    @Override
    public void onLongClickItem(TopicBean model, int position) {

    }
}
