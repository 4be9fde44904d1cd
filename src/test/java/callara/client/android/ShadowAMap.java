package callara.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * AMap's renderer is native and never runs under Robolectric: the map never reports that it has
 * loaded, camera moves never end and no screenshot is taken. This keeps the listeners the screens
 * set, for the test to report the map loaded and where the camera rests; camera moves end at once
 * and a screenshot is a blank picture. Markers are still made by AMap and noted here.
 */
@Implements(AMap.class)
public class ShadowAMap {

    @RealObject
    private AMap mRealMap;
    public AMap.OnCameraChangeListener cameraListener;
    public AMap.OnMarkerClickListener markerListener;
    public AMap.OnMapLoadedListener loadedListener;
    public CameraPosition camera;
    public final List<Marker> markers = new ArrayList<>();
    public final List<LatLng> positions = new ArrayList<>();

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);
    }

    @Implementation
    protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerListener = listener;
    }

    @Implementation
    protected void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onFinish);
        }
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, long duration, AMap.CancelableCallback callback) {
        animateCamera(update, callback);
    }

    @Implementation
    protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onMapScreenShot(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(AMapReflector.class, mRealMap).addMarker(options);
        markers.add(marker);
        positions.add(options.getPosition());
        return marker;
    }

    /** The camera comes to rest here. */
    public void stopCamera(double lat, double lng) {
        camera = new CameraPosition(new LatLng(lat, lng), 15, 0, 0);
        cameraListener.onCameraChangeFinish(camera);
    }
}
