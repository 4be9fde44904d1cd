/*
 * Shows a user's level as text: setLevel writes "Lv." followed by the number, so 12 becomes
 * "Lv.12" and -1 becomes "Lv.-1".
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A user's level as a small "Lv.N" label.
 */
public class LevelView extends TextView {

    public LevelView(Context context) {
        super(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setText("Lv." + level);
    }
}
