/*
 * Keeps the device's last coordinates and last located region as Gson JSON in a private
 * SharedPreferences file, through a lazily built singleton. Saving a ClientLocation also rewrites
 * the bare coordinates, so getLastClientLatLng follows whichever save came last. Both getters
 * return null before anything was saved, because Gson turns a null string into null.
 */
package callara.client.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;

/** The last position the device reported, kept across launches. */
public class ClientLocationStore {

    private static final String PREFERENCES = "client_location";

    private final Gson mGson = new Gson();

    public static ClientLocationStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }

    private ClientLocationStore() {
    }

    /**
     * Looked up on each call; BaseApplication.app must already be set.
     */
    private SharedPreferences preferences() {
        return BaseApplication.app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public ClientLatLng getLastClientLatLng() {
        return mGson.fromJson(preferences().getString("latlng", null), ClientLatLng.class);
    }

    public ClientLocation getLastClientLocation() {
        return mGson.fromJson(preferences().getString("location", null), ClientLocation.class);
    }

    public void saveLastClientLatLng(ClientLatLng latLng) {
        // Copies into a plain ClientLatLng so that a ClientLocation passed in stores only latitude
        // and longitude, not its region fields.
        preferences().edit().putString("latlng", mGson.toJson(new ClientLatLng(latLng.latitude, latLng.longitude))).apply();
    }

    public void saveLastClientLocation(ClientLocation location) {
        // Coordinates are written first, so both keys describe the same point; apply writes to
        // disk asynchronously.
        saveLastClientLatLng(location);
        preferences().edit().putString("location", mGson.toJson(location)).apply();
    }
}
