/*
 * Renders the detail header for a single share in a recycler list and sends every user action to
 * subclass callbacks. The header includes the author title bar, a media ShareView, the text with
 * an optional clickable activity tag, the time, a comment count, the like/comment/gift/share
 * toolbar and the list of users who liked it. onBindViews caches the child views and creates the
 * ShareView, and onSetViews attaches that ShareView and wires listeners, so it depends on fields
 * set earlier. onUpdateViews reads getShareBean() and either hides every part or fills it in. Most
 * handlers read getShareBean() again at click time. The toolbar like button instead keeps the bean
 * from the last update.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.ShareLikeListView;
import callara.client.android.uilibrary.publicview.ShareTitleView;
import callara.client.android.uilibrary.publicview.ShareView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Subclasses supply the bean, the host activity and every click action; this class only lays out
 * views, gates visitors and plays like animations.
 */
public abstract class ShareDetailItem extends WithLoadingViewHeadItem {
    
    /**
     * Built in code in onBindViews rather than found in the layout, and added to content_layout in
     * onSetViews; subclasses may reach it directly.
     */
    protected ShareView mShareView;
    /**
     * Bound to text_line_text_view; shown only when the share has at least one review.
     */
    private TextView mCommentCountView;
    private TextView mShareContentView;
    private ShareTitleView mShareTitleView;
    private TextView mTimeView;
    private ShareLikeListView mLikesUserListLayout;
    private View mToolLayout;
    private TextView mCommentView;
    private TextView mLikeView;
    private TextView mGiftView;
    private TextView mThirdShareView;

    /**
     * Hidden in onSetViews and shown again only by an update that has a non-null bean.
     */
    private View mTextLine;
    /**
     * Given to mShareView only while a bean is present; the null branch of onUpdateViews removes
     * it, so taps on an empty ShareView reach no callback.
     */
    private ShareView.OnShareViewListener mOnShareViewListener = new ShareView.OnShareViewListener() {

        @Override
        public void onClickLike(View view, ShareBean shareDetailBean) {
            // Recorded before any check, so the event counts even when the click is later
            // intercepted or the bean is null.
            UmengStatistics.addStatisticEvent(35001009);

            if (InterceptUtils.interceptAvatar()) {
                return;
            }

            if (shareDetailBean == null) {
                return;
            }
            // Visitor accounts skip the like callback but still see the like animation on the next
            // line.
            if (!AccountManager.getInstance().getLoginAccount().isVistor()) {
                ShareDetailItem.this.onClickLike(shareDetailBean);
            }
            mShareView.showLikeAnim();
        }

        @Override
        public void onClickContent(View view, ShareBean shareDetailBean) {
            ShareDetailItem.this.onClickContent(shareDetailBean);

        }
    };

    /**
     * Third-party share button handler; the bean is read when the click happens, so it follows
     * whatever share the item currently shows.
     */
    private OnNotFastClickListener onClickThirdShare = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            ShareBean shareDetailBean = getShareBean();
            if (shareDetailBean == null) {
                return;
            }
            onClickThirdShare(shareDetailBean);
        }
    };

    /**
     * One span click unit reused for every update that shows an activity tag; clicks open the
     * share's tagged party.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView textView, String clickString) {
            ShareBean shareDetailBean = getShareBean();
            if (shareDetailBean == null) {
                return;
            }
            // The bean may have changed since the span was built, so the activity is checked again
            // before use.
            if (shareDetailBean.activity == null) {
                return;
            }
            onClickShareParty(shareDetailBean, shareDetailBean.activity);
        }
    });

    /**
     * Set on the title view's root in onUpdateViews, and only for shares that have a user.
     */
    private OnNotFastClickListener mShareTitleBarOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            ShareBean shareDetailBean = getShareBean();
            if (shareDetailBean == null) {
                return;
            }
            onClickShareTitleBar(shareDetailBean);
        }
    };

    /**
     * Full heart played by showLikeAnim when the toolbar like is tapped.
     */
    private ShareLikeAnimView mHeart;

    /**
     * Holds the last unlike animation so the next like or unlike can cancel it first; it stays
     * null until the first unlike.
     */
    private AnimatorSet mHideLikeAnimatorSet;

    /**
     * The left and right halves of the broken heart animated by showUnLikeAnim; they are shown
     * only while that animation runs.
     */
    private View mHeartLeft;

    private View mHeartRight;

    public ShareDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }
    /**
     * Supplies the header layout that onBindViews searches for ids.
     */
    @Override
    public int getContentLayoutResId() {
        return R.layout.share_detail_head;
    }
    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mShareTitleView = (ShareTitleView) root.findViewById(R.id.user_info_layout);
        mTimeView = (TextView) root.findViewById(R.id.time);
        mShareContentView = (TextView) root.findViewById(R.id.share_content);
        mCommentCountView = (TextView) root.findViewById(R.id.text_line_text_view);
        mLikesUserListLayout = (ShareLikeListView) root.findViewById(R.id.horizontal_user_list);
        mLikeView = (TextView) root.findViewById(R.id.like_text);
        mGiftView = (TextView) root.findViewById(R.id.gift_text);
        mCommentView = (TextView) root.findViewById(R.id.comment_text);
        mThirdShareView = (TextView) root.findViewById(R.id.share_text);

        mHeart = (ShareLikeAnimView) root.findViewById(R.id.share_like_heart);
        mHeartLeft = root.findViewById(R.id.share_like_heart_left);
        mHeartRight = root.findViewById(R.id.share_like_heart_right);

        mToolLayout = root.findViewById(R.id.tools_layout);
        mTextLine = root.findViewById(R.id.text_line);

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getShareBean() is called twice, once to check for null and once to pass on, so
                // it must return the same bean within one click.
                if (getShareBean() == null) {
                    return;
                }
                onClickItem(getShareBean());
            }
        });
        mShareView = new ShareView(getActivity());
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The divider starts hidden, and only onUpdateViews with a bean makes it visible.
        mTextLine.setVisibility(View.GONE);
        ViewGroup contentViewLayout = (ViewGroup) root.findViewById(R.id.content_layout);
        // The ShareView fills the width of content_layout and wraps its height.
        contentViewLayout.addView(mShareView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Title and pet taps are open to visitors; both attention actions are blocked by the
        // visitor interceptor after the null check.
        mShareTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {

            @Override
            public void onClickShareTitle(View view) {
                if (getShareBean() == null) {
                    return;
                }

                onClickShareTitleBar(getShareBean());
            }

            @Override
            public void onClickPet(View view) {
                if (getShareBean() == null) {
                    return;
                }

                onClickShareTitleBarPet(getShareBean());
            }

            @Override
            public void onClickSpecialAttention(View view) {
                if (getShareBean() == null) {
                    return;
                }

                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                onClickShareTitleBarSpecialAttention(getShareBean());
            }

            @Override
            public void onClickAttention(View view) {
                if (getShareBean() == null) {
                    return;
                }

                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                onClickShareTitleBarAttention(getShareBean());
            }
        });

        // The comment button checks the bean before the visitor interceptor, so a visitor tap with
        // no bean does nothing silently.
        mCommentView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (getShareBean() == null) {
                    return;
                }

                if (InterceptUtils.interceptVistor()) {
                    return;
                }

                onClickComment(getShareBean());
            }
        });

        mGiftView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Unlike the comment handler, the visitor check runs first here, so a visitor is
                // intercepted even when no share is bound.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }

                if (getShareBean() == null) {
                    return;
                }

                if (getShareBean().user == null) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                // The gift screen needs the share author's uid, and getActivity() must return a
                // PetstarActivity or this cast throws ClassCastException.
                GiftSendActivity.launch((PetstarActivity) getActivity(), getShareBean().user.uid);
            }
        });

        mThirdShareView.setOnClickListener(onClickThirdShare);
    }

    /**
     * Runs after super; it either clears every part for a null bean or fills each part from the
     * bean, and it finishes with the like state.
     */
    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        ShareBean shareDetailBean = getShareBean();
        if (shareDetailBean == null) {
            // The more bar hides first; the ShareView gets null and loses its listener so stale
            // content cannot fire callbacks.
            onHideMoreBar();
            mToolLayout.setVisibility(View.GONE);
            mTextLine.setVisibility(View.GONE);
            mShareView.setupShareBean(null, true);
            mShareView.setOnShareViewListener(null);
            mCommentCountView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
            mShareContentView.setVisibility(View.GONE);
            mThirdShareView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
            mLikeView.setVisibility(View.GONE);

            mShareTitleView.setVisibility(View.GONE);
            mLikesUserListLayout.setVisibility(View.GONE);
        } else {
            mToolLayout.setVisibility(View.VISIBLE);
            mTextLine.setVisibility(View.VISIBLE);
            onShowMoreBar();
            // Sizes the media area from the bean before binding it, then attaches the like/content
            // listener.
            mShareView.setContentSize(shareDetailBean);
            mShareView.setupShareBean(shareDetailBean, true);
            mShareView.setOnShareViewListener(mOnShareViewListener);

            // The count is the number followed by a string resource; for example reviewNum 3 shows
            // "3" plus that text, and 0 or a negative number hides the view.
            if (shareDetailBean.reviewNum > 0) {
                mCommentCountView.setVisibility(View.VISIBLE);
                mCommentCountView.setText(shareDetailBean.reviewNum + PetStringUtil.getString(R.string.pet_text_320));
            } else {
                mCommentCountView.setVisibility(View.GONE);
            }

            mTimeView.setText(PetTimeUtils.timeFormatForShare(shareDetailBean.createTime));
            mTimeView.setVisibility(View.VISIBLE);


            // Three cases: with an activity the text is a clickable "#title# " tag plus the
            // content; with only content it is plain text; otherwise the view is hidden.
            if (shareDetailBean.activity != null) {
                String contentText = shareDetailBean.content;
                // TextUtils.isEmpty is true for null as well, so null or empty content skips the
                // newline filter and is appended as it is.
                if (!TextUtils.isEmpty(contentText)) {
                    contentText = StringUtils.filterNewline(contentText);
                }
                SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(BaseApplication.app, mShareContentView);
                // For example an activity titled Spring gives the tag "#Spring# ", with a trailing
                // space that separates it from the content.
                SpecialTextUnit specialTextUnit = new SpecialTextUnit("#" + shareDetailBean.activity.title + "# ");
                specialTextUnit.setSpecialClickableUnit(mSpecialClickableUnit.setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)));
                // The tag colour comes from SkinManager by key and resource id, so it follows the
                // current skin.
                specialTextUnit.setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_content_tag_txt", R.color.skin_share_content_tag_txt));
                simplifySpanBuild.appendSpecialUnit(specialTextUnit);
                simplifySpanBuild.appendNormalText(contentText);
                mShareContentView.setText(simplifySpanBuild.build());
                mShareContentView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(shareDetailBean.content)) {
                // Plain content keeps its newlines, unlike the tagged case above, which filters
                // them.
                mShareContentView.setText(shareDetailBean.content);
                mShareContentView.setVisibility(View.VISIBLE);
            } else {
                mShareContentView.setVisibility(View.GONE);
            }

            if (shareDetailBean.user != null) {
                mShareTitleView.setVisibility(View.VISIBLE);
                // Passes the logged-in account's uid along with the bean when setting up the title
                // bar.
                mShareTitleView.setUp(shareDetailBean, AccountManager.getInstance().getLoginAccount().getUid(), false);
                // A tap on the title bar root goes to the same onClickShareTitleBar callback as
                // onClickShareTitle.
                mShareTitleView.rootView.setOnClickListener(mShareTitleBarOnClickListener);
            }

            mThirdShareView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.VISIBLE);
            mLikeView.setVisibility(View.VISIBLE);

            // Runs last, so the like icon and listener always match the bean set in this update.
            refreshShareLikeData(shareDetailBean);
        }
    }

    /**
     * Delegates to the ShareView and does nothing before onBindViews has created it.
     */
    public void playVideo() {
        if (mShareView != null) {
            mShareView.playVideo();
        }
    }

    public void stopPlayVideo() {
        if (mShareView != null) {
            mShareView.stopPlayVideo();
        }
    }

    /**
     * Picks the icon and click action from isLike(); the listener captures this bean, so the state
     * flips only when a later onUpdateViews rebinds it. For example, with isLike() true the icon
     * is light and a tap plays the unlike animation, then calls onClickUnLike.
     */
    private void refreshShareLikeData(final ShareBean shareDetailBean) {
        if (shareDetailBean.isLike()) {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_light);
            mLikeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onSafeClick(View v) {
                    // Because of short-circuiting, the avatar check runs only when the visitor
                    // check passes.
                    if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    // The animation starts before the callback, so it plays at once whatever the
                    // callback does.
                    showUnLikeAnim(null);
                    onClickUnLike(shareDetailBean);
                }
            });
        } else {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_grey);
            mLikeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onSafeClick(View v) {
                    if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    showLikeAnim(null);
                    onClickLike(shareDetailBean);
                }
            });
        }

        // A null or empty likes list hides the liked-users row instead of binding it.
        if (shareDetailBean.likes == null || shareDetailBean.likes.isEmpty()) {
            mLikesUserListLayout.setVisibility(View.GONE);
        } else {
            mLikesUserListLayout.setVisibility(View.VISIBLE);
            mLikesUserListLayout.bindData(getActivity(), shareDetailBean, true);
        }
    }

    /**
     * Cancels any running unlike animation so the heart halves stop before the full heart plays.
     */
    private void showLikeAnim(Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        mHeart.starLikeAnim();
    }

    /**
     * Splits the heart in two over 1000 ms. The left half rotates 0 to -90, fades from 0.8 to 0,
     * moves x from -10 to -80 and y from 0 to 80. The right half mirrors it with a rotation to 90
     * and x from 10 to 90.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        ObjectAnimator rotationXAnimLeft = ObjectAnimator.ofFloat(mHeartLeft, "rotation", 0, -90).setDuration(1000);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(mHeartLeft, "alpha", 0.8f, 0f).setDuration(1000);
        ObjectAnimator translationXAnimLeft = ObjectAnimator.ofFloat(mHeartLeft, "translationX", -10, -80).setDuration(1000);
        ObjectAnimator translationYAnimLeft = ObjectAnimator.ofFloat(mHeartLeft, "translationY", 0, 80).setDuration(1000);
        // Sets the same 1000 ms again, which leaves the duration unchanged.
        translationYAnimLeft.setDuration(1000);
        // Only the translationY animator carries a listener; its callbacks show or hide the left
        // half, so they track the whole set.
        translationYAnimLeft.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
                // Visibility changes are posted to MainThreadExecutor, and any exception is
                // swallowed so an animation callback cannot crash the app.
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.VISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationStart(animator);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            // The half is hidden on repeat, end and cancel, so a cancel caused by a later like or
            // unlike also removes it.
            @Override
            public void onAnimationRepeat(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationRepeat(animator);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationEnd(animator);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationCancel(animator);
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        });

        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(mHeartRight, "alpha", 0.8f, 0).setDuration(1000);
        ObjectAnimator translationXAnimRight = ObjectAnimator.ofFloat(mHeartRight, "translationX", 10, 90).setDuration(1000);
        ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(mHeartRight, "rotation", 0, 90).setDuration(1000);
        ObjectAnimator translationYAnimRight = ObjectAnimator.ofFloat(mHeartRight, "translationY", 0, 80).setDuration(1000);
        translationYAnimRight.setDuration(1000);
        // The right half's listener does not forward to the caller's listener; only the left half
        // does.
        translationYAnimRight.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                            // The like button is enabled again when the right half finishes, but
                            // not when it is cancelled.
                            if (mLikeView != null) {
                                mLikeView.setEnabled(true);
                            }
                        } catch (Exception e) {}
                    }
                });
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        });

        // A new set replaces the field each time, so the next like or unlike cancels this one.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(rotationXAnimLeft, alphaAnimLeft, translationXAnimLeft, translationYAnimLeft, rotationXAnimRight, alphaAnimRight,
                translationXAnimRight, translationYAnimRight);
        mHideLikeAnimatorSet.start();
    }

    /**
     * Read at every update and click and may return null; every caller here checks for null before
     * use.
     */
    public abstract ShareBean getShareBean();

    public abstract void onClickPlay(ShareBean bean);

    /**
     * May be null, which the gift handler checks; for gifts it must also be a PetstarActivity.
     */
    public abstract Activity getActivity();

    /**
     * Called from the activity tag span with a non-null party.
     */
    public abstract void onClickShareParty(ShareBean shareDetailBean, PartyBean activity);
    
    public abstract void onClickShareTitleBarPet(ShareBean shareDetailBean);
    
    /**
     * Called for taps on the header root.
     */
    public abstract void onClickItem(ShareBean shareDetailBean);

    /**
     * Called from the ShareView like for non-visitors and from the toolbar like button after both
     * interceptors pass.
     */
    public abstract void onClickLike(ShareBean shareDetailBean);

    /**
     * Called from the toolbar like button when the bound bean is already liked.
     */
    public abstract void onClickUnLike(ShareBean shareDetailBean);

    /**
     * Reached from both the title view's title tap and its root click listener.
     */
    public abstract void onClickShareTitleBar(ShareBean shareDetailBean);

    /**
     * Called when no bean is bound; onShowMoreBar is called after the toolbar is shown for a bean.
     */
    public abstract void onHideMoreBar();

    public abstract void onShowMoreBar();

    /**
     * Both attention callbacks run only for non-visitors, after the bean null check.
     */
    public abstract void onClickShareTitleBarAttention(ShareBean shareDetailBean);

    public abstract void onClickShareTitleBarSpecialAttention(ShareBean shareDetailBean);

    /**
     * Triggered by the third-party share button with the current non-null bean.
     */
    public abstract void onClickThirdShare(ShareBean shareDetailBean);

    /**
     * Runs only for non-visitors when a bean exists.
     */
    public abstract void onClickComment(ShareBean shareDetailBean);

    /**
     * Forwarded from ShareView content taps while a bean is bound.
     */
    public abstract void onClickContent(ShareBean shareDetailBean);

}
