package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's round waiting indicator (a plain indeterminate ProgressBar).
 */
public class PetstarProgressBar extends ProgressBar {

    public PetstarProgressBar(Context context) {
        super(context);
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
