/*
 * Binds one ExpertHelpBean to a list row: onBindViews looks up the row's views once, and
 * onUpdateViews fills them for each bean, with the category icon taken from the subclass's
 * getCategoryMap by the question's type.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.Map;

/**
 * A question row of the expert help list: its category's icon, title, asker and answer count.
 */
public abstract class ExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    private FrescoImageView mCategoryIcon;
    private TextView mTitle;
    private TextView mUserName;
    private TextView mReviewCount;
    private View mTopFlag;

    /** Category type to its small icon. */
    public abstract Map<Integer, String> getCategoryMap();

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mCategoryIcon = (FrescoImageView) root.findViewById(R.id.category_icon);
        mTitle = (TextView) root.findViewById(R.id.title);
        mUserName = (TextView) root.findViewById(R.id.user_name);
        mReviewCount = (TextView) root.findViewById(R.id.review_count);
        mTopFlag = root.findViewById(R.id.top_flag);
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        // A type missing from the map leaves the icon INVISIBLE rather than GONE, so the row keeps
        // the icon's space.
        String icon = getCategoryMap().get(model.type);
        if (icon != null) {
            mCategoryIcon.setImageURI(icon);
            mCategoryIcon.setVisibility(View.VISIBLE);
        } else {
            mCategoryIcon.setVisibility(View.INVISIBLE);
        }
        mTitle.setText(model.title);
        // A question with no user shows an empty name instead of failing.
        mUserName.setText(model.user == null ? "" : model.user.getDisplayName());
        // The count is placed into the expert_help_review_count format string.
        mReviewCount.setText(root.getContext().getString(R.string.expert_help_review_count, model.reviewCount));
        // The flag appears only for questions whose isTop is true.
        mTopFlag.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
    }
}
