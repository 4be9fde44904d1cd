package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import callara.client.android.library.BaseApplication;

/**
 * The app's skin: the colours and drawables views take by name. The app has one skin, the
 * default one, whose resources are the app's own: a colour is the app's colour of that name (else
 * the default given), a drawable the app's drawable of that name (else none).
 */
public class SkinManager {

    public static SkinManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SkinManager INSTANCE = new SkinManager();
    }

    private SkinManager() {
    }

    /** The skin's colour of the name; the colour resource defaultColorRes when the skin has none. */
    public int getColor(String name, int defaultColorRes) {
        Context context = BaseApplication.app;
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return ContextCompat.getColor(context, id != 0 ? id : defaultColorRes);
    }

    /** The skin's drawable of the name, or null when the skin has none. */
    public Drawable getDrawableByName(String name) {
        Context context = BaseApplication.app;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }
}
