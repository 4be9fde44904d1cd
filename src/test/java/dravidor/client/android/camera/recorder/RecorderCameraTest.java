/*
 * Robolectric tests of how RecorderCamera sizes its preview, records, takes pictures, zooms on a
 * pinch, focuses on a tap and switches the torch, run against a copying shadow camera. setUpCamera
 * registers camera 0 as a back camera at 90 degrees and seeds the size lists in the parameters
 * ShadowCamera holds for it, which a test may edit further before initCamera. Results are read
 * from the returned PreviewParams and from the recorder's private mCamera, taken by reflection.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import callara.client.android.AppTestCase;
import dravidor.client.android.camera.recorder.model.VideoModel;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = RecorderCameraTest.ShadowCopyingCamera.class)
public class RecorderCameraTest extends AppTestCase {

    /** As a device does, the camera hands out and takes in copies of its parameters. */
    @Implements(Camera.class)
    public static class ShadowCopyingCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Because a copy is handed out, an edit to the returned object reaches the camera only
            // once setParameters is called with it, and the assertions on the camera's parameters
            // depend on that.
            return copy(super.getParameters());
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(copy(parameters));
        }

        private Camera.Parameters copy(Camera.Parameters parameters) {
            // Camera.Parameters has no public constructor, so one is made reflectively around the
            // shadow's realCamera. It is then filled by flattening the source to its key=value
            // string and unflattening that.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, ReflectionHelpers.getField(this, "realCamera")));
            copy.unflatten(parameters.flatten());
            return copy;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The parameters camera 0 opens with. */
    private Camera.Parameters mParameters;

    /** A back camera mounted at 90 degrees, as on most phones. */
    @Before
    public void setUpCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // cameraParameters is ShadowCamera's static map of parameters by camera id. Clearing it
        // drops the previous test's entry, and the test relies on Camera.open(0) putting a fresh
        // one there. Since getParameters returns copies, edits meant for the camera must go to
        // this held object.
        Map<Integer, Camera.Parameters> opened = ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
        opened.clear();
        Camera.open(0);
        mParameters = opened.get(0);
        mParameters.set("preview-size-values", "640x480,1280x720,1440x1080,1920x1080");
        mParameters.set("picture-size-values", "640x480,1920x1080,2560x1440,4000x3000");
    }

    private static Camera cameraOf(RecorderCamera recorder) {
        return ReflectionHelpers.getField(recorder, "mCamera");
    }

    /**
     * Takes x,y pairs, one pointer each, with ids counting from 0. For example, touch(ACTION_MOVE,
     * 100, 100, 300, 100) gives two fingers 200 pixels apart, and an odd last value is dropped by
     * the integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void photoModeOpensWithTheLargestSizeOfTheViewsAspect() throws Exception {
        RecorderCamera recorder = new RecorderCamera();
        // The view is 720x1280, a 9:16 portrait, which with the sensor at 90 degrees matches the
        // 16:9 sizes. Of those, 1920x1080 is the largest preview and 2560x1440 the largest
        // picture; the bigger 4000x3000 is 4:3 and passed over.
        RecorderCamera.PreviewParams params = recorder.initCamera(mContext, 0, false, 720, 1280);

        assertEquals(1920, params.previewSize.width);
        assertEquals(1080, params.previewSize.height);
        assertEquals(2560, params.pictureSize.width);
        assertEquals(90, shadowOf(cameraOf(recorder)).getDisplayOrientation());
        assertEquals(90, cameraOf(recorder).getParameters().getInt("rotation"));
        assertEquals("1920x1080", cameraOf(recorder).getParameters().get("preview-size"));
    }

    @Test
    public void recordModeOpensASquarePreviewWhereListedAndRecordsFrames() throws Exception {
        // With 720x720 listed, record mode picks the square size and reports supportPreviewSquare.
        mParameters.set("preview-size-values", "640x480,720x720,1280x720");
        RecorderCamera recorder = new RecorderCamera();
        RecorderCamera.PreviewParams params = recorder.initCamera(mContext, 0, true, 720, 1280);
        assertTrue(params.supportPreviewSquare);
        assertEquals(720, params.previewSize.width);
        assertEquals(720, params.previewSize.height);

        VideoModel video = new VideoModel(new File(mContext.getCacheDir(), "recording"));
        recorder.startPreview(video, null);
        assertTrue(shadowOf(cameraOf(recorder)).isPreviewing());
        recorder.startRecord();
        byte[] frame = shadowOf(cameraOf(recorder)).getAddedCallbackBuffers().get(0);
        // The callback buffer holds a 4:2:0 YUV frame of the preview at 1.5 bytes a pixel: 720 *
        // 720 * 3 / 2 = 777600 bytes.
        assertEquals(720 * 720 * 3 / 2, frame.length);
        shadowOf(cameraOf(recorder)).invokePreviewCallback(frame);
        recorder.stopRecord();
        // This frame arrives after stopRecord. A count of 1 and a part file exactly one frame long
        // show that it is dropped and that the recorded frame is written as it came.
        shadowOf(cameraOf(recorder)).invokePreviewCallback(frame);
        assertEquals(1, video.videoParts.get(0).frameCount);
        assertEquals(frame.length, video.videoParts.get(0).file.length());
    }

    @Test
    public void noSizeWithinTheRangeReportsTheSizeException() {
        // In record mode with the 720x1280 view, neither listed size lies between 480 and 720, so
        // initCamera must throw NoSupportPreviewSizeException. Catching
        // NoSupportPreviewParamsException separately tells a rewrapped failure apart.
        mParameters.set("preview-size-values", "320x240,1920x1080");
        try {
            new RecorderCamera().initCamera(mContext, 0, true, 720, 1280);
            fail("no preview size between 480 and 720");
        } catch (RecorderCamera.NoSupportPreviewSizeException expected) {
        } catch (RecorderCamera.NoSupportPreviewParamsException e) {
            fail("the size exception was rewrapped");
        }
    }

    @Test
    public void takesAPicture() throws Exception {
        RecorderCamera recorder = new RecorderCamera();
        recorder.initCamera(mContext, 0, false, 720, 1280);
        recorder.startPreview(new VideoModel(mContext.getCacheDir()), null);
        final AtomicReference<byte[]> picture = new AtomicReference<>();
        recorder.takePicture(new RecorderCamera.TakePictureCallback() {
            @Override
            public void takePicture(byte[] data) {
                picture.set(data);
            }
        });
        // Asserting right after takePicture requires the data to arrive within the call, and the
        // preview must be running again after the shot.
        assertNotNull(picture.get());
        assertTrue(shadowOf(cameraOf(recorder)).isPreviewing());
    }

    @Test
    public void pinchOutZoomsInAndPinchInZoomsOut() throws Exception {
        mParameters.set("zoom-supported", "true");
        // A max-zoom of 10 keeps the expected steps below the limit, and the keys go on the held
        // parameters so the recorder sees zoom as supported.
        mParameters.set("max-zoom", "10");
        mParameters.set("zoom", "0");
        RecorderCamera recorder = new RecorderCamera();
        recorder.initCamera(mContext, 0, false, 720, 1280);

        recorder.onTouch(null, touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        recorder.onTouch(null, touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        recorder.onTouch(null, touch(MotionEvent.ACTION_MOVE, 100, 100, 400, 100));
        // The spread grows from 100 to 200 to 300 over two moves, then falls to 150 in one. The
        // expected zooms of 2 and 1 fit one step per move in the direction of the change.
        assertEquals(2, cameraOf(recorder).getParameters().getZoom());
        recorder.onTouch(null, touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
        assertEquals(1, cameraOf(recorder).getParameters().getZoom());
    }

    @Test
    public void aTapFocusesAndMetersThereThenRestoresTheFocusMode() throws Exception {
        mParameters.set("focus-mode-values", "auto,macro");
        RecorderCamera recorder = new RecorderCamera();
        recorder.initCamera(mContext, 0, false, 720, 1280);
        recorder.startPreview(new VideoModel(mContext.getCacheDir()), null);
        Camera camera = cameraOf(recorder);

        // the centre of the 1920x1080 preview
        recorder.onTouch(null, touch(MotionEvent.ACTION_DOWN, 960, 540));
        // the finger drifting before it lifts leaves the focus where it came down
        recorder.onTouch(null, touch(MotionEvent.ACTION_MOVE, 100, 100));
        recorder.onTouch(null, touch(MotionEvent.ACTION_UP, 100, 100));
        Camera.Parameters tapped = camera.getParameters();
        // Camera areas span -1000 to 1000 on each axis, so the preview's centre maps to (0, 0).
        // Around it the focus area is 300 units wide and the metering area 450, half as wide
        // again.
        assertEquals(new Rect(-150, -150, 150, 150), tapped.getFocusAreas().get(0).rect);
        assertEquals(new Rect(-225, -225, 225, 225), tapped.getMeteringAreas().get(0).rect);
        // Macro is set while the tap focus runs, and the autofocus callback the shadow invokes
        // next must put the mode back to auto.
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, tapped.getFocusMode());

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
    }

    @Test
    public void recordModeSwitchesTheTorch() throws Exception {
        mParameters.set("flash-mode-values", "auto,on,off,torch");
        RecorderCamera recorder = new RecorderCamera();
        recorder.initCamera(mContext, 0, true, 480, 640);
        Camera camera = cameraOf(recorder);
        // the camera starts in auto flash, which the switch turns off first
        recorder.toggleFlashMode();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // After the first switch to off, the test expects off and torch to alternate, so on and
        // auto are not reached again.
        recorder.toggleFlashMode();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        recorder.toggleFlashMode();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
