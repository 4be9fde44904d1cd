/*
 * Binds the header row of the moments home page: an ad banner, a horizontal list of the user's
 * circles and a title area. setup stores the ads and circles. bind shows each section only when
 * its data is non-empty and builds a fresh HorizontalListAdapter from the current circles each
 * time. The adapter copies myCircles into its own list and creates ChannelViewHolder objects that
 * draw each circle's icon, name and post count. Taps on ads, circles and the title go to abstract
 * callbacks that a subclass implements.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MomentHomepageHeadModel extends YCEpoxyModelWithHolder<MomentHomepageHeadModel.MyChannelHolder> {


    /**
     * Both fields are set only through setup and read by bind. The adapter constructor also reads
     * the circles bean directly.
     */
    private MomentsMainCirclesBean mMomentsMainCirclesBean;
    private List<AdBean> mAdListBean;

    @Override
    protected MyChannelHolder createNewHolder() {
        return new MyChannelHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_headview_item;
    }

    public void bind(MyChannelHolder holder) {
        super.bind(holder);

        // A null or empty ad list hides the banner. Otherwise the ads go to AdsView with a
        // listener that forwards taps to onClickAdView.
        if(mAdListBean != null && !mAdListBean.isEmpty()){
            holder.bannerLayout.setVisibility(View.VISIBLE);
            holder.mAdsView.bindData(mAdListBean, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean bean) {
                    onClickAdView(bean);
                }
            });
        }else{
            holder.bannerLayout.setVisibility(View.GONE);
        }

        // This check is the adapter's precondition, because the adapter constructor dereferences
        // mMomentsMainCirclesBean without its own null test.
        if(mMomentsMainCirclesBean != null && mMomentsMainCirclesBean.myCircles != null && !mMomentsMainCirclesBean.myCircles.isEmpty()){
            holder.myMomentLayout.setVisibility(View.VISIBLE);
            // A new adapter per bind takes a snapshot of the current circles, so later changes to
            // myCircles show only after the next bind.
            HorizontalListAdapter adapter = new HorizontalListAdapter(holder.layoutInflater);
            holder.simpleListView.setAdapter(adapter);
            holder.simpleListView.setOnItemClickListener(onItemClickListener);
        }else{
            holder.myMomentLayout.setVisibility(View.GONE);
        }

        // The title area leads to onClcikMore whether or not either section is visible.
        holder.titleLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClcikMore();
            }
        });
    }

    /**
     * Leaves the ad list as it was and changes only the circles.
     */
    public void setup(MomentsMainCirclesBean circlesBean){
        mMomentsMainCirclesBean = circlesBean;
    }

    /**
     * Replaces both values. A null or empty ad list hides the banner on the next bind.
     */
    public void setup(List<AdBean> adBeanList, MomentsMainCirclesBean circlesBean){
        mAdListBean = adBeanList;
        mMomentsMainCirclesBean = circlesBean;
    }

    public MomentsMainCirclesBean getCirclesBean(){
        return mMomentsMainCirclesBean;
    }

    public abstract void onClcikItem(MomentMineBean item, int position);

    public abstract void onClcikMore();

    public abstract void onClickAdView(AdBean bean);

    /**
     * The parent argument is cast and treated as the tapped MomentMineBean, and the position is
     * passed along. A null parent is ignored and nothing is reported.
     */
    private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {

        @Override
        public void onItemClick(Object parent, View view, int position) {
            final MomentMineBean item;
            if(parent != null){
                item = (MomentMineBean)parent;
                onClcikItem(item, position);
            }
        }
    };

    /**
     * As an inner class it reads the outer model's circles bean, so it must be built only when
     * that bean is non-null.
     */
    private class HorizontalListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<MomentMineBean> mDataList;

        /**
         * Copies every entry of myCircles into mDataList in order. A null or empty list leaves the
         * adapter with zero items.
         */
        public HorizontalListAdapter(LayoutInflater inflater){
            this.layoutInflater = inflater;
            if(mDataList != null){
                mDataList.clear();
            }else {
                mDataList = new ArrayList<>();
            }

            if(mMomentsMainCirclesBean.myCircles != null && !mMomentsMainCirclesBean.myCircles.isEmpty()){
                for(MomentMineBean momentMineBean : mMomentsMainCirclesBean.myCircles){
                    mDataList.add(momentMineBean);
                }
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public MomentMineBean getItem(int position) {
            // Returns null for an empty list. The position is not range-checked, so it must be
            // below getCount().
            return mDataList != null && !mDataList.isEmpty() ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int positon, View view, ViewGroup viewGroup) {
            ChannelViewHolder holder = null;
            if(view == null) {
                // New rows are 180 dp wide and fill the list's height. The holder is stored in the
                // tag, so a recycled view skips inflation and view lookups.
                view = layoutInflater.inflate(R.layout.moment_item_view, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 180) , ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                holder = new ChannelViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ChannelViewHolder) view.getTag();
            }
            holder.bindData(positon);
            return view;
        }

        class ChannelViewHolder {
            private FrescoImageView icon;
            private TextView title;
            private TextView postCount;

            ChannelViewHolder(View convertView) {
                icon = (FrescoImageView) convertView.findViewById(R.id.icon);
                title = (TextView) convertView.findViewById(R.id.title);
                postCount = (TextView) convertView.findViewById(R.id.post_count);

                // Skin colours are looked up by skin key, with a colour resource given alongside,
                // once when the holder is created rather than on every bindData.
                title.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                postCount.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
            }

            public void bindData(int position){
                MomentMineBean momentBean = getItem(position);
                // Assumes the item and its circle are non-null. HTTP-scheme icons are swapped for
                // the 160 WebP URL, and other URIs are used as they are.
                String uri = momentBean.circle.icon;
                if (ResourceUtils.isHttpScheme(uri)) {
                    uri = ImageDisplayer.getWebP160PicUrl(uri);
                }
                icon.setImageURI(UriUtils.parseUri(uri));
                title.setText(momentBean.circle.circleName);
                // The count is formatted into the append_post_count string resource.
                postCount.setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentBean.postCount));
            }
        }
    }

    /**
     * Keeps an inflater from the row's context so the adapter built in bind can inflate the circle
     * items.
     */
    class MyChannelHolder extends YCEpoxyHolder {

        private LayoutInflater layoutInflater;
        private View myMomentLayout;
        private View bannerLayout;
        private AdsView mAdsView;
        private View titleLayout;
        private SimpleListView simpleListView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layoutInflater = LayoutInflater.from(itemView.getContext());
            bannerLayout = itemView.findViewById(R.id.banner_layout);
            myMomentLayout = itemView.findViewById(R.id.my_moment_layout);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
            titleLayout = itemView.findViewById(R.id.title_layout);
            simpleListView = (SimpleListView) itemView.findViewById(R.id.horizontal_list);
        }
    }
}
