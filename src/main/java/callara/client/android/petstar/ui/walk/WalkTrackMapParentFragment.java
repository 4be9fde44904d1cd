/*
 * Abstract base for the walk-track map fragment; its factory always returns a
 * WalkTrackAMapFragment carrying the launch-to-finish flag under "is_to_finish".
 */
package callara.client.android.petstar.ui.walk;

import android.content.Context;
import android.os.Bundle;

import callara.client.android.petstar.PetstarFragment;

public abstract class WalkTrackMapParentFragment extends PetstarFragment {
    public static WalkTrackMapParentFragment newInstance(Context context, boolean isLaunchToFinish) {
        WalkTrackMapParentFragment parentFragment = new WalkTrackAMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_to_finish", isLaunchToFinish);
        parentFragment.setArguments(bundle);

        return parentFragment;
    }

    public abstract void setPolyline();
}
