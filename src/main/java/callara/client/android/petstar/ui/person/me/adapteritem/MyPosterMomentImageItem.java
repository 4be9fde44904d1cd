/*
 * Binds one moment post that carries images from a PosterBean into a list row: text, first-image
 * thumbnail, an image-count badge, a video flag and a date label. Child views are found once in
 * onBindViews and refilled on every onUpdateViews, so each view a bind can change is reset before
 * the cases that set it. Which rows show a date is decided by the subclass through
 * getNeedShowDateIds. Clicks and long clicks are ignored.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Calendar;
import java.util.List;

public abstract class MyPosterMomentImageItem extends AdapterItem<PosterBean> {
    private TextView mContent;
    private View mDateIcon;
    private TextView mDateText;
    private FrescoImageView mImage;
    private TextView mImgCountText;
    public ImageView mVideoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment_image;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mContent = (TextView) rootView.findViewById(R.id.content);
        mDateText = (TextView) rootView.findViewById(R.id.date_text);
        mDateIcon = rootView.findViewById(R.id.date_icon);
        mImage = (FrescoImageView) rootView.findViewById(R.id.image);
        mImgCountText = (TextView) rootView.findViewById(R.id.img_count);
        mVideoFlag = (ImageView) rootView.findViewById(R.id.video_flag);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        MomentPostBean momentPostBean = model.getMomentPostBean();
        // If the poster has no moment post, none of the views are touched.
        if(momentPostBean != null) {
            mContent.setText(momentPostBean.content);
            // Reset before the image check so a reused row drops an old count; more than one image
            // shows the total, e.g. four images give the text 4.
            mImgCountText.setVisibility(View.GONE);
            if(momentPostBean.hasImage()) {

                // Each imageUrls element holds its address in an image field; only element 0 is
                // shown, which requires hasImage to be true only for a non-empty list.
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(momentPostBean.imageUrls.get(0).image)));
                if(momentPostBean.imageUrls.size() > 1) {
                    mImgCountText.setVisibility(View.VISIBLE);
                    mImgCountText.setText(String.valueOf(momentPostBean.imageUrls.size()));
                }
                // Visibility is set in both branches so a recycled row never keeps a flag from an
                // earlier video post.
                if(momentPostBean.isVideo()){
                    mVideoFlag.setVisibility(View.VISIBLE);
                }else{
                    mVideoFlag.setVisibility(View.GONE);
                }

            }else{
                // Uri.EMPTY clears the thumbnail for posts without images, and the video flag is
                // hidden as well.
                mImage.setImageURI(Uri.EMPTY);
                mVideoFlag.setVisibility(View.GONE);
            }
            // Default icon restored on each bind; only the same-day case replaces it with
            // corners_point_gray_blue.
            mDateIcon.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
            // A date is drawn only when the post id is in the subclass's list; a null or empty
            // list means no dates at all.
            if(getNeedShowDateIds() != null && !getNeedShowDateIds().isEmpty() && getNeedShowDateIds().contains(momentPostBean.id)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(momentPostBean.createTime);
                // Checked first, so the year form wins even over the same-day and previous-day
                // labels.
                if(model.isDisplayYear()) {
                    // Calendar months run from 0 to 11, so 1 is added; neither month nor day is
                    // zero-padded.
                    mDateText.setText(calendar.get(Calendar.YEAR) + "\n"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH));
                    mDateText.setTextColor(0xff464646);
                } else if(DateUtils.isSameDay(DateUtils.now().getTime(), momentPostBean.createTime)) {
                    mDateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    mDateText.setTextColor(0xff507daf);
                    mDateIcon.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
                } else if(DateUtils.isYesToday(momentPostBean.createTime)) {
                    // Posts from the day before use the yesterday string in the default text
                    // color.
                    mDateText.setText(PetStringUtil.getString(R.string.yesterday));
                    mDateText.setTextColor(0xff464646);
                } else {
                    mDateText.setText((calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH));
                    mDateText.setTextColor(0xff464646);
                }
            } else {
                // Cleared so a reused row does not show another post's date.
                mDateText.setText("");
            }
        }
    }

    @Override
    public void onClickItem(PosterBean data, int position) {
    }

    @Override
    public void onLongClickItem(PosterBean data, int position) {

    }

    /**
     * Returns the ids of moment posts that show a date label; null is allowed and hides all dates.
     */
    public abstract List<Long> getNeedShowDateIds();

}
