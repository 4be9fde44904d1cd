/*
 * Binds the tools header row of a list built on an Epoxy-style model: createNewHolder supplies a
 * holder whose bindView looks up the child views, and bind then uses them to set visibility,
 * widths, skin colors, the badge count and click handlers. Subclasses supply the abstract hooks.
 * refreshLayout decides on every bind whether the task manager entry appears. The click hooks are
 * reached through one shared listener that dispatches by view id. The badge number is kept in
 * mCount, so setCount must run before bind for a new value to show.
 */
package callara.client.android.petstar.ui.main.me.adaptermodel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.ScreenUtils;

public abstract class MeOtherModel extends YCEpoxyModelWithHolder<MeOtherModel.MeOtherHolder> {
    /**
     * Badge number for the task manager entry; it stays 0 until setCount is called and is only
     * read in bind.
     */
    private int mCount;
    public abstract void onClickFeedbackLayout();
    /**
     * Called at the start of every bind; true shows the task manager entry and its divider and
     * swaps which of the two feedback views is visible.
     */
    public abstract boolean refreshLayout();
    public abstract void onClickThemeSkin();
    public abstract void onClickAccountDetail();
    public abstract void onClickTaskManager();
    public abstract void onClickGame();
    public abstract void onClickSetting();

    @Override
    protected MeOtherModel.MeOtherHolder createNewHolder() {
        // The holder is a non-static inner class, so it is created through this model instance;
        // its view fields stay null until bindView runs.
        return new MeOtherModel.MeOtherHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_me_tools_head;
    }

    /**
     * Holds references to the header's child views; every field is assigned in bindView and read
     * by the outer model's bind.
     */
    class MeOtherHolder extends YCEpoxyHolder {
        private FixedTextView gameLayout;
        private FixedTextView mallTitle;
        private FixedTextView feedbackLayout1;
        private FixedTextView feedbackLayout2;
        private View taskManagerLine;
        private FixedTextView answerManager;
        private FixedTextView themeSkinLayout;
        private FixedTextView accountDetailedLayout;
        private FixedTextView taskManagerCount;
        private RelativeLayout taskManagerLayout;
        private FixedTextView settingLayout;
        private View marginView;
        private View bottomEmptyView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mallTitle = (FixedTextView) itemView.findViewById(R.id.mall_title);
            feedbackLayout1 = (FixedTextView) itemView.findViewById(R.id.feedback_layout1);
            feedbackLayout2 = (FixedTextView) itemView.findViewById(R.id.feedback_layout2);
            taskManagerLine = itemView.findViewById(R.id.task_manager_line);
            answerManager = (FixedTextView) itemView.findViewById(R.id.answer_manager);
            themeSkinLayout = (FixedTextView) itemView.findViewById(R.id.theme_skin_layout);
            accountDetailedLayout = (FixedTextView) itemView.findViewById(R.id.account_detailed_layout);
            taskManagerCount = (FixedTextView) itemView.findViewById(R.id.task_manager_count);
            taskManagerLayout = (RelativeLayout) itemView.findViewById(R.id.task_manager_layout);
            settingLayout = (FixedTextView) itemView.findViewById(R.id.setting_layout);
            gameLayout = (FixedTextView)itemView.findViewById(R.id.game_layout);
            marginView = itemView.findViewById(R.id.margin_view);
            bottomEmptyView = itemView.findViewById(R.id.bottom_empty_view);
        }
    }

    /**
     * One listener instance serves every clickable view and picks the hook from the clicked view's
     * id; both feedback views lead to the same hook, and any other id falls through to the default
     * branch with no effect.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            switch (view.getId()) {
                case R.id.setting_layout:
                    onClickSetting();
                    break;
                case R.id.task_manager_layout:
                    onClickTaskManager();
                    break;
                case R.id.account_detailed_layout:
                    onClickAccountDetail();
                    break;
                case R.id.theme_skin_layout:
                    onClickThemeSkin();
                    break;
                case R.id.game_layout:
                    onClickGame();
                    break;
                case R.id.feedback_layout1:
                    onClickFeedbackLayout();
                    break;
                case R.id.feedback_layout2:
                    onClickFeedbackLayout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void bind(MeOtherModel.MeOtherHolder holder) {
        // Two feedback views exist so that exactly one shows: feedbackLayout1 when the task
        // manager is hidden, feedbackLayout2 when it is shown.
        boolean showTaskManager = refreshLayout();
        int screenWidth = ScreenUtils.getScreenWidth(holder.taskManagerLayout.getContext());
        if (!showTaskManager){
            holder.taskManagerLayout.setVisibility(View.GONE);
            holder.taskManagerLine.setVisibility(View.GONE);
            holder.feedbackLayout1.setVisibility(View.VISIBLE);
            holder.feedbackLayout2.setVisibility(View.GONE);
        } else {
            holder.taskManagerLayout.setVisibility(View.VISIBLE);
            holder.taskManagerLine.setVisibility(View.VISIBLE);
            holder.feedbackLayout1.setVisibility(View.GONE);
            holder.feedbackLayout2.setVisibility(View.VISIBLE);
            // The feedback view beside the task manager gets a quarter of the screen width; for a
            // 1080 px wide screen that is 1080/4 = 270 px, with integer division dropping any
            // remainder.
            ViewGroup.LayoutParams layoutParams2 = holder.feedbackLayout2.getLayoutParams();
            layoutParams2.width = screenWidth/4;
        }

        // The setting view gets the same quarter width in both branches.
        ViewGroup.LayoutParams layoutParams = holder.settingLayout.getLayoutParams();
        layoutParams.width = screenWidth/4;
        // Colors are looked up by name from the current skin on every bind, passing the matching
        // color resource id alongside the name, so a skin change shows the next time this model
        // binds.
        holder.mallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name",R.color.skin_share_detail_review_user_name));
        holder.feedbackLayout1.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.feedbackLayout2.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.themeSkinLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.accountDetailedLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.answerManager.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.gameLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.settingLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.marginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg));
        holder.bottomEmptyView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg));
        // Shows mCount on the badge view even when the task manager row is hidden.
        BadgeUtils.setCount(holder.taskManagerCount, mCount, 0, 0);
        // Listeners are attached again on each bind; the answer manager, margin and bottom views
        // get none.
        holder.feedbackLayout1.setOnClickListener(mOnClickListener);
        holder.feedbackLayout2.setOnClickListener(mOnClickListener);
        holder.themeSkinLayout.setOnClickListener(mOnClickListener);
        holder.accountDetailedLayout.setOnClickListener(mOnClickListener);
        holder.taskManagerLayout.setOnClickListener(mOnClickListener);
        holder.settingLayout.setOnClickListener(mOnClickListener);
        holder.gameLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * Only stores the value; the badge changes when bind next runs.
     */
    public void setCount(int count) {
        this.mCount = count;
    }
}
