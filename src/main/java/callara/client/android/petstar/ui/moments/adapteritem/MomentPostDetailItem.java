/*
 * Builds the header of a moment post detail list. It inflates a fixed layout, looks up its child
 * views once, wires their listeners, and refills the views from the post supplied by the subclass
 * on each update. onBindViews must run before onSetViews and onUpdateViews, because both use the
 * view fields it fills. Every user action goes to an abstract hook, and the hooks that take a post
 * re-read getMomentPostBean() at click time and are skipped when it returns null. Subclasses
 * therefore own both the data and what clicks do.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.MomentPostTitleView;
import callara.client.android.uilibrary.publicview.MomentPostView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentPostDetailItem extends WithLoadingViewHeadItem {

    private MomentPostTitleView momentPostTitleView;
    private MomentPostView momentPostView;
    private TextView watchNum;
    private TextView reviewNum;
    private TextView time;
    private View line;
    private View momentInfolayout;
    private FrescoImageView momentIcon;
    private TextView momentName;
    private TextView momentMemberNum;
    private TextView momentPostNum;
    private TextView content;

    /**
     * This listener is shared by every update as the click handler for the title view's root. It
     * fetches the current post at click time rather than capturing one, so a click made after the
     * post changes acts on the new post.
     */
    private OnNotFastClickListener mMomentPostTitleBarOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            MomentPostBean momentPostBean = getMomentPostBean();
            if (momentPostBean != null) {
                onClickMomentPostTitleBar(momentPostBean);
            }
        }
    };

    public MomentPostDetailItem(Activity activity, RecyclerView targetView) {
        super(activity, targetView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.moments_post_detail_head;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        momentPostTitleView = (MomentPostTitleView) rootView.findViewById(R.id.user_info_layout);
        content = (TextView) rootView.findViewById(R.id.content);
        momentPostView = (MomentPostView) rootView.findViewById(R.id.moment_post_view);
        watchNum = (TextView) rootView.findViewById(R.id.tv_watch_num);
        reviewNum = (TextView) rootView.findViewById(R.id.tv_review_num);
        time = (TextView) rootView.findViewById(R.id.time);

        momentIcon = (FrescoImageView) rootView.findViewById(R.id.moment_icon);
        momentName = (TextView) rootView.findViewById(R.id.moment_name);
        momentMemberNum = (TextView) rootView.findViewById(R.id.moment_member_num);
        momentPostNum = (TextView) rootView.findViewById(R.id.moment_post_num);
        line = rootView.findViewById(R.id.line);
        momentInfolayout = rootView.findViewById(R.id.moment_info_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // Adds 3dp of extra space on top of a 1.2 line-height multiplier, so each line's height is
        // 1.2 times the font height plus 3dp.
        content.setLineSpacing(ScreenUtils.dp2px(BaseApplication.app, 3.0f), 1.2f);
        momentPostView.setOnImageItemClickListener(new MomentPostView.OnImageItemClickListener() {
            @Override
            public void onClickImage(int position) {
                MomentPostDetailItem.this.onClickImage(position);
            }
        });
        momentPostTitleView.setMomentPostTitleViewListener(new MomentPostTitleView.OnMomentPostTitleViewListener() {
            @Override
            public void onClickPostTitle(View view) {
                if (getMomentPostBean() != null) {
                    onClickMomentPostTitleBar(getMomentPostBean());
                }
            }

            @Override
            public void onClickPet(View view) {
                if (getMomentPostBean() != null) {
                    onClickMomentPostTitleBarPet(getMomentPostBean());
                }
            }

            @Override
            public void onClickSpecialAttention(View view) {
                if (getMomentPostBean() != null) {
                    // When interceptVistor returns true, the follow action stops here before the
                    // subclass hook runs. The title and pet taps above have no such check.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickMomentPostTitleBarSpecialAttention(getMomentPostBean());
                }
            }

            @Override
            public void onClickAttention(View view) {
                if (getMomentPostBean() != null) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickMomentPostTitleBarAttention(getMomentPostBean());
                }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                return true;
            }
        });
        momentInfolayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                onClickCircle();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A null post skips everything below and leaves the views as the last update set them.
        MomentPostBean momentPostBean = getMomentPostBean();
        if (momentPostBean != null) {
            watchNum.setText(String.valueOf(momentPostBean.pageViews));
            reviewNum.setText(String.valueOf(momentPostBean.reviewCount));
            // Null or empty content hides the text view entirely instead of leaving a blank gap.
            if (TextUtils.isEmpty(momentPostBean.content)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                setPostContent(content, momentPostBean);
            }

            // MomentPostView receives the post only when it has images. Otherwise the view is just
            // hidden and keeps whatever it showed before.
            if (momentPostBean.hasImage()) {
                momentPostView.setupMomentPostBean(momentPostBean);
                momentPostView.setVisibility(View.VISIBLE);
            } else {
                momentPostView.setVisibility(View.GONE);
            }

            time.setText(PetTimeUtils.timeFormat(momentPostBean.createTime));
            // The circle block shows only when the subclass opts in and the post carries a circle.
            // If either is missing, the divider line and the block are hidden together.
            if (isShowCircleInfo() && momentPostBean.circle != null) {
                line.setVisibility(View.VISIBLE);
                momentInfolayout.setVisibility(View.VISIBLE);

                // The icon address is passed through ImageDisplayer's WebP 160 helper before
                // parsing, so the requested image is that variant rather than the raw icon
                // address.
                momentIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentPostBean.circle.icon)));
                momentName.setText(momentPostBean.circle.circleName);
                momentMemberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentPostBean.circle.memberCount));
                momentPostNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentPostBean.circle.postCount));
            } else {
                line.setVisibility(View.GONE);
                momentInfolayout.setVisibility(View.GONE);
            }

            // With no user, this method leaves the title view's visibility untouched, so it keeps
            // the state it already had.
            if (momentPostBean.user != null) {
                momentPostTitleView.setVisibility(View.VISIBLE);
                momentPostTitleView.setUp(momentPostBean, AccountManager.getInstance().getLoginAccount().getUid(), false);
                // This re-registers the same listener instance on every update instead of building
                // a new one each time.
                momentPostTitleView.rootView.setOnClickListener(mMomentPostTitleBarOnClickListener);
            }
        }
    }

    /**
     * Forwards to MomentPostView. Before onBindViews has set the field, both this method and
     * stopPlayVideo do nothing.
     */
    public void playVideo() {
        if (momentPostView != null) {
            momentPostView.playVideo();
        }
    }

    public void stopPlayVideo() {
        if (momentPostView != null) {
            momentPostView.stopPlayVideo();
        }
    }

    /**
     * Assembles the styled text in a fixed order: an optional essence flag image followed by a
     * space, then each topic title as a coloured clickable span, then the plain content. For an
     * essence post with topics "A" and "B" and content "hi", the text is the flag image followed
     * by " ABhi", because topics are appended with no separator.
     */
    private void setPostContent(TextView contentView, MomentPostBean model) {
        SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, contentView);
        if (model.isEssence()) {
            spanBuild.appendSpecialUnit(new SpecialImageUnit(
                            BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.help_essence_flag))
                            .setGravity(2))
                    .appendNormalText(" ");
        }

        if (model.topics != null && !model.topics.isEmpty()) {
            // Each span's listener captures its own final loop variable, so a tap reports the
            // topic that was tapped, not the last one in the list.
            for (final TopicBean topicLinkBean : model.topics) {
                // Concatenating with "" turns a null title into the text "null" instead of
                // throwing.
                spanBuild.appendSpecialUnit(new SpecialTextUnit("" + topicLinkBean.title)
                        .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                            @Override
                            public void onSafeClickNotFast(TextView tv, String content) {
                                onClickTopicLink(topicLinkBean);
                            }
                        }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
            }
        }
        // The content is appended as normal text after the spans. It is never empty here, because
        // onUpdateViews calls this method only when the content is non-empty.
        spanBuild.appendNormalText(model.content);
        contentView.setText(spanBuild.build());
    }

    /**
     * Called afresh by every listener and by each update rather than cached. Returning null makes
     * the updates and the post-taking hooks do nothing.
     */
    public abstract MomentPostBean getMomentPostBean();

    /**
     * Receives the position reported by MomentPostView's image click callback, passed through
     * unchanged.
     */
    public abstract void onClickImage(int position);

    /**
     * Read on every update to decide whether the circle block may show.
     */
    public abstract boolean isShowCircleInfo();

    /**
     * Called from the circle info layout's click listener with no post argument, so the subclass
     * must fetch any data it needs itself.
     */
    public abstract void onClickCircle();

    /**
     * Called on a long press of the content text. The press counts as consumed whatever this hook
     * does.
     */
    public abstract void onLongClickContent();

    public abstract void onClickUser();

    public abstract void onClickMomentPostTitleBar(MomentPostBean postBean);

    public abstract void onClickMomentPostTitleBarPet(MomentPostBean postBean);

    public abstract void onClickMomentPostTitleBarSpecialAttention(MomentPostBean postBean);

    public abstract void onClickMomentPostTitleBarAttention(MomentPostBean postBean);

    /**
     * Receives the topic whose title span was tapped in the content text.
     */
    public abstract void onClickTopicLink(TopicBean topicLinkBean);
}
