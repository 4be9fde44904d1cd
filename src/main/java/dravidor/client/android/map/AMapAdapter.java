/*
 * Turns provider-neutral map calls into AMap calls. Each method takes the coordinates or icon out
 * of its A* arguments with getLatLng or getDescriptor, calls mAMap, and wraps what AMap returns in
 * a new A* object. Calls that fit the camera to a list of points first build bounds holding every
 * point, and ignore a null or empty list. Neutral callbacks and listeners are bridged by anonymous
 * AMap interfaces that forward each event; a null listener clears the AMap one. The only state is
 * the AMap passed to the constructor, and getAMap hands out that same instance.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

import dravidor.client.android.map.Polyline.APolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ACameraPosition;
import dravidor.client.android.map.circle.ACircle;
import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.marker.AMarker;
import dravidor.client.android.map.projection.AProjection;

/**
 * Draws on an AMap (com.amap.api.maps.AMap) through the provider-neutral IMapAdapter.
 */
public class AMapAdapter implements IMapAdapter<AMarker, ALatLng, ABitmapDescriptor, AProjection, ACircle, ACameraPosition, APolyline> {

    /**
     * The single map every call goes to. It is fixed at construction, and the same instance is
     * shared with callers through getAMap.
     */
    private final AMap mAMap;

    public AMapAdapter(AMap aMap) {
        mAMap = aMap;
    }

    /**
     * Returns the instance held in mAMap itself, not a copy, so changes made through it show on
     * the map this adapter draws on.
     */
    public AMap getAMap() {
        return mAMap;
    }

    /**
     * Builds the smallest bounds that hold every point of line by including each point in turn.
     * For example, points at (30, 120) and (31, 121) give a southwest corner of (30, 120) and a
     * northeast corner of (31, 121). Both callers return early on a null or empty line, so the
     * builder always gets at least one point.
     */
    private static LatLngBounds bounds(List<ALatLng> line) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ALatLng latLng : line) {
            builder.include(latLng.getLatLng());
        }
        return builder.build();
    }

    /**
     * Adapts the neutral callback to AMap's by forwarding onFinish and onCancel one to one. A null
     * callback gives null, and that null is what the animate calls pass on to AMap.
     */
    private static AMap.CancelableCallback wrap(final CancelableCallback callback) {
        if (callback == null) {
            return null;
        }
        return new AMap.CancelableCallback() {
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
    public void moveCamera(List<ALatLng> line, int paddingPixels) {
        // A null or empty line has no bounds to fit, so the camera stays where it is.
        if (line == null || line.isEmpty()) {
            return;
        }
        // Jumps at once, with no animation, so that all points are in view with paddingPixels kept
        // free at each edge.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(line), paddingPixels));
    }

    @Override
    public void animateCamera(ALatLng latLng, int durtime, CancelableCallback callback) {
        // latLng must not be null, because its getLatLng is called directly. durtime is handed to
        // AMap as the length of the animation.
        mAMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()), durtime, wrap(callback));
    }

    @Override
    public void animateCamera(List<ALatLng> line, int paddingPixels, CancelableCallback callback) {
        // This is the same guard as in moveCamera: no animation starts, so the callback is never
        // called either.
        if (line == null || line.isEmpty()) {
            return;
        }
        // No duration is passed here, so AMap's default animation length applies, unlike in the
        // single-point overload above.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds(line), paddingPixels), wrap(callback));
    }

    @Override
    public void animateCamera(ALatLng latLng) {
        // Animates with AMap's default duration and no callback.
        mAMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.getLatLng()));
    }

    @Override
    public ACameraPosition getCameraPosition() {
        CameraPosition position = mAMap.getCameraPosition();
        // Each call builds a fresh ACameraPosition, and a null position from AMap stays null.
        return position == null ? null : new ACameraPosition(position);
    }

    @Override
    public AMarker addMarker(float anchorU, float anchorV, ABitmapDescriptor markerOptions, ALatLng latLng) {
        // The anchor is a fraction of the icon's size. For example, anchorU 0.5 with anchorV 1.0
        // puts the bottom centre of the icon on latLng.
        MarkerOptions options = new MarkerOptions().anchor(anchorU, anchorV).position(latLng.getLatLng());
        // With no descriptor, or one that holds nothing, the marker keeps AMap's default icon.
        if (markerOptions != null && markerOptions.getDescriptor() != null) {
            options.icon(markerOptions.getDescriptor());
        }
        Marker marker = mAMap.addMarker(options);
        // A null marker from AMap is returned as null rather than wrapped.
        return marker == null ? null : new AMarker(marker);
    }

    @Override
    public void animateCameraAndzoomTo(ALatLng l, float zoom, int durtime, CancelableCallback callback) {
        // Moves to l and sets the zoom level in a single animation that lasts durtime.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l.getLatLng(), zoom), durtime, wrap(callback));
    }

    @Override
    public void animateCameraAndzoomTo(float zoom, CancelableCallback callback) {
        // Zooms to an absolute level and keeps the current centre.
        mAMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), wrap(callback));
    }

    @Override
    public void animateCameraAndzoomTo(float zoom) {
        mAMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public ACircle addCircle(ALatLng latLng, double radius, float strokeWidth, int strokeColor, int fillColor) {
        // radius and the colour ints are passed to CircleOptions unchanged.
        Circle circle = mAMap.addCircle(new CircleOptions().center(latLng.getLatLng()).radius(radius)
                .strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor));
        return circle == null ? null : new ACircle(circle);
    }

    @Override
    public APolyline addPolyline(int strokeWidth, boolean isdottedLine, int strokeColor) {
        // isdottedLine goes straight to AMap's own dotted-line option. The line starts with no
        // points.
        Polyline polyline = mAMap.addPolyline(new PolylineOptions().width(strokeWidth)
                .setDottedLine(isdottedLine).color(strokeColor));
        return polyline == null ? null : new APolyline(polyline);
    }

    @Override
    public AProjection getProjection() {
        // Builds a new AProjection around the projection AMap returns at the time of this call.
        return new AProjection(mAMap.getProjection());
    }

    @Override
    public ABitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public ABitmapDescriptor fromResource(int ResId) {
        return new ABitmapDescriptor(BitmapDescriptorFactory.fromResource(ResId));
    }

    @Override
    public ABitmapDescriptor fromView(View view, int width, int height) {
        // The view is measured and laid out at exactly width by height before AMap turns it into
        // an image. This way a view that is not on screen still has that size when it is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // The bitmap is made by AMap's fromView here, whereas the Google adapter draws the view
        // itself.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
        return new ABitmapDescriptor(descriptor);
    }

    @Override
    public void clear() {
        // Removes the markers, circles and polylines added through this adapter, together with any
        // other overlays on the map.
        mAMap.clear();
    }

    @Override
    public void setMapType(int mapType) {
        // mapType is passed to AMap as it is, with no translation between providers.
        mAMap.setMapType(mapType);
    }

    @Override
    public void getMapScreenShot(final OnMapScreenShotListener onMapScreenShotListener) {
        // Both AMap callbacks are forwarded: the one with the bitmap alone and the one with a
        // status code. onMapScreenShotListener is used without a null check, so it must not be
        // null.
        mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                onMapScreenShotListener.onMapScreenShot(bitmap);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                onMapScreenShotListener.onMapScreenShot(bitmap, status);
            }
        });
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        // AMap has no map toolbar.
    }

    @Override
    public void setAllGesturesEnabled(boolean enable) {
        // Turns all gestures on or off together. The single-gesture setters below each change one
        // gesture, so whichever call comes later wins for that gesture.
        mAMap.getUiSettings().setAllGesturesEnabled(enable);
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        mAMap.getUiSettings().setZoomControlsEnabled(enable);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        mAMap.getUiSettings().setCompassEnabled(enable);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        mAMap.getUiSettings().setMyLocationButtonEnabled(enable);
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        // Shows or hides the own-location layer. How that layer follows the user is set separately
        // by setMyLocationType.
        mAMap.setMyLocationEnabled(enable);
    }

    @Override
    public void setMapTextZIndex(int index) {
        // Sets the drawing order of AMap's map labels. The Google adapter ignores this call.
        mAMap.setMapTextZIndex(index);
    }

    @Override
    public void setMyLocationType(int type) {
        mAMap.setMyLocationType(type);
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
        // A null listener clears AMap's listener. Otherwise both camera events are bridged, each
        // wrapping the position in a new ACameraPosition and passing a null position on as null.
        mAMap.setOnCameraChangeListener(onCameraChangeListener == null ? null : new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                onCameraChangeListener.onCameraChange(cameraPosition == null ? null : new ACameraPosition(cameraPosition));
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                onCameraChangeListener.onCameraChangeFinish(cameraPosition == null ? null : new ACameraPosition(cameraPosition));
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        mAMap.setOnMarkerClickListener(listener == null ? null : new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click wraps the marker in a new AMarker, so this is not the same instance
                // that addMarker returned. The listener's boolean result goes back to AMap
                // unchanged.
                return listener.onMarkerClick(new AMarker(marker));
            }
        });
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        // A null listener clears AMap's callback. Otherwise onMapLoaded is forwarded as it is.
        mAMap.setOnMapLoadedListener(listener == null ? null : new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                listener.onMapLoaded();
            }
        });
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        // The switches for scroll, zoom and tilt gestures each go to AMap's UI settings on their
        // own.
        mAMap.getUiSettings().setScrollGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        mAMap.getUiSettings().setZoomGesturesEnabled(enable);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        mAMap.getUiSettings().setTiltGesturesEnabled(enable);
    }

    @Override
    public ALatLng getLatLng(double latitude, double longitude) {
        // Builds a fresh point. No range check is made here, so latitude and longitude reach
        // AMap's LatLng exactly as given.
        return new ALatLng(new LatLng(latitude, longitude));
    }

    @Override
    public ALatLng fromScreenLocation(Point point) {
        // Turns a screen pixel into a map point using the projection current at the time of the
        // call; a null result stays null.
        LatLng latLng = mAMap.getProjection().fromScreenLocation(point);
        return latLng == null ? null : new ALatLng(latLng);
    }
}
