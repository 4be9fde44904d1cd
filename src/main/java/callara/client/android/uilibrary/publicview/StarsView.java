package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of five stars, the given number of them filled (the walking index).
 */
public class StarsView extends TextView {

    public StarsView(Context context) {
        super(context);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStars(int stars) {
        int filled = Math.max(0, Math.min(5, stars));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(i < filled ? '\u2605' : '\u2606');
        }
        setText(text.toString());
    }
}
