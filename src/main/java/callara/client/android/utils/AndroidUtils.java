package callara.client.android.utils;

/**
 * Small checks on characters.
 */
public class AndroidUtils {

    /** Whether the character is a Chinese (CJK) character. */
    public static boolean isChinese(char c) {
        // The result is true for characters in five blocks: basic CJK ideographs, Extension A,
        // compatibility ideographs, CJK symbols and punctuation, and halfwidth/fullwidth forms.
        // Fullwidth Latin letters and the ideographic comma therefore count as Chinese.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
