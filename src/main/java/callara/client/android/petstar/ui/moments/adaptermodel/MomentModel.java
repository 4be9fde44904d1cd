/*
 * Binds one circle into a list row: its icon, its name and its post count, coloured from the
 * current skin, and passes a tap on the row to onClcikItem. bind fills the views that the holder's
 * bindView looked up, using the bean given to the constructor or to setup.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentModel extends YCEpoxyModelWithHolder<MomentModel.MomentHolder>  {
    /**
     * Circle summary for this row. When it is null, bind leaves the row untouched.
     */
    private MomentCommonBean momentCommonBean;

    public abstract void onClcikItem(MomentCommonBean moment);

    public MomentModel(MomentCommonBean momentCommonBean) {
        this.momentCommonBean = momentCommonBean;
    }

    @Override
    protected MomentHolder createNewHolder() {
        return new MomentHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_item_view;
    }

    @Override
    public void bind(MomentHolder holder) {
        super.bind(holder);
        if (momentCommonBean != null) {
            holder.mIcon.setAspectRatio(1);
            // The icon is kept square and loaded from the circle's 160-size WebP URL.
            holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentCommonBean.circle.icon)));
            holder.mTitle.setText(momentCommonBean.circle.circleName);
            // The post count is formatted into the append_post_count string resource.
            holder.mPostCount.setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentCommonBean.postCount));
            // Colours are looked up by skin key on each bind, with a colour resource passed
            // alongside each key.
            holder.mTitle.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
            holder.mPostCount.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
            // A new listener is created on each bind. It reads the current bean at tap time.
            holder.rootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClcikItem(momentCommonBean);
                }
            });
        }
    }

    /**
     * Replaces the bean. The views update on the next bind.
     */
    public void setup(MomentCommonBean momentCommonBean) {
        this.momentCommonBean = momentCommonBean;
    }

    public MomentCommonBean getMomentBean() {
        return momentCommonBean;
    }

    /**
     * Holds the row's views, found once in bindView.
     */
    class MomentHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mTitle;
        public TextView mPostCount;
        public int  position;
        private View rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootView = itemView.findViewById(R.id.root_layout);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mPostCount = (TextView) itemView.findViewById(R.id.post_count);
        }
    }
}
