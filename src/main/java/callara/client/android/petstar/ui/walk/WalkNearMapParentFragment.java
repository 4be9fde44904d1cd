package callara.client.android.petstar.ui.walk;

import android.content.Context;

import callara.client.android.library.location.ClientLatLng;
import callara.client.android.petstar.PetstarFragment;

/**
 * Base of the map of walkers nearby; the walk screen hands it each new fix of the user.
 */
public abstract class WalkNearMapParentFragment extends PetstarFragment {

    /** The AMap map; the context is there for a provider choice by place. */
    public static WalkNearMapParentFragment newInstance(Context context) {
        return WalkNearAMapFragment.newInstance();
    }

    public abstract void addUserLocationMarket(ClientLatLng clientLatLng);
}
