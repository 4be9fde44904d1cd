/*
 * Fills the header of a pet's space page from a GetPetDetailBean, showing the pet differently to
 * its owner (mIsMe) than to others. bind hands the stored bean and flag to HeaderHolder, whose
 * bindData sets the avatar, name and gender icon. It then shows either the breed or the days since
 * the pet came home, plus the like count. It also wires the clicks: the avatar opens an image
 * viewer, the honor view opens a like web page, and the notice calls the optional
 * OnPetHeaderListener. setData only replaces the stored bean, and the views change on the next
 * bind.
 */
package callara.client.android.petstar.ui.pet.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.HonorView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public class PetSpaceHeaderModel extends EpoxyModelWithHolder<PetSpaceHeaderModel.HeaderHolder> {

    private GetPetDetailBean mDetailBean;

    private boolean mIsMe;

    public PetSpaceHeaderModel(GetPetDetailBean bean, boolean isMe) {
        mDetailBean = bean;
        mIsMe = isMe;
    }

    public void setData(GetPetDetailBean bean) {
        mDetailBean = bean;
    }

    /**
     * Optional; when it is null, taps on the notice do nothing.
     */
    private OnPetHeaderListener mListener;

    public interface OnPetHeaderListener {
        void OnPetNoticeClick();
    }

    public void setOnPetHeaderListener(OnPetHeaderListener listener) {
        mListener = listener;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_space_header_layout;
    }

    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);
        // When the bean is null, nothing is bound and no notice listener is attached.
        if (mDetailBean != null) {
            holder.bindData(mDetailBean, mIsMe);
            holder.setOnItemClickListener(mListener);
        }
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }

    class HeaderHolder extends EpoxyHolder {
        FrescoImageView mIconView;
        TextView mNickName;
        TextView mBehindView;
        HonorView mHonorView;
        TextView mNoticeView;
        ImageView mPetGenderView;

        /**
         * Only caches the child views; bindData and setOnItemClickListener rely on this having run
         * first.
         */
        @Override
        protected void bindView(View itemView) {
            mIconView = itemView.findViewById(R.id.icon);
            mNickName = itemView.findViewById(R.id.nickname);
            mBehindView = itemView.findViewById(R.id.behind_days);
            mHonorView = itemView.findViewById(R.id.like_num_txt);
            mNoticeView = itemView.findViewById(R.id.notice);
            mPetGenderView = itemView.findViewById(R.id.pet_gender);
        }

        public void setOnItemClickListener(OnPetHeaderListener listener) {
            // Each bind installs a new click listener that replaces the previous one, so the
            // notice always calls the latest listener passed in.
            mNoticeView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if(listener != null) {
                        listener.OnPetNoticeClick();
                    }
                }
            });
        }

        public void bindData(final GetPetDetailBean detailBean, boolean isMe) {
            // detailBean.pet and its breed are read without null checks, so the bean must carry
            // both.
            final PetBean petBean = detailBean.pet;
            mIconView.setImageURI(UriUtils.parseUri(petBean.getIcon()));
            mNickName.setText(petBean.name);

            mPetGenderView.setImageResource(petBean.isBoy() ?
                    R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

            // The notice appears only to the owner, and only when the breed reports a notice.
            mNoticeView.setVisibility(petBean.breed.hasNotice() && isMe ? View.VISIBLE : View.GONE);

            // showBreed and the end-time lookup read the model's mDetailBean rather than the
            // parameter; bind passes that same bean, so they agree.
            if (showBreed()) {
                ViewUtils.setLeftDrawable(mBehindView, R.drawable.ico_pet);
                mBehindView.setText(petBean.breed.name);
            } else {
                // Counts up to the day of death if one is set, otherwise up to now. For example, a
                // pet with dieTime 0 is counted to the current time.
                long todayTime = mDetailBean.pet.dieTime != 0 ?
                        mDetailBean.pet.dieTime : System.currentTimeMillis();
                // Days run from petBean.goHomeTime to the end time chosen above; an unset home
                // time gives -1, also for a pet that has died.
                long intervalDay = petBean.goHomeTime == 0 ? -1 : TimeUtils.getIntervalDay(petBean.goHomeTime,todayTime);
                // The day count is inserted into the pet_text_247 format string as a long.
                mBehindView.setText(String.format(
                        PetStringUtil.getString(R.string.pet_text_247), intervalDay));
                ViewUtils.setLeftDrawable(mBehindView, R.drawable.ico_time);
            }

            mIconView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Casts the view's context to Activity, so the header must be inflated with an
                    // activity context.
                    ShowImagesActivity.launch((Activity) mIconView.getContext(),
                            ImageDisplayer.getWebPPicUrl(petBean.getIcon()));
                }
            });

            mHonorView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Casts the context to PetstarActivity and passes an empty title; the like
                    // page URL is built from the icon, name and like count.
                    PublicWebViewActivity.launch((PetstarActivity) mIconView.getContext(), WebUrlConfig
                                    .getLikeUrl(petBean.getIcon(),
                                            petBean.name,
                                            String.valueOf(detailBean.likeNum)),
                            "");
                }
            });
            // Shows the like count on the honor view; this is redrawn on every bind.
            mHonorView.setHonor(detailBean.likeNum);
        }
    }

    /**
     * @return true 显示品种
     * false 显示到家天数（去世则计到去世那天）
     */
    private boolean showBreed() {
        // For example, another user's pet always shows its breed. The owner sees the breed only
        // when neither home time nor death time is set, and sees a day count in every other case.
        return !mIsMe || ((mDetailBean != null && mDetailBean.pet.goHomeTime == 0 && mDetailBean.pet.dieTime == 0));
    }
}
