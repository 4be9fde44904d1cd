/*
 * Groups a list of posters by creation date and decorates a RecyclerView timeline with date
 * labels. Poster lists enter through the set, add and remove methods, and each change rebuilds two
 * index lists: one for posters that start a new day and one for those that start a new non-current
 * year. getItemOffsets reads those lists to open a gap above each record item, and onDraw paints
 * the day, month or year text into that gap. Adapter positions are turned into poster indexes by
 * subtracting getOffset, which subclasses supply.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import callara.client.android.library.bean.Poster;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class RecordDateDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds its own copy of the posters, so later changes to the caller's list are not seen until
     * a setter is called again.
     */
    private List<Poster> mRecordBeanList;

    /**
     * Shared by both draw methods, which set size and color before each use.
     */
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private List<Integer> mDayPositionList = new ArrayList<>();
    private List<Integer> mYearPositionList = new ArrayList<>();

    private Rect mTextRect = new Rect();

    public void setPosters(List<? extends Poster> recordBeanList) {
        mRecordBeanList = new ArrayList<>(recordBeanList);
        filterPosition(mRecordBeanList, mDayPositionList, mYearPositionList);
    }

    public void addPosters(List<? extends Poster> recordBeanList) {
        if (mRecordBeanList == null) {
            mRecordBeanList = new ArrayList<>(recordBeanList);
        } else {
            mRecordBeanList.addAll(recordBeanList);
        }
        filterPosition(mRecordBeanList, mDayPositionList, mYearPositionList);
    }

    public void addPoster(Poster recordBeanList) {
        if (mRecordBeanList == null) {
            mRecordBeanList = new ArrayList<>();
        }
        // Inserts at index 1 when the list is not empty, so the new poster goes right after the first existing one.
        mRecordBeanList.add(Math.min(1, mRecordBeanList.size()), recordBeanList);
        filterPosition(mRecordBeanList, mDayPositionList, mYearPositionList);
    }

    public void removePoster(Poster recordBean) {
        for (Iterator<Poster> iterator = mRecordBeanList.iterator(); iterator.hasNext(); ) {
            Poster poster = iterator.next();
            if (poster.getId() == recordBean.getId()) {
                iterator.remove();
                break;
            }
        }
        filterPosition(mRecordBeanList, mDayPositionList, mYearPositionList);
    }


    /**
     * Marks the indexes where a new day starts, comparing each poster with the one before it, so
     * posters of one day are expected to sit next to each other. For example, times on 2 Mar, 2
     * Mar and 28 Feb give day indexes [0, 2].
     */
    private void filterPosition(List<Poster> recordBeanList, List<Integer> dayPositionList, List<Integer> yearPositionList) {
        // Starts at zero, so the first poster is compared with time zero rather than with another
        // poster.
        long now = 0;
        dayPositionList.clear();
        yearPositionList.clear();
        for (int i = 0; i < recordBeanList.size(); i++) {
            Poster recordBean = recordBeanList.get(i);
            if (!DateUtils.isSameDay(now, recordBean.getCreateTime())) {
                dayPositionList.add(i);

                // A year label is added only on a day change whose year differs from the previous
                // poster and is not the current year.
                if (!DateUtils.isSameYear(now, recordBean.getCreateTime())
                        && !DateUtils.isSameYear(recordBean.getCreateTime(), System.currentTimeMillis())) {
                    yearPositionList.add(i);
                }
            }
            now = recordBean.getCreateTime();
        }
    }

    private boolean isYearPosition(int position) {
        return mYearPositionList.contains(position);
    }

    private boolean isDayPosition(int position) {
        return mDayPositionList.contains(position);
    }

    private boolean isRecordView(View view) {
        return view.getId() == R.id.record_item;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isRecordView(view)) {
            // Subtracts getOffset so that items placed before the posters do not shift the index
            // used in the lists.
            int position = getRecordPosition(parent.getLayoutManager().getPosition(view));
            // The first poster gets no extra gap, and onDraw skips the year label for it as well.
            if (position != 0) {
                if (isYearPosition(position)) {
                    // Leaves room for the year text, which drawYear draws 30dp above the item top,
                    // plus the day text.
                    outRect.top = ScreenUtils.dp2px(view.getContext(), 78);
                } else if (isDayPosition(position)) {
                    outRect.top = ScreenUtils.dp2px(view.getContext(), 30);
                } else {
                    outRect.top = ScreenUtils.dp2px(view.getContext(), 10);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing in onDraw puts the labels under the child views, so they need to sit in the gaps
        // opened by getItemOffsets.
        super.onDraw(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (isRecordView(view)) {
                int position = getRecordPosition(parent.getLayoutManager().getPosition(view));
                if (isYearPosition(position) && position != 0) {
                    drawYear(c, view, mRecordBeanList.get(position).getCreateTime());
                }
                if (isDayPosition(position)) {
                    drawDate(c, view, mRecordBeanList.get(position).getCreateTime());
                }
            }
        }
    }

    /**
     * Turns an adapter position into a poster index; for example, with an offset of 1, adapter
     * position 3 maps to poster index 2.
     */
    private int getRecordPosition(int position) {
        return position - getOffset();
    }

    public abstract int getOffset();

    /**
     * Indexed by month minus one, so the first entry is used for month 1.
     */
    public final static int[] MONTH_RES = {
            R.string.month_1,
            R.string.month_2,
            R.string.month_3,
            R.string.month_4,
            R.string.month_5,
            R.string.month_6,
            R.string.month_7,
            R.string.month_8,
            R.string.month_9,
            R.string.month_10,
            R.string.month_11,
            R.string.month_12,
    };

    private void drawDate(Canvas c, View child, long timeMills) {
        boolean isToday = DateUtils.isSameDay(timeMills, System.currentTimeMillis());
        Context context = child.getContext();

        mTextPaint.setColor(0xFF999999);

        String dayText;
        // Today shows a single string at a smaller size and no month line.
        if (isToday) {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 16));
            dayText = PetStringUtil.getString(R.string.pet_text_624);
        } else {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 22));
            int day = TimeUtils.getDay(timeMills);
            // Pads single-digit days, so day 7 is drawn as "07".
            dayText = (day < 10 ? "0" : "") + day;
        }
        mTextPaint.getTextBounds(dayText, 0, dayText.length(), mTextRect);
        // Uses the text height as the baseline, so the glyphs start at the child's top edge.
        int dayBottom = child.getTop() + mTextRect.height();
        c.drawText(dayText, ScreenUtils.dp2px(context, 12), dayBottom, mTextPaint);

        if (!isToday) {
            // Subtracting one turns the month value into an index into MONTH_RES.
            int month = TimeUtils.getMonth(timeMills) - 1;
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 9));
            mTextPaint.setColor(0xFFCCCCCC);
            String monthText = context.getString(MONTH_RES[month]);
            mTextPaint.getTextBounds(monthText, 0, monthText.length(), mTextRect);
            // Sets the month baseline below the day text, with 8dp between the two.
            int monthBottom = dayBottom + mTextRect.height() + ScreenUtils.dp2px(context, 8);
            c.drawText(monthText, ScreenUtils.dp2px(context, 12), monthBottom, mTextPaint);
        }
    }

    private void drawYear(Canvas c, View child, long timeMills) {
        Date date = new Date();
        date.setTime(timeMills);
        mTextPaint.setTextSize(ScreenUtils.dp2px(child.getContext(), 16));
        mTextPaint.setColor(0xFFCCCCCC);
        // Places the baseline 30dp above the item, inside the 78dp gap kept for year positions.
        c.drawText(String.valueOf(DateUtils.getYear(date)), ScreenUtils.dp2px(child.getContext(), 12), child.getTop() - ScreenUtils.dp2px(child.getContext(), 30), mTextPaint);
    }
}
