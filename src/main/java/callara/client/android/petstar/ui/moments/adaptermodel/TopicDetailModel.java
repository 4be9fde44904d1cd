/*
 * Epoxy list model that renders a topic header: icon, title, an intro with an optional tappable
 * link, an overdue flag, banner ads, a join button, and member and post counts. The bean comes
 * from the constructor or from setup, and bind reads it on every call into views that the nested
 * holder looks up once in bindView. Ad taps, intro link taps and join taps by non-visitors are
 * passed to three abstract callbacks that a subclass supplies.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class TopicDetailModel extends YCEpoxyModelWithHolder<TopicDetailModel.TopicDetailHolder> {

    /**
     * Source of everything bind shows. When it is null bind sets nothing, and when its topic is
     * null the icon, title, intro and overdue flag are left untouched.
     */
    private TopicDetailBean topicDetailBean;

    public TopicDetailModel(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    @Override
    protected TopicDetailHolder createNewHolder() {
        return new TopicDetailHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_detail_item;
    }

    /**
     * Only swaps the bean; the views change at the next bind call, not here.
     */
    public void setup(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    @Override
    public void bind(TopicDetailHolder holder) {
        super.bind(holder);
        // No view is reset on the null path, so a reused holder keeps whatever an earlier bind put
        // in it.
        if (topicDetailBean != null) {
            if (topicDetailBean.topic != null) {
                holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(topicDetailBean.topic.icon)));
                holder.name.setText(topicDetailBean.topic.title);
                setIntro(holder.intro);
                // Only an isOver value of exactly 1 shows the flag; any other value hides it.
                holder.overdueFlag.setVisibility(topicDetailBean.topic.isOver == 1 ? View.VISIBLE : View.GONE);
            }

            // The banner row is shown only for a non-empty list; a null or empty list hides
            // bannerLineview.
            if (topicDetailBean.banners != null && !topicDetailBean.banners.isEmpty()) {
                holder.bannerLineview.setVisibility(View.VISIBLE);
                holder.mAdsView.bindData(topicDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean bean) {
                        // The statistics event is recorded before the ad is handed to the
                        // subclass.
                        UmengStatistics.addStatisticEvent(35003038);
                        onClickAdView(bean);
                    }
                });
            } else {
                holder.bannerLineview.setVisibility(View.GONE);
            }
            // A joined topic gets grey "liked" text with no icon, and otherwise the like icon with
            // text in color vi. Both states share the same stroked background.
            if (topicDetailBean.isJoin()) {
                holder.likeBtn.setTextGrey(PetStringUtil.getString(R.string.liked),
                        R.drawable.corners_stroke_gray_transparent_bg_small_1);
            } else {
                holder.likeBtn.setText(R.drawable.topic_like_icon, PetStringUtil.getString(R.string.like),
                        R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
            }
            // Each count is put into a format string loaded from resources.
            holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum),
                    topicDetailBean.memberCount));
            holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum),
                    topicDetailBean.postCount));
        }
    }

    /**
     * Called only from bind after topic is checked non-null. With a link, the text becomes content
     * + "[img]" + linkContent. For example, content "Hi" (length 2) and link "go" give "Hi[img]go"
     * (length 9): the icon replaces chars 2 to 7, and the color and click spans both cover 2 to 9,
     * so the icon and the link text act as one link.
     */
    private void setIntro(TextView introTV) {
        String content = topicDetailBean.topic.content;

        if (StringUtils.isEmpty(topicDetailBean.topic.linkContent)) {
            introTV.setText(content);
        } else {
            String str = content + "[img]" + topicDetailBean.topic.linkContent;

            SpannableString spannableString = new SpannableString(str);

            // ImageSpan draws the drawable within its bounds, so they are set to its minimum size
            // before the span is built.
            Drawable imageDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_link_icon);
            imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(),
                    imageDrawable.getMinimumHeight());

            spannableString.setSpan(new ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE),
                    content.length(), content.length() + "[img]".length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app,
                            R.color.c507daf)),
                    content.length(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickTopicLink(topicDetailBean);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Skipping super drops the default link color and underline, so the color
                    // comes from the ForegroundColorSpan above.
                    ds.setUnderlineText(false);
                }
            }, content.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introTV.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            introTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Holds the item's child views, which are looked up once in bindView, and sets the join
     * button's click listener there.
     */
    public class TopicDetailHolder extends YCEpoxyHolder {
        public View topLayout;
        private FrescoImageView icon;
        private TextView name;
        private TextView memberNum;
        private TextView postNum;
        public View overdueFlag;
        private TextView intro;
        private CornersTextView likeBtn;
        private AdsView mAdsView;
        private View bannerLineview;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            memberNum = (TextView) itemView.findViewById(R.id.member_num);
            postNum = (TextView) itemView.findViewById(R.id.post_num);
            overdueFlag = itemView.findViewById(R.id.overdue_flag);
            intro = (TextView) itemView.findViewById(R.id.intro);
            likeBtn = (CornersTextView) itemView.findViewById(R.id.like_btn);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
            bannerLineview = itemView.findViewById(R.id.banner_lineview);

            likeBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The join callback runs only when interceptVistor returns false.
                    boolean visitor = InterceptUtils.interceptVistor();
                    if (!visitor) {
                        onClickJoinButton();
                    }
                }
            });
        }
    }

    /**
     * Supplied by the subclass; called after the banner statistics event for the tapped ad.
     */
    public abstract void onClickAdView(AdBean bean);

    public abstract void onClickTopicLink(TopicDetailBean detailBean);

    public abstract void onClickJoinButton();
}
