package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view layouts use for fixed labels and menu rows; a stand-in that behaves as a TextView. */
public class FixedTextView extends TextView {

    public FixedTextView(Context context) {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
