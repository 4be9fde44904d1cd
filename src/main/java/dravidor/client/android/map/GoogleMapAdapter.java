/*
 * Turns provider-neutral map calls into GoogleMap calls. Each method takes the coordinates or icon
 * out of its G* arguments, calls mMap, and wraps the result in a new G* object. Calls that fit the
 * camera to a list of points skip a null or empty list. Where Google has no direct counterpart,
 * the neutral options are rebuilt or ignored: dotted lines become a dash pattern, camera-change
 * events come from move and idle listeners that read the position back, views are drawn into a
 * bitmap here, and the label z-index and location type are ignored. The only state is the
 * GoogleMap passed to the constructor.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.List;

import dravidor.client.android.map.Polyline.GPolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.GCameraPosition;
import dravidor.client.android.map.circle.GCircle;
import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.marker.GMarker;
import dravidor.client.android.map.projection.GProjection;

/**
 * Draws on a Google map (play-services-maps) through the provider-neutral IMapAdapter.
 */
public class GoogleMapAdapter implements IMapAdapter<GMarker, GLatLng, GBitmapDescriptor, GProjection, GCircle, GCameraPosition, GPolyline> {

    /**
     * The animation length, in milliseconds, for the bounds overload of animateCamera, which is
     * the only overload here with no duration parameter.
     */
    private static final int ANIMATE_DURATION = 300;

    private final GoogleMap mMap;

    public GoogleMapAdapter(GoogleMap map) {
        mMap = map;
    }

    /**
     * Builds the smallest bounds that hold every point. Callers return early on an empty list,
     * because LatLngBounds.Builder.build throws when no point has been included.
     */
    private static LatLngBounds bounds(List<GLatLng> line) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GLatLng latLng : line) {
            builder.include(latLng.getLatLng());
        }
        return builder.build();
    }

    /**
     * Adapts the neutral callback to Google's by forwarding onFinish and onCancel one to one. A
     * null callback gives null.
     */
    private static GoogleMap.CancelableCallback wrap(final CancelableCallback callback) {
        if (callback == null) {
            return null;
        }
        return new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    @Override
    public void moveCamera(List<GLatLng> line, int paddingPixels) {
        // A null or empty line has no bounds, so the camera stays where it is.
        if (line == null || line.isEmpty()) {
            return;
        }
        // Jumps at once, so that all points are in view with paddingPixels kept free at each edge.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(line), paddingPixels));
    }

    @Override
    public void animateCamera(GLatLng latLng, int durtime, CancelableCallback callback) {
        // latLng must not be null, because its getLatLng is called directly.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()), durtime, wrap(callback));
    }

    @Override
    public void animateCamera(List<GLatLng> line, int paddingPixels, CancelableCallback callback) {
        // No animation starts on a null or empty line, so the callback is never called either.
        if (line == null || line.isEmpty()) {
            return;
        }
        // The fixed ANIMATE_DURATION is passed here, so a bounds animation takes 300 ms. The AMap
        // adapter uses AMap's default length instead.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds(line), paddingPixels), ANIMATE_DURATION, wrap(callback));
    }

    @Override
    public void animateCamera(GLatLng latLng) {
        // Animates with Google's default duration and no callback.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()));
    }

    @Override
    public GCameraPosition getCameraPosition() {
        CameraPosition position = mMap.getCameraPosition();
        // Each call builds a fresh GCameraPosition, and a null position stays null.
        return position == null ? null : new GCameraPosition(position);
    }

    @Override
    public GMarker addMarker(float anchorU, float anchorV, GBitmapDescriptor markerOptions, GLatLng latLng) {
        // The anchor is a fraction of the icon's size. For example, 0.5 and 1.0 put the bottom
        // centre of the icon on latLng.
        MarkerOptions options = new MarkerOptions().anchor(anchorU, anchorV).position(latLng.getLatLng());
        // With no usable descriptor, the marker keeps Google's default icon.
        if (markerOptions != null && markerOptions.getDescriptor() != null) {
            options.icon(markerOptions.getDescriptor());
        }
        Marker marker = mMap.addMarker(options);
        // A null marker is returned as null rather than wrapped.
        return marker == null ? null : new GMarker(marker);
    }

    @Override
    public void animateCameraAndzoomTo(GLatLng l, float zoom, int durtime, CancelableCallback callback) {
        // Moves to l and sets the zoom level in a single animation that lasts durtime.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l.getLatLng(), zoom), durtime, wrap(callback));
    }

    @Override
    public void animateCameraAndzoomTo(float zoom, CancelableCallback callback) {
        // Zooms to an absolute level and keeps the current centre.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), wrap(callback));
    }

    @Override
    public void animateCameraAndzoomTo(float zoom) {
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public GCircle addCircle(GLatLng latLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        // radius and the colour ints are passed to CircleOptions unchanged.
        Circle circle = mMap.addCircle(new CircleOptions().center(latLng.getLatLng()).radius(radius)
                .strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor));
        return circle == null ? null : new GCircle(circle);
    }

    @Override
    public GPolyline addPolyline(int strokeWidth, boolean isdottedLine, int strokeColor) {
        // Google has no dotted-line flag, so width and colour are set first and a pattern is added
        // only when isdottedLine is true.
        PolylineOptions options = new PolylineOptions().width(strokeWidth).color(strokeColor);
        if (isdottedLine) {
            // The dotted look repeats a dash twice the stroke width followed by a gap one width
            // long, both in pixels. For example, a stroke of 5 gives dashes of 10 and gaps of 5.
            options.pattern(Arrays.asList(new Dash(strokeWidth * 2), new Gap(strokeWidth)));
        }
        // The new line has no points yet. The polyline from the map goes straight into a
        // GPolyline.
        return new GPolyline(mMap.addPolyline(options));
    }

    @Override
    public GProjection getProjection() {
        // Builds a new GProjection around the projection the map returns at the time of this call.
        return new GProjection(mMap.getProjection());
    }

    @Override
    public GBitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public GBitmapDescriptor fromResource(int ResId) {
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromResource(ResId));
    }

    @Override
    public GBitmapDescriptor fromView(View view, int width, int height) {
        // The view is measured and laid out at exactly width by height, so that it has that size
        // even if it was never attached to a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // The view is drawn onto a new ARGB_8888 bitmap of the same size, and that bitmap becomes
        // the icon.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return new GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void clear() {
        // Removes the markers, circles and polylines added through this adapter, together with any
        // other overlays on the map.
        mMap.clear();
    }

    @Override
    public void setMapType(int mapType) {
        // mapType is passed to Google as it is, with no translation between providers.
        mMap.setMapType(mapType);
    }

    @Override
    public void getMapScreenShot(final OnMapScreenShotListener onMapScreenShotListener) {
        // Google's snapshot reports only a bitmap, so only the one-argument form of the listener
        // is called here and the status form is never used. The listener must not be null.
        mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                onMapScreenShotListener.onMapScreenShot(bitmap);
            }
        });
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        // Only Google maps has this toolbar, while the AMap adapter ignores the call.
        mMap.getUiSettings().setMapToolbarEnabled(enabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean enable) {
        // Turns all gestures on or off together. The single-gesture setters below each change one
        // gesture, so the later call wins for that gesture.
        mMap.getUiSettings().setAllGesturesEnabled(enable);
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        mMap.getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        mMap.getUiSettings().setCompassEnabled(enable);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        mMap.getUiSettings().setMyLocationButtonEnabled(enable);
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean enable) {
        // No permission check is made beforehand. Enabling the layer without the permission ends
        // in the catch below, and the method returns normally either way.
        try {
            mMap.setMyLocationEnabled(enable);
        } catch (SecurityException e) {
            // no location permission: the map shows no own position
        }
    }

    @Override
    public void setMapTextZIndex(int index) {
        // Google maps draws its labels itself.
    }

    @Override
    public void setMyLocationType(int type) {
        // Google maps has a single own-position style.
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        // A null listener clears both Google listeners that stand in for the neutral one.
        if (onCameraChangeListener == null) {
            mMap.setOnCameraMoveListener(null);
            mMap.setOnCameraIdleListener(null);
            return;
        }
        // Each move reads the position back through getCameraPosition, so onCameraChange gets a
        // GCameraPosition built at that moment.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                onCameraChangeListener.onCameraChange(getCameraPosition());
            }
        });
        // The idle event marks the end of a change. Google fires it once the camera stops, whether
        // it was moved by a gesture or by the camera calls above.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onCameraChangeListener.onCameraChangeFinish(getCameraPosition());
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        mMap.setOnMarkerClickListener(listener == null ? null : new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click wraps the marker in a new GMarker, and the listener's boolean result
                // goes back to Google unchanged.
                return listener.onMarkerClick(new GMarker(marker));
            }
        });
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        // A null listener clears Google's callback. Otherwise onMapLoaded is forwarded as it is.
        mMap.setOnMapLoadedCallback(listener == null ? null : new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                listener.onMapLoaded();
            }
        });
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        // The switches for scroll, zoom and tilt gestures each go to Google's UI settings on their
        // own.
        mMap.getUiSettings().setScrollGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        mMap.getUiSettings().setZoomGesturesEnabled(enable);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        mMap.getUiSettings().setTiltGesturesEnabled(enable);
    }

    @Override
    public GLatLng getLatLng(double latitude, double longitude) {
        // Builds a fresh point. No range check is made here, so the values reach Google's LatLng
        // as given.
        return new GLatLng(new LatLng(latitude, longitude));
    }

    @Override
    public GLatLng fromScreenLocation(Point point) {
        // Turns a screen pixel into a map point using the projection current at the time of the
        // call; a null result stays null.
        LatLng latLng = mMap.getProjection().fromScreenLocation(point);
        return latLng == null ? null : new GLatLng(latLng);
    }
}
