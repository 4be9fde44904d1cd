package callara.client.android.petstar.module;

import callara.client.android.petstar.PetstarActivity;

/** A part of a screen's behaviour that the screen registers and the module serves. */
public abstract class PetstarModule {

    protected final PetstarActivity mActivity;

    public PetstarModule(PetstarActivity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
    }
}
