package callara.client.android.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks for forms.
 */
public class ValidationUtils {

    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");
    /** 6 to 20 characters, no whitespace. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    private ValidationUtils() {
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * True for null, an empty string, only whitespace, or the text "null".
     */
    public static boolean isEmptyOrNull(String value) {
        return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value).matches();
    }

    public static boolean isPassword(String value) {
        return value != null && PASSWORD.matcher(value).matches();
    }

    /**
     * True when the length of value is between min and max, both included.
     */
    public static boolean length(String value, int min, int max) {
        int length = value == null ? 0 : value.length();
        return length >= min && length <= max;
    }

    /**
     * Eleven digits starting with 13 to 19.
     */
    public static boolean isChinaMobileNumberValidation(String value) {
        return value != null && CHINA_MOBILE.matcher(value).matches();
    }
}
