package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view for names and labels in lists; a stand-in that behaves as a TextView. */
public class PetstarTextView extends TextView {

    public PetstarTextView(Context context) {
        super(context);
    }

    public PetstarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
