package callara.client.android.uilibrary.utils;

/**
 * Text length as the input bars count it: with isWideAsTwo a non-ASCII character counts 2.
 */
public class EditTextUtil {

    private EditTextUtil() {
    }

    public static float calculateLength(CharSequence text, boolean isWideAsTwo) {
        if (text == null) {
            return 0;
        }
        float length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += isWideAsTwo && text.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }
}
