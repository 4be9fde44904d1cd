package callara.client.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar parts of a time in milliseconds (local time zone; months run 1 to 12) and back.
 */
public class TimeUtils {

    private static final long DAY_MILLS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    private static Calendar calendar(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        return calendar;
    }

    public static int getYear(long timeMills) {
        return calendar(timeMills).get(Calendar.YEAR);
    }

    /** The month, 1 for January. */
    public static int getMonth(long timeMills) {
        return calendar(timeMills).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long timeMills) {
        return calendar(timeMills).get(Calendar.DAY_OF_MONTH);
    }

    /** The start (00:00:00.000) of the day the time falls on. */
    public static long getDayMills(long timeMills) {
        Calendar calendar = calendar(timeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The start of the given day; month runs 1 to 12. */
    public static long getMillsFromDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /** The number of calendar days from the day of start to the day of end (0 on the same day). */
    public static long getIntervalDay(long start, long end) {
        return Math.round((getDayMills(end) - getDayMills(start)) / (double) DAY_MILLS);
    }

    /** The time written with a SimpleDateFormat pattern, e.g. "yyyy.MM.dd". */
    public static String timeFormat(String pattern, long timeMills) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMills));
    }
}
