package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The likes badge of a pet's header: shows how many likes the pet's shares have got.
 */
public class HonorView extends TextView {

    public HonorView(Context context) {
        super(context);
    }

    public HonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHonor(long likeNum) {
        setText(String.valueOf(likeNum));
    }
}
