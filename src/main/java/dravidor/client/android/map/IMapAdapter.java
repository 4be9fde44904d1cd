/*
 * Defines one map API over a concrete map SDK, so callers can work without knowing which engine is
 * underneath; each of the seven type parameters stands for that engine's wrapper type. The methods
 * cover camera moves, adding overlays, building marker images, toggling UI and gestures,
 * registering listeners, and converting coordinates. The type parameters tie the methods together:
 * the B that fromBitmap, fromResource or fromView returns is what addMarker takes. The L that
 * getLatLng or fromScreenLocation returns is what the camera, marker and circle methods accept.
 */
package dravidor.client.android.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import java.util.List;

import dravidor.client.android.map.Polyline.IPolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.projection.IProjection;

/**
 * Mapadapter
 * @param <M> 具体Marker
 * @param <L> 具体LatLng
 * @param <B> 具体BitmapDescriptor
 * @param <P> 具体Projection
 * @param <C> 具体Circle
 * @param <A> 具体CameraPosition
 * @param <D> 具体Polyline
 */
public interface IMapAdapter<M extends IMarker, L extends ILatLng, B extends IBitmapDescriptor, P extends IProjection, C extends ICircle, A extends ICameraPosition, D extends IPolyline> {
    /**
     * 移动相机到指定点,无动画效果
     */
    void moveCamera(List<L> line, int paddingPixels);

    /**
     * 动画移动相机到指定点
     */
    void animateCamera(L latLng, int durtime, CancelableCallback callback);

    /**
     * 动画移动相机到指定点; the line is fitted with paddingPixels of padding
     */
    void animateCamera(List<L> line, int paddingPixels, CancelableCallback callback);

    /**
     * 动画移动相机到指定点
     */
    void animateCamera(L latLng);

    /**
     * 获取相机位置
     */
    A getCameraPosition();

    /**
     * 添加图标
     */
    M addMarker(float anchorU, float anchorV, B markerOptions, L latLng);

    /**
     * 动画移动相机到指定点，带缩放效果
     */
    void animateCameraAndzoomTo(L l, float zoom, int durtime, CancelableCallback callback);

    /**
     * Overloads that take only a zoom, with no target L or duration; one accepts a callback and
     * one does not.
     */
    void animateCameraAndzoomTo(float zoom, CancelableCallback callback);
    void animateCameraAndzoomTo(float zoom);

    /**
     * 添加圆形
     */
    C addCircle(L latLng, double radius, float strokeWidth, int strokeColor, int fillColor);

    /**
     * 添加动画线
     */
    D addPolyline(int strokeWidth, boolean isdottedLine, int strokeColor);

    /**
     * 获取投影
     */
    P getProjection();

    /**
     * 通过图片,inflate from Bitmap
     */
    B fromBitmap(Bitmap bitmap);

    /**
     * 通过Ris,inflate from Ris
     */
    B fromResource(int ResId);

    /**
     * Builds a B from a View at the given width and height, for passing to addMarker like the
     * other descriptor factories.
     */
    B fromView(View view, int width, int height);

    /**
     * 清楚所有的动画线，和覆盖物
     */
    void clear();

    /**
     * The map type is a plain int, and what each value means is up to the implementation.
     */
    void setMapType(int mapType);

    /**
     * The screenshot is not returned; it is handed back through the listener.
     */
    void getMapScreenShot(OnMapScreenShotListener onMapScreenShotListener);

    void setMapToolbarEnabled(boolean enabled);

    void setAllGesturesEnabled(boolean enable);

    void setZoomControlsEnabled(boolean enable);

    void setCompassEnabled(boolean enable);

    void setMyLocationButtonEnabled(boolean enable);

    void setMyLocationEnabled(boolean enable);

    /**
     * Takes an int index for map text; its range is not limited here.
     */
    void setMapTextZIndex(int index);

    void setMyLocationType(int type);

    /**
     * Each setter takes one listener instance for its event type.
     */
    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    /**
     * 设置屏幕移动事件
     */
    void setScrollGesturesEnabled(boolean enable);

    /**
     * 设置屏幕缩放
     */
    void setZoomGesturesEnabled(boolean enable);

    /**
     * 设置屏幕倾斜
     */
    void setTiltGesturesEnabled(boolean enable);

    /**
     * Factory for L, so callers never have to construct an engine-specific coordinate themselves.
     */
    L getLatLng(double latitude,double longitude);

    /**
     * Converts a screen Point into this adapter's L type.
     */
    public L fromScreenLocation(Point point);
}
