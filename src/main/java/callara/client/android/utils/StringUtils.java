package callara.client.android.utils;

/**
 * Small text helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /** Null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Null, "" or only whitespace. */
    public static boolean isEmptyOrBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /** The text with its line breaks taken out (null stays null). */
    public static String filterNewline(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\r\\n]", "");
    }

    /** The text with runs of blank lines folded to one line break and its ends trimmed. */
    public static String filterSpace(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("(\\r?\\n\\s*){2,}", "\n").trim();
    }
}
