/*
 * Moves a pet marker step by step along the points of a polyline supplied by a callback, sleeping
 * TIME_INTERVAL ms between positions so the track plays back as an animation. run walks each
 * segment by stepping the latitude by a fixed amount and solving the segment's line equation for
 * the longitude, with separate branches for flat and vertical segments. stopDraw and pauseDraw
 * flip atomic flags that the loop checks after every step. A pause stores the segment index,
 * latitude and flat-step count so the next run resumes there. Progress is reported through the
 * callback's onStart, onPause and onStop.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.map.Polyline.IPolyline;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * mLastI默认值0
 * mLastJ默认值0
 */

public class TrackRunnable implements Runnable {
    //默认每次移动的距离
    private static final double DISTANCE = 0.0002;
    //每次移动后线程等待的毫秒数
    private static final int TIME_INTERVAL = 80;

    /**
     * Set by stopDraw and pauseDraw and polled by run after each step; being atomic, a change made
     * on another thread is seen by the loop without locking. run clears both on entry.
     */
    private AtomicBoolean isStop = new AtomicBoolean();
    private AtomicBoolean isPause = new AtomicBoolean();
    /**
     * Resume point of a paused walk: the segment index here and the latitude in mLastJ. Only run
     * reads and writes them, and 0 means nothing is saved, so run starts from the segment start.
     */
    private int mLastI;
    private double mLastJ;
    // Steps already taken along a flat segment when paused.
    private int mLastFlatSteps;

    private OnTrackRunnableCallback mOnTrackRunnableCallback;

    public void setOnTrackRunnableListener(OnTrackRunnableCallback onTrackRunnableListener) {
        this.mOnTrackRunnableCallback = onTrackRunnableListener;
    }

    /**
     * 获取index后面一个点的相对于index点的角度
     */
    private static double getAngle(IPolyline<?> iPolyline, int index) {
        // The index must leave room for a following point, so valid indexes run from 0 to size-2.
        if ((index + 1) >= iPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        ILatLng startLatLng = iPolyline.getPoints().get(index);
        ILatLng endLatLng = iPolyline.getPoints().get(index + 1);
        return getAngle(startLatLng, endLatLng);
    }

    private static double getAngle(ILatLng fromLatLng, ILatLng toLatLng) {
        double angle = 0;
        double slope = getSlope(fromLatLng, toLatLng);
        // Vertical segment (same longitude): 0 when moving to a higher latitude, 180 otherwise.
        if (slope == Double.MAX_VALUE) {
            angle = (toLatLng.getLat() > fromLatLng.getLat() ? 0 : 180);
        } else {
            float bearing = 0f;
            // slope * dLat has the sign of the longitude change, so bearing is 180 for westward
            // moves. Example (0,0) to (1,1): slope 1, bearing 0, atan gives 45, so angle = 0 + 45
            // - 90 = -45.
            bearing = (slope * (toLatLng.getLat() - fromLatLng.getLat()) < 0 ? 180 : 0);
            angle = bearing + Math.atan(slope) / Math.PI * 180 - 90;
        }
        return angle;
    }

    /**
     * 根据斜率和经过的某一点，计算截距
     */
    private static double getInterception(double slope, ILatLng point) {
        // Intercept b of lat = slope * lng + b, so run can recover a longitude as (lat - b) /
        // slope. It has no meaning for the Double.MAX_VALUE slope, which run handles in its own
        // branch.
        return point.getLat() - slope * point.getLng();
    }

    /**
     * 计算index点到index的后一个点的斜率
     */
    private static double getSlope(IPolyline<?> iPolyline, int index) {
        if ((index + 1) >= iPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        ILatLng startLatLng = iPolyline.getPoints().get(index);
        ILatLng endLatLng = iPolyline.getPoints().get(index + 1);
        return getSlope(startLatLng, endLatLng);
    }

    /**
     * 计算两个点的斜率
     */
    private static double getSlope(ILatLng fromLatLng, ILatLng toLatLng) {
        // Equal longitudes return Double.MAX_VALUE as a vertical marker instead of dividing by
        // zero. Callers compare against it exactly, and it is positive whichever way the segment
        // runs.
        if (toLatLng.getLng() == fromLatLng.getLng()) {
            return Double.MAX_VALUE;
        }
        return (toLatLng.getLat() - fromLatLng.getLat()) / (toLatLng.getLng() - fromLatLng.getLng());
    }

    /**
     * 根据距离和斜率，计算每次移动时纬度坐标变化的绝对值
     */
    private static double getXMoveDistance(double distance, double slope) {
        if (slope == Double.MAX_VALUE) {
            return distance;
        }
        // Returns the latitude change per step, distance * |slope| / sqrt(1 + slope^2). Example:
        // slope 1 and distance 0.0002 give about 0.000141. Slope 0 gives 0, which is why run needs
        // its flat branch.
        return Math.abs(distance * slope / Math.sqrt((1 + slope * slope)));
    }

    public boolean isStop() {
        return isStop.get();
    }

    public boolean isPause() {
        return isPause.get();
    }

    /**
     * onStop fires here at once, and the running loop also reports onStop when it sees the flag.
     * Clearing isPause lets the stop win over a pending pause.
     */
    public void stopDraw() {
        if (mOnTrackRunnableCallback != null) {
            mOnTrackRunnableCallback.onStop();
        }
        isPause.set(false);
        isStop.set(true);
    }

    /**
     * onPause fires here and again from run once the loop has saved its position and exited.
     */
    public void pauseDraw() {
        if (mOnTrackRunnableCallback != null) {
            mOnTrackRunnableCallback.onPause();
        }
        isPause.set(true);
        isStop.set(false);
    }

    /**
     * Sums straight-line segment lengths in raw degree units, treating latitude and longitude
     * alike.
     */
    private double getTotalDistance(List<? extends ILatLng> points) {
        double totalDistance = 0;
        for (int i = 1; i < points.size(); i++) {
            ILatLng pointA = points.get(i);
            ILatLng pointB = points.get(i - 1);
            double deltaLat = pointA.getLat() - pointB.getLat();
            double deltaLng = pointA.getLng() - pointB.getLng();
            totalDistance += Math.sqrt(deltaLat * deltaLat + deltaLng * deltaLng);
        }
        return totalDistance;
    }

    private double getDistance(List<? extends ILatLng> points) {
        //点数不足两个时返回默认距离
        if (points == null || points.size() < 2) {
            return DISTANCE;
        }
        double total = getTotalDistance(points);
        double second = total / 0.0000025;
        // The threshold 600000 equals a total of 1.5 units. Above it the step is total / 600000 *
        // 80, which keeps a walk near 7500 steps (about 600 s at 80 ms). Example: a total of 3.0
        // gives 0.0004. At exactly 1.5 both formulas give 0.0002, so the step grows without a
        // jump.
        if (second > 60 * 100 * 10*10) {
            return total / (60 * 100 * 10*10) * TIME_INTERVAL;
        }
        return DISTANCE;
    }

    @Override
    public void run() {
        try {
            // Returns without any callback when there is nothing to draw or no marker to move.
            if (mOnTrackRunnableCallback == null ||
                    mOnTrackRunnableCallback.getPolyline() == null ||
                    mOnTrackRunnableCallback.getPolyline().getPoints() == null ||
                    mOnTrackRunnableCallback.getPolyline().getPoints().isEmpty() ||
                    mOnTrackRunnableCallback.getPetMarker() == null) {
                return;
            }
            if (mOnTrackRunnableCallback != null) {
                mOnTrackRunnableCallback.onStart();
            }
            // Flags are cleared here, so a pauseDraw or stopDraw issued before run starts has no
            // effect.
            isPause.set(false);
            isStop.set(false);
            // len is the number of segments. A single point gives 0, skips the loop and ends as a
            // normal completion with onStop.
            int len = mOnTrackRunnableCallback.getPolyline().getPoints().size() - 1;
            double distance = getDistance(mOnTrackRunnableCallback.getPolyline().getPoints());
            for (int i = (mLastI == 0 ? 0 : mLastI); i < len; i++) {
                // A saved index is used once: it seeds this loop and is then cleared so a later
                // pause stores a fresh one.
                if (mLastI != 0) {
                    mLastI = 0;
                }
                // Polyline and marker are fetched again for every segment and step, so clearing
                // them in the callback ends the walk early.
                if (mOnTrackRunnableCallback.getPolyline() == null) {
                    break;
                }
                ILatLng startPoint = mOnTrackRunnableCallback.getPolyline().getPoints().get(i);
                ILatLng endPoint = mOnTrackRunnableCallback.getPolyline().getPoints().get(i + 1);
                if (mOnTrackRunnableCallback.getPetMarker() == null) {
                    break;
                }
                // On resume the marker first snaps to the segment start, then continues from the
                // saved latitude.
                mOnTrackRunnableCallback.getPetMarker().setPosition(startPoint);
                double slope = getSlope(startPoint, endPoint);
                // isReverse means the latitude falls. xDestaince is then positive and j -=
                // xDestaince counts down; otherwise it is negative and j counts up.
                boolean isReverse = (startPoint.getLat() > endPoint.getLat());
                double interception = getInterception(slope, startPoint);
                double xDestaince = isReverse ? getXMoveDistance(distance , slope)
                        : (-1) * getXMoveDistance(distance, slope);
                // The saved flat-step count applies only to the first, resumed segment and is
                // cleared for the rest.
                int flatSteps = mLastFlatSteps;
                mLastFlatSteps = 0;
                // The condition keeps going while j > end for a falling segment and while j <= end
                // otherwise. A flat segment has xDestaince 0, so j never moves and only the
                // longitude check inside ends it.
                for (double j = (mLastJ == 0) ? startPoint.getLat() : mLastJ; j > endPoint.getLat() == isReverse; j -= xDestaince) {
                    if (mLastJ != 0) {
                        mLastJ = 0;
                    }
                    //avoiding divide by zero
                    ILatLng exactLatLng = null;
                    if (slope == 0) {
                        // Flat segment: j (the latitude) stays, the longitude steps towards the end.
                        double lng = startPoint.getLng() + (++flatSteps) * (endPoint.getLng() > startPoint.getLng() ? distance : -distance);
                        if (endPoint.getLng() > startPoint.getLng() ? lng < endPoint.getLng() : lng > endPoint.getLng()) {
                            exactLatLng = mOnTrackRunnableCallback.getLatLng(j, lng);
                        } else {
                            break;
                        }
                    } else if (slope == Double.MAX_VALUE) {
                        exactLatLng = mOnTrackRunnableCallback.getLatLng(j, startPoint.getLng());
                    } else {
                        // Longitude from the line equation, using the intercept computed for this
                        // segment.
                        exactLatLng = mOnTrackRunnableCallback.getLatLng(j, (j - interception) / slope);
                    }
                    final ILatLng finalLatLng = exactLatLng;
                    if (mOnTrackRunnableCallback.getPetMarker() == null) {
                        break;
                    }
                    // A null position from the callback abandons the rest of this segment but not
                    // the walk.
                    if (finalLatLng != null) {
                        mOnTrackRunnableCallback.getPetMarker().setPosition(finalLatLng);
                        try {
                            // An interrupt ends the walk as a stop.
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            isStop.set(true);
                        }
                    } else {
                        break;
                    }
                    if (isStop.get()) {
                        break;
                    }
                    // Pause saves the latitude just shown and the flat-step count; the outer loop
                    // then saves the segment index.
                    if (isPause.get()) {
                        mLastJ = j;
                        mLastFlatSteps = flatSteps;
                        break;
                    }
                }
                if (isStop.get()) {
                    break;
                }
                if (isPause.get()) {
                    mLastI = i;
                    break;
                }
            }
            // After a stop the resume point is cleared; after a pause it is kept so the next run
            // continues. Either way the method returns without the completion steps below.
            if (isStop.get() || isPause.get()) {
                if (isStop.get()) {
                    mLastI = 0;
                    mLastJ = 0;
                    if (mOnTrackRunnableCallback != null) {
                        mOnTrackRunnableCallback.onStop();
                    }
                } else if (isPause.get()) {
                    if (mOnTrackRunnableCallback != null) {
                        mOnTrackRunnableCallback.onPause();
                    }
                }
                return;
            }
            // Normal completion clears the resume point and leaves isStop true, so isStop()
            // reports the walk finished.
            mLastI = 0;
            mLastJ = 0;
            isStop.set(true);
            if (mOnTrackRunnableCallback != null) {
                mOnTrackRunnableCallback.onStop();
            }

        } catch (Exception e) {
            // Any exception, e.g. the point list shrinking mid-walk, ends the walk with onStop.
            e.printStackTrace();
            isStop.set(true);
            if (mOnTrackRunnableCallback != null) {
                mOnTrackRunnableCallback.onStop();
            }
        }
    }

    public interface OnTrackRunnableCallback {

        void onStart();

        void onPause();

        void onStop();

        /**
         * Builds the coordinate the marker is moved to. A null return skips the rest of the
         * current segment.
         */
        ILatLng getLatLng(double latitude, double longitude);

        IMarker getPetMarker();

        IPolyline<?> getPolyline();
    }
}
