/*
 * Binds one community into a list row showing its icon, its title and a formatted post count, and
 * forwards taps on the row to onClickItem. The bean is fixed at construction. The click listener
 * is a single field reused on every bind.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.CommunityBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * 社区
 */
public abstract class MyCommunityModel extends YCEpoxyModelWithHolder<MyCommunityModel.CommunityHolder> {
    /**
     * Reads mCommunityBean at tap time and passes it to the subclass.
     */
    private OnClickListener onClickItemListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickItem(mCommunityBean);
        }
    };


    private CommunityBean mCommunityBean;

    public MyCommunityModel( CommunityBean communityBean) {
        mCommunityBean = communityBean;
    }

    @Override
    protected CommunityHolder createNewHolder() {
        return new CommunityHolder( );
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.my_community_model;
    }

    @Override
    public void bind(CommunityHolder holder) {
        // Expects a non-null bean. The icon URL is parsed exactly as given, with no size
        // conversion.
        holder.mIcon.setImageURI(UriUtils.parseUri(mCommunityBean.icon));
        holder.mEntering.setText(mCommunityBean.title);
        // The post count goes through the append_post_count format string.
        holder.mSubscribe.setText(String.format(PetStringUtil.getString(R.string.append_post_count), mCommunityBean.postCount));
        // Registers the shared listener through the holder rather than on a child view.
        holder.setItemOnClickListener(onClickItemListener);
    }


    public abstract void onClickItem(CommunityBean communityBean);

    /**
     * Looks up the icon, title and count views once in bindView.
     */
    class CommunityHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mEntering;
        public TextView mSubscribe;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
                mIcon = (FrescoImageView) itemView.findViewById(R.id.community_icon);
                mEntering = (TextView) itemView.findViewById(R.id.community_entering);
                mSubscribe = (TextView) itemView.findViewById(R.id.community_subscribe);
        }
    }

}
