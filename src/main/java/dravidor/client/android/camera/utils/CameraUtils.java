package dravidor.client.android.camera.utils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Helpers of the recorder camera: orientation and rotation for the display in use, the preview
 * and picture sizes that best fit a requested size, pinch distance and the driver's area for a
 * tap.
 */
public class CameraUtils {

    /** Aspect ratios closer than this count as the same. */
    private static final double ASPECT_TOLERANCE = 0.01;

    /** Side of a focus area (coefficient 1) in the driver's -1000..1000 coordinates. */
    private static final int TAP_AREA_SIZE = 300;

    /** The clockwise rotation that shows the camera's preview upright on the current display. */
    public static int getCameraDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayDegrees(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The rotation a picture taken now is saved with (Parameters.setRotation). */
    public static int getRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayDegrees(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - degrees + 360) % 360;
        }
        return (info.orientation + degrees) % 360;
    }

    /**
     * @param displayOrientation 0 portrait, 1 landscape (the requested size is the view's)
     * @param preferSmall        a low-end device: of equally fitting sizes the smallest, else the largest
     * @return null when no supported size has its short side within minSize..maxSize
     */
    public static Size getBestAspectPreviewSize(int displayOrientation, int reqWidth, int reqHeight, int minSize,
                                                int maxSize, Parameters parameters, boolean preferSmall) {
        return getBestAspectSize(parameters.getSupportedPreviewSizes(), displayOrientation, reqWidth, reqHeight,
                minSize, maxSize, preferSmall);
    }

    /** The same choice as getBestAspectPreviewSize, among the picture sizes. */
    public static Size getBestAspectPictureSize(int displayOrientation, int reqWidth, int reqHeight, int minSize,
                                                int maxSize, Parameters parameters, boolean preferSmall) {
        return getBestAspectSize(parameters.getSupportedPictureSizes(), displayOrientation, reqWidth, reqHeight,
                minSize, maxSize, preferSmall);
    }

    /**
     * Camera sizes are landscape (width is the long side), so a portrait request is turned first.
     * Of the sizes whose short side is within minSize..maxSize, the one whose aspect is nearest
     * the request's wins.
     */
    private static Size getBestAspectSize(List<Size> sizes, int displayOrientation, int reqWidth, int reqHeight,
                                          int minSize, int maxSize, boolean preferSmall) {
        if (sizes == null || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        double target = displayOrientation == 0 ? (double) reqHeight / reqWidth : (double) reqWidth / reqHeight;
        Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            int shortSide = Math.min(size.width, size.height);
            if (shortSide < minSize || shortSide > maxSize) {
                continue;
            }
            double diff = Math.abs((double) size.width / size.height - target);
            if (best == null || diff < bestDiff - ASPECT_TOLERANCE) {
                best = size;
                bestDiff = diff;
            } else if (diff <= bestDiff + ASPECT_TOLERANCE) {
                int area = size.width * size.height;
                int bestArea = best.width * best.height;
                if (preferSmall ? area < bestArea : area > bestArea) {
                    best = size;
                }
            }
        }
        return best;
    }

    /** The distance between the first two fingers; 0 with fewer than two. */
    public static float getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The driver's area (-1000..1000 on both axes) centred on the tap at x, y of a preview of
     * previewSize, its side TAP_AREA_SIZE times coefficient, kept inside the frame.
     */
    public static Rect calculateTapArea(float x, float y, float coefficient, Size previewSize) {
        int areaSize = Math.round(TAP_AREA_SIZE * coefficient);
        int centerX = (int) (x / previewSize.width * 2000 - 1000);
        int centerY = (int) (y / previewSize.height * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int getDisplayDegrees(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
