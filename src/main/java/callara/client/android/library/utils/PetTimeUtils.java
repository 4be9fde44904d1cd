package callara.client.android.library.utils;

import callara.client.android.petstar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them: relative post times, video lengths and ages.
 */
public class PetTimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private PetTimeUtils() {
    }

    /**
     * A post, reply or location time: "Just now", "5 min ago", "3 h ago" (today), "Yesterday 08:30",
     * "03-14 08:30" (this year), else "2015-03-14".
     */
    public static String timeFormat(long timeMills) {
        return format(timeMills, true);
    }

    /** A share's time: as timeFormat, but days before yesterday without the clock time. */
    public static String timeFormatForShare(long timeMills) {
        return format(timeMills, false);
    }

    private static String format(long timeMills, boolean withClock) {
        long now = System.currentTimeMillis();
        long diff = now - timeMills;
        Calendar today = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMills);
        if (diff >= 0 && diff < MINUTE) {
            return PetStringUtil.getString(R.string.lib_time_just_now);
        }
        if (diff >= 0 && diff < HOUR) {
            return PetStringUtil.getString(R.string.lib_time_minutes_ago, (int) (diff / MINUTE));
        }
        boolean sameYear = today.get(Calendar.YEAR) == time.get(Calendar.YEAR);
        int dayOfYear = time.get(Calendar.DAY_OF_YEAR);
        if (diff >= 0 && sameYear && today.get(Calendar.DAY_OF_YEAR) == dayOfYear) {
            return PetStringUtil.getString(R.string.lib_time_hours_ago, (int) (diff / HOUR));
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == dayOfYear) {
            return PetStringUtil.getString(R.string.lib_time_yesterday, pattern("HH:mm", timeMills));
        }
        if (sameYear) {
            return pattern(withClock ? "MM-dd HH:mm" : "MM-dd", timeMills);
        }
        return pattern("yyyy-MM-dd", timeMills);
    }

    private static String pattern(String pattern, long timeMills) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMills));
    }

    /** A video length in seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String getPlayTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** Full years from the birthday to today; 0 when no birthday is set. */
    public static int getUserAge(long birthday) {
        if (birthday <= 0) {
            return 0;
        }
        int[] age = yearsMonthsDays(birthday);
        return age[0];
    }

    /** A pet's age from its birthday: "2 yr 3 mo", "2 yr", "5 mo" or "12 days"; "" when unset. */
    public static String getPetAge(long birthday) {
        if (birthday <= 0 || birthday > System.currentTimeMillis()) {
            return "";
        }
        int[] age = yearsMonthsDays(birthday);
        if (age[0] > 0 && age[1] > 0) {
            return PetStringUtil.getString(R.string.lib_age_years_months, age[0], age[1]);
        }
        if (age[0] > 0) {
            return PetStringUtil.getString(R.string.lib_age_years, age[0]);
        }
        if (age[1] > 0) {
            return PetStringUtil.getString(R.string.lib_age_months, age[1]);
        }
        return PetStringUtil.getString(R.string.lib_age_days, age[2]);
    }

    /** Whole years, months and days from the birthday to now. */
    private static int[] yearsMonthsDays(long birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 0) {
            months = 0;
        }
        Calendar anniversary = (Calendar) birth.clone();
        anniversary.add(Calendar.MONTH, months);
        int days = (int) Math.max(0, (now.getTimeInMillis() - anniversary.getTimeInMillis()) / (24 * HOUR));
        return new int[]{months / 12, months % 12, days};
    }
}
