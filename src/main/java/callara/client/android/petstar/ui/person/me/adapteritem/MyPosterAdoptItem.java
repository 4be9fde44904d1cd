/*
 * Binds one adoption post from a PosterBean into a list row: its text, a thumbnail from the first
 * image with an image-count badge and a video flag, and a date label. onBindViews finds the child
 * views once, and onUpdateViews refills them on every bind, so each view it can change is reset
 * before the cases that set it. Subclasses supply getNeedShowDateIds, the ids of posts that show a
 * date; other rows get empty date text. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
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

public abstract class MyPosterAdoptItem extends AdapterItem<PosterBean> {
    private TextView mContent;
    private View mDateIcon;
    private TextView mDateText;
    private FrescoImageView mImage;
    private TextView mImgCountText;
    public ImageView mVideoFlag;
    
    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_adopt;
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
        AdoptDetailBean adoptDetailBean = model.getAdoptDetailBean();
        // When the poster carries no adoption detail, none of the views are updated.
        if(adoptDetailBean != null) {
            mContent.setText(adoptDetailBean.content);
            // Hidden first so a reused row never keeps an old count; it is shown again only for
            // more than one image, e.g. three URLs give the text 3 while a single URL leaves it
            // hidden.
            mImgCountText.setVisibility(View.GONE);
            if(adoptDetailBean.hasImage()) {
                // Only the first URL is displayed, after ImageDisplayer.getWebP320PicUrl and
                // UriUtils.parseUri; get(0) needs hasImage to be true only when imageUrls has at
                // least one element.
                mImage.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(adoptDetailBean.imageUrls.get(0))));
                if(adoptDetailBean.imageUrls.size() > 1) {
                    mImgCountText.setVisibility(View.VISIBLE);
                    mImgCountText.setText(String.valueOf(adoptDetailBean.imageUrls.size()));
                }
                if(adoptDetailBean.isVideo()){
                    mVideoFlag.setVisibility(View.VISIBLE);
                }else{
                    mVideoFlag.setVisibility(View.GONE);
                }
            } else {
                // Without images the thumbnail is cleared and the video flag hidden; the Uri cast
                // selects the setImageURI overload that takes a Uri.
                mImage.setImageURI((Uri) null);
                mVideoFlag.setVisibility(View.GONE);
            }
            // The icon is reset to corners_point_gray on every bind because only the same-day
            // branch below swaps it, and a reused row would otherwise keep that swap.
            mDateIcon.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
            // The null and empty checks keep contains from running on a missing list; each check
            // calls getNeedShowDateIds again.
            if(getNeedShowDateIds() != null && !getNeedShowDateIds().isEmpty() && getNeedShowDateIds().contains(adoptDetailBean.id)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(adoptDetailBean.createTime);
                // Branch order sets priority: a row flagged to display the year uses the year form
                // even for a post from today, and the same-day, previous-day and month-day forms
                // follow.
                if(model.isDisplayYear()) {
                    // Calendar.MONTH counts from zero, hence the +1; month and day are not
                    // zero-padded, and the year sits on its own line above them.
                    mDateText.setText(calendar.get(Calendar.YEAR) + "\n" 
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH));
                    mDateText.setTextColor(0xff464646);
                } else if(DateUtils.isSameDay(DateUtils.now().getTime(), adoptDetailBean.createTime)) {
                    // Same-day posts use the pet_text_624 string with their own text color and the
                    // corners_point_gray_blue icon.
                    mDateText.setText(PetStringUtil.getString(R.string.pet_text_624));
                    mDateText.setTextColor(0xff507daf);
                    mDateIcon.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
                } else if(DateUtils.isYesToday(adoptDetailBean.createTime)) {
                    mDateText.setText(PetStringUtil.getString(R.string.yesterday));
                    mDateText.setTextColor(0xff464646);
                } else {
                    mDateText.setText((calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH));
                    mDateText.setTextColor(0xff464646);
                }
            } else {
                // Posts whose id is not in the list get empty date text, while the date icon keeps
                // its default drawable.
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
     * Subclass hook returning the post ids that get a date label; null or an empty list leaves
     * every date text empty.
     */
    public abstract List<Long> getNeedShowDateIds();
}
