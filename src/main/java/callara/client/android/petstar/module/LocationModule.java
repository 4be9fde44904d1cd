package callara.client.android.petstar.module;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import callara.client.android.exception.ClientException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/**
 * The device's position from Android's location service, handed to the screen's
 * onGetClientLocation hooks and kept as the last known position.
 */
public class LocationModule extends PetstarModule {

    /** The hooks a screen overrides to hear of the position. */
    public interface Callback {
        void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache);

        void onGetClientLocation(ClientLocation clientLocation, boolean isCache);

        void onGetClientLocationError(ClientException e);

        void onCheckGpsDisEnable();
    }

    private final Callback mCallback;

    public LocationModule(PetstarActivity activity) {
        this(activity, activity);
    }

    public LocationModule(PetstarActivity activity, Callback callback) {
        super(activity);
        mCallback = callback;
    }

    /**
     * @param onlyLatLng the position alone (onGetClientLocation(ClientLatLng)), else with its place
     *                   (onGetClientLocation(ClientLocation))
     * @param useCache   first hand on the last known position, marked as cached
     * @param silent     no error callback when no position can be had
     */
    public void getClientLocation(boolean onlyLatLng, boolean useCache, boolean silent) {
        getClientLocation(onlyLatLng, useCache, silent, false);
    }

    /**
     * @param checkGps tell the screen (onCheckGpsDisEnable) when GPS is off
     */
    public void getClientLocation(boolean onlyLatLng, boolean useCache, boolean silent, boolean checkGps) {
        if (useCache) {
            ClientLocation cached = ClientLocationStore.getInstance().getLastClientLocation();
            if (cached != null) {
                deliver(onlyLatLng, cached, true);
            }
        }
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (checkGps && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mCallback.onCheckGpsDisEnable();
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            if (!silent) {
                mCallback.onGetClientLocationError(new ClientException(PetStringUtil.getString(R.string.location_fail)));
            }
            return;
        }
        ClientLocation location = new ClientLocation();
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        ClientLocationStore.getInstance().saveLastClientLocation(location);
        deliver(onlyLatLng, location, false);
    }

    private void deliver(boolean onlyLatLng, ClientLocation location, boolean isCache) {
        if (onlyLatLng) {
            mCallback.onGetClientLocation(new ClientLatLng(location.latitude, location.longitude), isCache);
        } else {
            mCallback.onGetClientLocation(location, isCache);
        }
    }
}
