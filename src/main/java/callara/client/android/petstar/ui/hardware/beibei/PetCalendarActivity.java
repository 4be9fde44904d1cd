/*
 * Lets the user pick a day no later than today, starting on the day passed in as "time", and
 * returns the start of the picked day in milliseconds as the "time" extra with result code 1.
 * launchForTrack starts it for a result, and onSafeCreate sets up the back button and the
 * calendar.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.Calendar;

/**
 * The plainest calendar to pick the day of a tracker route; answers result 1 with "time".
 */
public class PetCalendarActivity extends PetstarActivity {

    public static void launchForTrack(Activity activity, long petId, long selectTime, int requestCode) {
        // With a null activity nothing is started and no result will come.
        if (activity != null) {
            Intent intent = new Intent(activity, PetCalendarActivity.class);
            intent.putExtra("petId", petId);
            intent.putExtra("time", selectTime);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_calendar);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_calendar_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        CalendarView calendarView = (CalendarView) findViewById(R.id.calendar);
        // Days after now can't be picked.
        calendarView.setMaxDate(System.currentTimeMillis());
        long time = getIntent().getLongExtra("time", 0);
        // A missing extra reads as 0, so the calendar keeps its own default date.
        if (time > 0) {
            calendarView.setDate(time);
        }
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // clear() zeroes the hour, minute, second and millisecond, so the result is the
                // picked day's start in the default time zone; CalendarView's 0-based month fits
                // Calendar.set as it is.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                // The result code is 1, not RESULT_OK, so callers must check for 1.
                setResult(1, new Intent().putExtra("time", calendar.getTimeInMillis()));
                finish();
            }
        });
    }
}
