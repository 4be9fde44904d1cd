/*
 * Binds a text-only moment post from a PosterBean into a list row, filling its content and a date
 * label whose form depends on how recent the post is. onBindViews finds the three views once;
 * onUpdateViews refills them per bind and asks the subclass, through getNeedShowDateIds, whether
 * this post's date is shown. Clicks and long clicks are ignored.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.DateUtils;

import java.util.Calendar;
import java.util.List;

public abstract class MyPosterMomentItem extends AdapterItem<PosterBean> {
    private TextView mContent;
    private View mDateIcon;
    private TextView mDateText;
    
    @Override
    public int getLayoutResId() {
        return R.layout.my_poster_list_item_moment;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mContent = (TextView) rootView.findViewById(R.id.content);
        mDateText = (TextView) rootView.findViewById(R.id.date_text);
        mDateIcon = rootView.findViewById(R.id.date_icon);
    }

    @Override
    public void onUpdateViews(PosterBean model, int position) {
        super.onUpdateViews(model, position);
        MomentPostBean momentPostBean = model.getMomentPostBean();
        // Nothing changes when the poster carries no moment post.
        if(momentPostBean != null) {
            mContent.setText(momentPostBean.content);
            // Each bind restores corners_point_gray first, because the same-day branch alone swaps
            // it for corners_point_gray_blue.
            mDateIcon.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
            // Only ids listed by the subclass get a date; a null or empty list leaves the date
            // text blank.
            if(getNeedShowDateIds() != null && !getNeedShowDateIds().isEmpty() && getNeedShowDateIds().contains(momentPostBean.id)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(momentPostBean.createTime);
                // The year flag on the model takes priority over the relative same-day and
                // previous-day labels.
                if(model.isDisplayYear()) {
                    // One is added to the zero-based Calendar month; neither month nor day is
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
                    mDateText.setText(PetStringUtil.getString(R.string.yesterday));
                    mDateText.setTextColor(0xff464646);
                } else {
                    // Older posts show only month-day in the default text color.
                    mDateText.setText((calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DAY_OF_MONTH));
                    mDateText.setTextColor(0xff464646);
                }
            } else {
                // Cleared so the row never shows a date from the post it last held.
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
     * Subclass hook listing the moment ids that get a date; may return null.
     */
    public abstract List<Long> getNeedShowDateIds();
}
