package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable.Orientation;

/**
 * The round backdrop behind a pet's photo on its card: a circle shaded from a warm yellow to a
 * light one.
 */
public class GradientDrawable extends android.graphics.drawable.GradientDrawable {

    public GradientDrawable(Context context) {
        super(Orientation.TOP_BOTTOM, new int[]{0xfffbd858, 0xfffff3c4});
        setShape(OVAL);
    }
}
