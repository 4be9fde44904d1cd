package callara.client.android.utils;

/**
 * Checks on phone numbers outside mainland China.
 */
public class PhoneNumberUtils {

    /** A number of 5 to 15 digits, as numbers outside mainland China are. */
    public static boolean isOverseasMobileNumberValidation(String phone) {
        return phone != null && phone.matches("\\d{5,15}");
    }
}
