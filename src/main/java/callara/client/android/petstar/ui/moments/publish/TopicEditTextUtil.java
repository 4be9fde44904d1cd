/*
 * Static helpers that measure post text and cut it to a maximum length, with the per-character
 * measure delegated to EditTextUtil.calculateLength.
 */
package callara.client.android.petstar.ui.moments.publish;

import android.text.Editable;
import android.text.TextWatcher;

import callara.client.android.uilibrary.utils.EditTextUtil;

/**
 * Length rules of the post text: a wide (non-ASCII) character counts 2, others 1.
 */
public class TopicEditTextUtil {

    private TopicEditTextUtil() {
    }

    public static float calculateLength(String text, boolean isWideAsTwo) {
        return EditTextUtil.calculateLength(text, isWideAsTwo);
    }

    /** The head of the text that fits in maxLength (counted as calculateLength does). */
    public static String limitString(String text, int maxLength, boolean isWideAsTwo) {
        // A null text gives an empty string, not an exception.
        if (text == null) {
            return "";
        }
        float length = 0;
        // Lengths are added one character at a time. If wide characters count 2, maxLength 5 with
        // "ab中文c" reaches 6 at "文" and returns "ab中".
        for (int i = 0; i < text.length(); i++) {
            length += EditTextUtil.calculateLength(String.valueOf(text.charAt(i)), isWideAsTwo);
            if (length > maxLength) {
                // When the cut would split a surrogate pair, its high half is dropped too.
                return text.substring(0, i > 0 && Character.isHighSurrogate(text.charAt(i - 1)) ? i - 1 : i);
            }
        }
        return text;
    }

    /** Cuts what is typed beyond maxLength. */
    public static void autoLimitLength(final TopicEditText editText, final int maxLength) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (calculateLength(text, true) > maxLength) {
                    String limited = limitString(text, maxLength, true);
                    // Deleting the tail runs this watcher again, but the text then fits, so the
                    // second pass does nothing.
                    s.delete(limited.length(), s.length());
                }
            }
        });
    }
}
