/*
 * Shows WEEKS pages of seven day cells, the last page being the week that holds now and each
 * earlier page one week before. The adapter builds a holder for each page it creates and keeps the
 * live ones in mHolders, so refreshSelect can repaint them all. When a page becomes the primary
 * one, the holder asks the DateListener through onViewInstantiate for that week's range, and the
 * listener answers through bindData. Tapping a day up to today that is not already selected
 * selects it, repaints, turns the pager and reports onDateSelect.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The date strip of the tracker's route: one page per week, the last one this week. Days with a
 * route are marked (activated), the chosen day is selected, and days after today can't be chosen.
 */
public class DateSwitchViewPager extends ViewPager {

    /**
     * Number of pages: this week and the 11 before it.
     */
    static final int WEEKS = 12;
    /**
     * A fixed 24-hour day, used to step by weeks and to turn time spans into week counts.
     */
    static final long DAY = 24L * 3600 * 1000;

    public interface DateListener {
        void onDateSelect(long timeMills);

        /** A week's page came into being: load its days with data. */
        void onViewInstantiate(SimpleCalendarPageHolder view, long startTimeMills, long endTimeMills);
    }

    private DateListener mListener;
    /**
     * A day start, compared for equality with the cells' tags, so any other moment selects no
     * cell; 0 at first.
     */
    private long mSelectTime;
    /**
     * Holders of the pages the pager holds now, repainted together when the selection changes.
     */
    private final List<SimpleCalendarPageHolder> mHolders = new ArrayList<>();
    /** The week shown: only its days with data are asked for, as the listener keeps one request. */
    private SimpleCalendarPageHolder mPrimary;

    public DateSwitchViewPager(Context context) {
        this(context, null);
    }

    public DateSwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new WeekAdapter());
        // Opens on the last page, the current week.
        setCurrentItem(WEEKS - 1, false);
    }

    public void setOnDateSelectListener(DateListener listener) {
        mListener = listener;
    }

    /** Marks this day (day-start ms) as chosen and turns to its week. */
    public void refreshSelect(long timeMills) {
        mSelectTime = timeMills;
        for (SimpleCalendarPageHolder holder : mHolders) {
            holder.refresh();
        }
        // Example: a day in last week gives a difference of 7*DAY, so weeksBack is 1 and the pager
        // turns to item 10.
        long weeksBack = (weekStart(System.currentTimeMillis()) - weekStart(timeMills)) / (7 * DAY);
        // A day after this week or more than 11 weeks back is still repainted, but the page
        // doesn't turn.
        if (weeksBack >= 0 && weeksBack < WEEKS) {
            setCurrentItem((int) (WEEKS - 1 - weeksBack), false);
        }
    }

    /** Loads the days with data of the week shown again (another pet was chosen). */
    public void reInit() {
        if (mPrimary != null) {
            mPrimary.load();
        }
    }

    /**
     * Goes to midnight of the time's day, then moves to the locale's first day of the week.
     * Example: with Monday first and a Sunday time, DAY_OF_WEEK 1 gives +1 day, which is later
     * than the time, so 7 days are taken off to reach the Monday before.
     */
    static long weekStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, calendar.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK));
        if (calendar.getTimeInMillis() > time) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar.getTimeInMillis();
    }

    /** One week's page: seven day cells. */
    public class SimpleCalendarPageHolder {
        final LinearLayout mView;
        final long mStart;
        private final List<Long> mDays = new ArrayList<>();
        private final List<TextView> mCells = new ArrayList<>();

        /**
         * start is a week start; each cell's day is reached by adding calendar days to it, so
         * every tag is a midnight.
         */
        SimpleCalendarPageHolder(Context context, long start) {
            mStart = start;
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.HORIZONTAL);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                calendar.setTimeInMillis(start);
                calendar.add(Calendar.DAY_OF_MONTH, i);
                final long day = calendar.getTimeInMillis();
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                cell.setTag(day);
                cell.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        // Future days and the day already selected ignore taps; today counts,
                        // since its start is not after now.
                        if (day <= System.currentTimeMillis() && day != mSelectTime) {
                            refreshSelect(day);
                            if (mListener != null) {
                                mListener.onDateSelect(day);
                            }
                        }
                    }
                });
                // Width 0 with weight 1 gives seven equal columns.
                mView.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                mCells.add(cell);
            }
        }

        void load() {
            if (mListener != null) {
                // The range ends 1 ms before the next week starts.
                mListener.onViewInstantiate(this, mStart, mStart + 7 * DAY - 1);
            }
        }

        /** The day starts (ms) with a route in this week. */
        public void bindData(List<Long> days) {
            mDays.clear();
            // Null clears the marks.
            if (days != null) {
                mDays.addAll(days);
            }
            refresh();
        }

        void refresh() {
            for (TextView cell : mCells) {
                long day = (Long) cell.getTag();
                cell.setActivated(mDays.contains(day));
                cell.setSelected(day == mSelectTime);
                // The selected day is white on blue; otherwise future days are light grey, days
                // with data blue and the rest dark grey.
                cell.setTextColor(day == mSelectTime ? Color.WHITE
                        : day > System.currentTimeMillis() ? Color.LTGRAY
                        : mDays.contains(day) ? Color.rgb(87, 136, 254) : Color.DKGRAY);
                cell.setBackgroundColor(day == mSelectTime ? Color.rgb(87, 136, 254) : Color.TRANSPARENT);
            }
        }
    }

    private class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return WEEKS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((SimpleCalendarPageHolder) object).mView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 11 gives this week's start, position 0 the start 11 weeks back. Snapping
            // start plus half a day back with weekStart still lands on the right week start if a
            // clock change shifts the subtraction by an hour.
            long start = weekStart(System.currentTimeMillis()) - (WEEKS - 1 - position) * 7 * DAY;
            SimpleCalendarPageHolder holder = new SimpleCalendarPageHolder(container.getContext(), weekStart(start + DAY / 2));
            container.addView(holder.mView);
            mHolders.add(holder);
            // The selection is painted at once; data marks come only when the page becomes
            // primary.
            holder.refresh();
            return holder;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Loads only when the primary page changes, since setPrimaryItem is called repeatedly
            // for the same page.
            if (object != mPrimary) {
                mPrimary = (SimpleCalendarPageHolder) object;
                mPrimary.load();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SimpleCalendarPageHolder holder = (SimpleCalendarPageHolder) object;
            container.removeView(holder.mView);
            mHolders.remove(holder);
            // Clearing mPrimary makes the next page set as primary load its data, and reInit does
            // nothing until then.
            if (holder == mPrimary) {
                mPrimary = null;
            }
        }
    }
}
