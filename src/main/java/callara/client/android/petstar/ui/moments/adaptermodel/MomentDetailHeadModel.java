/*
 * Binds the header of a circle detail page: icon and name, an ad banner strip, and a short list of
 * top posts. It also shows a join button or arrow according to membership, plus member and post
 * counts. The holder finds the views and attaches the top-layout and join listeners in bindView.
 * bind fills them from the stored detail bean and from getTopMomentsPost, which the subclass
 * answers on each bind. Taps leave through abstract callbacks; the join tap is dropped when
 * InterceptUtils.interceptVistor returns true. An inner adapter renders top posts as their first
 * content line.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * 圈子详情的头部 包括圈子的基本信息 广告 圈子帖子
 */

public abstract class MomentDetailHeadModel extends YCEpoxyModelWithHolder<MomentDetailHeadModel.MomentDetailHolder> {
    /**
     * Set by the constructor or setup; when null, bind leaves every view untouched.
     */
    private MomentDetailBean momentDetailBean;

    public MomentDetailHeadModel(MomentDetailBean momentDetailBean) {
        this.momentDetailBean = momentDetailBean;
    }

    @Override
    protected MomentDetailHolder createNewHolder() {
        return new MomentDetailHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_detail_item;
    }

    public void setup(MomentDetailBean momentDetailBean) {
        this.momentDetailBean = momentDetailBean;
    }

    @Override
    public void bind(MomentDetailHolder holder) {
        super.bind(holder);
        if (momentDetailBean != null) {
            if (momentDetailBean.circle != null) {
                // If circle is null, icon and name keep whatever an earlier bind put there.
                holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentDetailBean.circle.icon)));
                holder.name.setText(momentDetailBean.circle.circleName);
            }

            if (momentDetailBean.banners != null && !momentDetailBean.banners.isEmpty()) {

                // The banner separator is shown for one or more banners and hidden when the list
                // is null or empty.
                holder.bannerLineview.setVisibility(View.VISIBLE);

                holder.mAdsView.bindData(momentDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        // A statistics event is recorded before the subclass handles the ad tap.
                        UmengStatistics.addStatisticEvent(35003038);
                        onClickAdView(adBean);
                    }
                });

            } else {
                holder.bannerLineview.setVisibility(View.GONE);
            }

            // Fetched on every bind, and a new adapter is built each time, so list changes appear
            // on the next bind.
            List<MomentPostBean> topPostList = getTopMomentsPost();
            if (topPostList != null && !topPostList.isEmpty()) {
                holder.headSimpleListView.setVisibility(View.VISIBLE);
                holder.topLineview.setVisibility(View.VISIBLE);
                holder.headSimpleListView.setAdapter(new TopHelpsListViewAdapter(topPostList));
                holder.headSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object data, View itemView, int position) {
                        // Items that are not MomentPostBean, including null, are ignored.
                        if (null != data && data instanceof MomentPostBean) {
                            onClickTopPost((MomentPostBean) data);
                        }
                    }
                });
            } else {
                holder.headSimpleListView.setVisibility(View.GONE);
                holder.topLineview.setVisibility(View.GONE);
            }

            // Members see the grey join button only if isShowJoinBtn allows, otherwise the arrow.
            // Non-members always see the join button with an icon and accent colour. In every
            // branch exactly one of the two views is visible.
            if (momentDetailBean.isJoin()) {
                if (isShowJoinBtn()) {
                    holder.joinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_gray_transparent_bg_small_1);
                    holder.joinBtn.setVisibility(View.VISIBLE);
                    holder.arrowBtn.setVisibility(View.GONE);
                } else {
                    holder.arrowBtn.setVisibility(View.VISIBLE);
                    holder.joinBtn.setVisibility(View.GONE);
                }
            } else {
                holder.joinBtn.setVisibility(View.VISIBLE);
                holder.joinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300),
                        R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
                holder.arrowBtn.setVisibility(View.GONE);
            }

            // The count is formatted into a localized pattern, which must contain a placeholder
            // matching the count's type.
            holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentDetailBean.memberCount));
            holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentDetailBean.postCount));

        }
    }

    public class MomentDetailHolder extends YCEpoxyHolder {
        public View topLayout;
        private FrescoImageView icon;
        private TextView name;
        private CornersTextView joinBtn;
        private TextView arrowBtn;

        private AdsView mAdsView;
        private View bannerLineview;
        private SimpleListView headSimpleListView;
        private View topLineview;

        private TextView memberNum;
        private TextView postNum;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            joinBtn = (CornersTextView) itemView.findViewById(R.id.join_btn);
            arrowBtn = (TextView) itemView.findViewById(R.id.arrow_icon);

            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
            bannerLineview = itemView.findViewById(R.id.banner_lineview);
            headSimpleListView = (SimpleListView) itemView.findViewById(R.id.simple_list_view);
            topLineview = itemView.findViewById(R.id.top_lineview);

            memberNum = (TextView) itemView.findViewById(R.id.member_num);
            postNum = (TextView) itemView.findViewById(R.id.post_num);
            // The divider layout is set once per holder, before bind attaches any adapter.
            headSimpleListView.setDividerView(R.layout.simple_layout_divider_line);

            topLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTopLayout();
                }
            });
            joinBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // When interceptVistor returns true, onClickJoinButton is not called.
                    if (!InterceptUtils.interceptVistor()) {
                        onClickJoinButton();
                    }
                }
            });
        }
    }

    /**
     * 是否展示加入按钮
     */
    public abstract boolean isShowJoinBtn();

    /**
     * 点击顶部layout
     */
    public abstract void onClickTopLayout();

    /**
     * 点击加入按钮
     */
    public abstract void onClickJoinButton();

    /**
     * 点击Top 帖子
     */
    public abstract void onClickTopPost(MomentPostBean topPostBean);

    /**
     * 点击广告
     */
    public abstract void onClickAdView(AdBean clickAdBean);

    /**
     * Top posts for the list under the banner; null or empty hides both the list and its
     * separator.
     */
    public abstract List<MomentPostBean> getTopMomentsPost();

    /**
     * List adapter whose rows each show only a post's first line.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<MomentPostBean> {

        protected TopHelpsListViewAdapter(List<MomentPostBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentPostBean> onCreateItem(int type) {
            return new AdapterItem<MomentPostBean>() {
                private TextView title;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_detail_head_top_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    title = (TextView) root.findViewById(R.id.title);
                    // Caps the title at screen width minus 60 dp, computed when the row view is
                    // bound.
                    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
                }

                @Override
                public void onUpdateViews(MomentPostBean model, int position) {
                    super.onUpdateViews(model, position);

                    // Only the text before the first newline is shown; content "Lost cat\nNear
                    // park" displays as "Lost cat". content must be non-null.
                    if (model.content.contains("\n")) {
                        String subStr = model.content.substring(0, model.content.indexOf("\n"));
                        title.setText(subStr);
                    } else {
                        title.setText(model.content);
                    }

                }

                @Override
                public void onClickItem(MomentPostBean model, int position) {

                }

                @Override
                public void onLongClickItem(MomentPostBean model, int position) {

                }
            };
        }
    }
}
