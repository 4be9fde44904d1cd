package callara.client.android.petstar.module;

import android.view.View;

import callara.client.android.petstar.PetstarActivity;

/** Small helpers on the screen's own views. */
public class UIModule extends PetstarModule {

    public UIModule(PetstarActivity activity) {
        super(activity);
    }

    /** Sets the click listener of the screen's view with this id; no view, nothing set. */
    public void setViewInertOnClickListener(int viewId, View.OnClickListener listener) {
        View view = mActivity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
