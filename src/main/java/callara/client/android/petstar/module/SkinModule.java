package callara.client.android.petstar.module;

import android.view.View;

import callara.client.android.petstar.PetstarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen's skin. Tab pages set isNeedRecordChangeView while they make their views, then hand
 * the view to createSkinView, which records it as a skinned view. The app has one skin, the
 * default one the layouts and SkinManager already give, so a recorded view needs no re-colouring.
 */
public class SkinModule extends PetstarModule {

    /** Whether the views being made are recorded as skinned views. */
    public boolean isNeedRecordChangeView;

    private final List<WeakReference<View>> mSkinViews = new ArrayList<>();

    public SkinModule(PetstarActivity activity) {
        super(activity);
    }

    /** Records the view as skinned while isNeedRecordChangeView is set. */
    public void createSkinView(View view) {
        if (view != null && isNeedRecordChangeView) {
            mSkinViews.add(new WeakReference<>(view));
        }
    }

    @Override
    public void onDestroy() {
        mSkinViews.clear();
    }
}
