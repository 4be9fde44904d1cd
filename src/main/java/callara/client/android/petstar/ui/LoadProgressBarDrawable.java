package callara.client.android.petstar.ui;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * The thin bar drawn along the bottom of an image while it loads, in the colour the caller sets.
 */
public class LoadProgressBarDrawable extends ProgressBarDrawable {
}
