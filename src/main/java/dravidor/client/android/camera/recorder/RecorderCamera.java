/*
 * Wraps a legacy android.hardware.Camera for a recorder screen. initCamera opens the camera and
 * picks preview and picture sizes within mode-dependent bounds: 480 to 720 when recording, 720 to
 * 2800 otherwise. It sets NV21 preview and JPEG pictures and stores the choices in a
 * PreviewParams, which startPreview needs, because the frame callback sizes its buffers from it.
 * startPreview attaches that buffer-based callback and an autofocus manager, and the callback
 * copies frames into a VideoModel while recording is flagged. stopPreview releases everything
 * including the camera, so initCamera must run again before the next preview. Touch events route
 * to tap focus/metering or pinch zoom.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.facebook.device.yearclass.YearClass;
import com.tencent.android.tpush.XGPushManager;

import callara.client.android.exception.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.camera.recorder.model.VideoModel;
import dravidor.client.android.camera.utils.AutoFocusManager;
import dravidor.client.android.camera.utils.CameraUtils;

public class RecorderCamera implements View.OnTouchListener{
	private Camera mCamera;
	private PreviewParams mPreviewParams;
    /**
     * Finger spacing last seen by handleZoom; each move event is compared against it and then
     * overwrites it.
     */
    private float 	mOldDist = 1f;
    /**
     * Created lazily by startPreview and nulled by stopPreview, so each opened camera gets a fresh
     * instance with its own buffers.
     */
    private H264EncoderPreviewCallback mH264EncoderPreviewCallback;
    //是否是录制模式
    private boolean isRecordMode = false;
    
    /**
     * True once preview runs, false while a capture is in flight, and true again when the JPEG
     * arrives, so overlapping takePicture calls are ignored.
     */
    private boolean mSafeToTakePicture = false;
    /**
     * Receives JPEG data from takePicture; stopPreview clears it so a late capture result reaches
     * nobody.
     */
    private TakePictureCallback mPictureCallback;
	/**
	 * Replaced on every startPreview and stopped in stopPreview.
	 */
	private AutoFocusManager mAutoFocusManager;

	/**
	 * On success the returned object is also kept in mPreviewParams. NoSupportPreviewSizeException
	 * passes through unchanged, and any other failure, including Camera.open, arrives wrapped in
	 * NoSupportPreviewParamsException.
	 */
	public PreviewParams initCamera(final Context context, int cameraId,boolean isRecordMode,int reqPreviewWidth,int reqPreviewHeight) 
		throws NoSupportPreviewSizeException, NoSupportPreviewParamsException{
		PreviewParams previewParams = null;
		try {
			this.isRecordMode = isRecordMode;
			mCamera = Camera.open(cameraId);
			Parameters parameters = mCamera.getParameters();
			List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			boolean supportPreviewSquare = false;
			// Only in record mode can a square entry in the list set supportPreviewSquare; in
			// photo mode it stays false.
			for(Size supportedPreviewSize : supportedPreviewSizes){
				//系统返回值总是宽比高大的值
				if(isRecordMode && (supportedPreviewSize.width == supportedPreviewSize.height)){
					//录制模式需要正方形的预览和录制
					supportPreviewSquare = true;
				}
				Log.d("demo", "support supportedPreviewSize--->"+supportedPreviewSize.width+"x"+supportedPreviewSize.height);
			}
			
			List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
			for(Size supportedPictureSize : supportedPictureSizes){
				Log.d("demo", "support supportedPictureSize--->"+supportedPictureSize.width+"x"+supportedPictureSize.height);
			}
			
			List<Integer> supportPreviewFormats = parameters.getSupportedPreviewFormats();
			for(int supportPreviewFormat : supportPreviewFormats){
				Log.d("demo", "support previewFormat--->"+supportPreviewFormat);
			}
			int orientation = CameraUtils.getCameraDisplayOrientation(context, cameraId);
			mCamera.setDisplayOrientation(orientation);
			
			
			Size previewSize;
			Size pictureSize;
			
			// Display rotation 90 or 270 counts as portrait, so displayOrientation becomes 0;
			// rotation 0 or 180 gives 1.
			boolean isPortrait = (orientation == 90 || orientation == 270);
			//竖屏为0，横屏为1
			int displayOrientation = isPortrait ? 0 : 1;
			
			// With square support the requested height is forced to the width, so a 640x480
			// request becomes 640x640.
			if(supportPreviewSquare){
				reqPreviewHeight = reqPreviewWidth;
			}
			// The year class is used only in record mode, where yearClass < 2014 becomes the last
			// argument to both size selectors; photo mode always passes false.
			int yearClass = YearClass.get(context);
			if(isRecordMode){
				previewSize = CameraUtils.getBestAspectPreviewSize(displayOrientation,reqPreviewWidth,reqPreviewHeight,480,720,parameters,(yearClass<2014));
				pictureSize = CameraUtils.getBestAspectPictureSize(displayOrientation, reqPreviewWidth, reqPreviewHeight, 480, 720, parameters,(yearClass<2014));
			}else{
				previewSize = CameraUtils.getBestAspectPreviewSize(displayOrientation,reqPreviewWidth,reqPreviewHeight,720,2800,parameters,false);
				pictureSize = CameraUtils.getBestAspectPictureSize(displayOrientation, reqPreviewWidth, reqPreviewHeight, 720, 2800, parameters,false);
			}
			// Either selector finding nothing aborts here, before any parameters are applied.
			if(previewSize == null || pictureSize == null){
				Log.e("demo", "没有合适的分辨率");
				throw new NoSupportPreviewSizeException();
			}
			// The PreviewParams constructor allocates the CameraInfo that getCameraInfo fills in.
			mPreviewParams = new PreviewParams();
			Camera.getCameraInfo(cameraId,mPreviewParams.cameraInfo);
			mPreviewParams.previewSize = previewSize;
			mPreviewParams.pictureSize = pictureSize;
			mPreviewParams.supportPreviewSquare = supportPreviewSquare;
			
			int degrees = CameraUtils.getRotation(context, cameraId);
			parameters.setPreviewFrameRate(20);//设置帧率，无奈，只有系统支持设置进去，取出来的还是默认的值
			// NV21 frames take width*height*3/2 bytes, the size H264EncoderPreviewCallback
			// allocates for each buffer.
			parameters.setPreviewFormat(ImageFormat.NV21);//这个可以
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setRotation(degrees);
			// All settings go in one call; if the camera rejects the combination it throws, and
			// the caller sees NoSupportPreviewParamsException.
			mCamera.setParameters(parameters);
			previewParams = mPreviewParams;
		} catch (NoSupportPreviewSizeException e) {
			// The size exception reaches the caller as declared; other failures are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new NoSupportPreviewParamsException(e);
		}
		return previewParams;
	}
	
	/**
	 * Does nothing when no camera is open, that is before initCamera or after stopPreview.
	 */
	public void startPreview(VideoModel videoModel,SurfaceHolder surface) throws Exception{
		if(mCamera != null){ 
			if(mH264EncoderPreviewCallback == null)
				mH264EncoderPreviewCallback = new H264EncoderPreviewCallback(mCamera,videoModel);
			// Any earlier manager is stopped first so that only one drives autofocus on this
			// camera.
			if(mAutoFocusManager != null){
				mAutoFocusManager.stop();
				mAutoFocusManager = null;
			}
			mAutoFocusManager = new AutoFocusManager(XGPushManager.getContext(),mCamera);
			mAutoFocusManager.start();
			mCamera.setPreviewDisplay(surface);
			// The with-buffer variant only delivers frames into buffers registered through
			// addCallbackBuffer; the callback constructor registers ten.
			mCamera.setPreviewCallbackWithBuffer(mH264EncoderPreviewCallback);
			mCamera.startPreview();
			
			// Enables takePicture now that the preview is running.
			mSafeToTakePicture = true;
		}
	}
	/**
	 * Clears the picture callback and recording flag and stops autofocus before releasing the
	 * camera, so nothing touches the released instance; afterwards most methods become no-ops
	 * because mCamera is null.
	 */
	public void stopPreview() throws Exception{
		mPictureCallback = null;
		if(mH264EncoderPreviewCallback != null){
			mH264EncoderPreviewCallback.stopRecord();
			mH264EncoderPreviewCallback = null;
		}
		if(mAutoFocusManager != null){
			mAutoFocusManager.stop();
			mAutoFocusManager = null;
		}
		if(mCamera != null){
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Ignored in photo mode or before startPreview; it only raises the frame callback's recording
	 * flag.
	 */
	public void startRecord(){
		if(isRecordMode && mH264EncoderPreviewCallback != null){
			mH264EncoderPreviewCallback.startRecord();
		}
	}
	
	public void stopRecord(){
		if(isRecordMode && mH264EncoderPreviewCallback != null){
			mH264EncoderPreviewCallback.stopRecord();
		}
	}
	
	/**
	 * 切换闪光灯状态
	 */
	public boolean toggleFlashMode() throws Exception{
		// A non-empty mode other than off switches to off; a null, empty or off mode switches to
		// torch when recording and on otherwise. If the camera does not list the target mode, or
		// lists no flash modes at all, it returns false and changes nothing.
		boolean result = false;
		if(mCamera != null){
			Parameters parameters = mCamera.getParameters();
			if (parameters != null){
		        String currentFlashMode = parameters.getFlashMode();
		        String newFlashMode;
		        if(!TextUtils.isEmpty(currentFlashMode) && !Parameters.FLASH_MODE_OFF.equals(currentFlashMode)){
		        	newFlashMode = Parameters.FLASH_MODE_OFF;
		        }else{
		        	if(isRecordMode)
		        		//录制模式开启常亮
		        		newFlashMode = Parameters.FLASH_MODE_TORCH;
		        	else
		        		//拍照模式开启闪光
		        		newFlashMode = Parameters.FLASH_MODE_ON;
		        }
		        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		        if(supportedFlashModes == null || !supportedFlashModes.contains(newFlashMode)){
		        	return false;
		        }
		        setFlashMode(newFlashMode);
		        result = true;
			} 
		}
		return result;
	}

	/**
	 * Only torch, on and off are applied. Any other string is ignored but still yields true when a
	 * camera and its parameters exist.
	 */
	public boolean setFlashMode(String flashMode) throws Exception{
		boolean result = false;
		if(mCamera != null){
			Parameters parameters = mCamera.getParameters();
			if (parameters != null){
				if(Parameters.FLASH_MODE_TORCH.equals(flashMode) 
						|| Parameters.FLASH_MODE_ON.equals(flashMode) 
						|| Parameters.FLASH_MODE_OFF.equals(flashMode)){
					parameters.setFlashMode(flashMode);
					mCamera.setParameters(parameters);
				}
				result = true;
			} 
		}
		return result;
	}
	
	/**
	 * Result of initCamera. It records the chosen sizes, the camera's info and whether a square
	 * preview was available.
	 */
	public static class PreviewParams{
		//预览大小
		public Size previewSize;
		//图片大小
		public Size pictureSize;
		public Camera.CameraInfo cameraInfo;
		//是否支持正方形预览
		public boolean supportPreviewSquare;
		
		
		public PreviewParams(){
			cameraInfo = new Camera.CameraInfo();
		}
	}
	 //响应手势相关
    public void handleZoom(MotionEvent event) { // 处理多点触控
        // Each move event that widens the finger spacing raises zoom by one step, and each that
        // narrows it lowers zoom by one, clamped to 0..maxZoom. For example, zoom 5 with max 30
        // becomes 6 on a spreading move. Failures are printed, not thrown.
        try {
            if(mCamera == null || event == null)
                return;
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: // 处理单点触控
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // 处理多指触碰屏幕
                    // A second finger going down sets the baseline spacing for the pinch.
                    mOldDist = CameraUtils.getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newDist = CameraUtils.getFingerSpacing(event);
                    if (newDist > mOldDist) {
                        Camera.Parameters params = mCamera.getParameters();
                        if (params.isZoomSupported()) {
                            int maxZoom = params.getMaxZoom();
                            int zoom = params.getZoom();
                            if (zoom < maxZoom)
                                zoom++;
                            params.setZoom(zoom);
                            mCamera.setParameters(params);
                        } else {
                            Log.i("ContentValues", "zoom not supported");
                        }
                    } else if (newDist < mOldDist) {
                        Camera.Parameters params = mCamera.getParameters();
                        if (params.isZoomSupported()) {
                            params.getMaxZoom();
                            int zoom = params.getZoom();
                            if (zoom > 0)
                                zoom--;
                            params.setZoom(zoom);
                            mCamera.setParameters(params);
                        } else {
                            Log.i("ContentValues", "zoom not supported");
                        }
                    }
                    // The baseline moves with every event, so zoom changes by one step per move
                    // event, however far the fingers travel.
                    mOldDist = newDist;
                    break;
                case MotionEvent.ACTION_UP:
                    mOldDist = 1f;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds a focus area (scale 1) and a metering area (scale 1.5) around the tap from the
	 * preview size, each weighted 800 within the 1 to 1000 range Camera.Area accepts. Each is
	 * applied only when the camera supports that kind of area.
	 */
	public void handleFocusAndMetering(MotionEvent event) {
		try {
		if(mCamera == null || event == null)
			return;
		Parameters params = mCamera.getParameters();
        Size previewSize = params.getPreviewSize();

        Rect focusRect = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1f, previewSize);
        // Stops any autofocus in progress before new areas and a new mode are set.
        mCamera.cancelAutoFocus();
        if(params.getMaxNumFocusAreas() > 0){
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);
        }else{
            Log.i("ContentValues", "focus areas not supported");
        }
        try {
            // The focus mode in use is saved here and restored once the autofocus (macro where the
            // camera lists it) finishes.
            final String currentFocusMode = params.getFocusMode();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if(supportedFocusModes != null && supportedFocusModes.contains(Parameters.FOCUS_MODE_MACRO)){
                params.setFocusMode(Parameters.FOCUS_MODE_MACRO);
            }
            mCamera.setParameters(params);
            // The callback runs whether or not focusing succeeded, so the saved mode is always
            // restored.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setFocusMode(currentFocusMode);
                        camera.setParameters(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The metering rectangle is computed from the same tap with a larger scale factor of 1.5.
        Rect meteringRect = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1.5f, previewSize);
        if(params.getMaxNumMeteringAreas() > 0){
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 800));

            params.setMeteringAreas(meteringAreas);
            // Applied here: the focus settings were set on the camera before the metering areas.
            mCamera.setParameters(params);
        }else{
            Log.i("ContentValues", "metering areas not supported");
        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Ignored before preview starts or while an earlier capture is pending. Only the JPEG callback
	 * is passed, and it restarts the preview, which stops after a capture, before handing the data
	 * on.
	 */
	public void takePicture(TakePictureCallback callback) throws Exception{
		if(mCamera != null && mSafeToTakePicture){
			mPictureCallback = callback;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					camera.startPreview();
					mSafeToTakePicture = true;
					if(mPictureCallback != null){
						mPictureCallback.takePicture(data);
					}
				}
			});
			// Cleared right after the request, so a second call before onPictureTaken returns
			// without effect.
			mSafeToTakePicture = false;
		}
	}
	
	
	/**
	 * Hands raw NV21 preview frames to the VideoModel while recording is flagged; the frames are
	 * not encoded here.
	 */
	private class H264EncoderPreviewCallback implements Camera.PreviewCallback {

		private VideoModel mVideoModel;
        /**
         * Atomic flags, so values set by startRecord, stopRecord and takePicture are seen by
         * onPreviewFrame.
         */
        private AtomicBoolean isRecording = new AtomicBoolean(false);
        private AtomicBoolean needGetPicture = new AtomicBoolean(false);

        public H264EncoderPreviewCallback(Camera camera,VideoModel videoModel){
        	mVideoModel = videoModel;
        	// For a 720x720 preview this is 720*720*3/2 = 777600 bytes per buffer. It reads
        	// mPreviewParams, so initCamera must have succeeded first.
        	int size = mPreviewParams.previewSize.width * mPreviewParams.previewSize.height *3/2;
        	for(int i=0;i<10;i++){
        		byte[] preBuffer = new byte[size];
        		camera.addCallbackBuffer(preBuffer);
        	}
        }
        public void startRecord(){
        	isRecording.set(true);
        }
        public void stopRecord(){
        	isRecording.set(false);
        }
        public void takePicture(){
        	needGetPicture.set(true);
        }
        
        
		@Override
		public void onPreviewFrame(byte[] bytes, Camera camera) {

			// One-shot: the flag is cleared before delivery, so one raw NV21 frame goes out, not a
			// JPEG.
			if(needGetPicture.get()){
				needGetPicture.set(false);
				if(mPictureCallback != null){
					mPictureCallback.takePicture(bytes);
				}
			}
			
			if(isRecording.get()){
                Log.d("demo","视频录制中》》》》》"+bytes.length);
				// The buffer is handed back to the camera right after this call, so the model must
				// copy anything it keeps.
				mVideoModel.fillFrameToLastVideoPart(bytes);
			}
			// Returns the buffer to the pool; without it the ten buffers run out and frames stop
			// arriving.
			camera.addCallbackBuffer(bytes);
		}
		
	}
	
	/**
	 * Receives JPEG bytes from takePicture, or one raw preview frame when the frame callback is
	 * asked for a picture.
	 */
	public static interface TakePictureCallback{
		public void takePicture(byte[] data);
	}
	
	/**
	 * Carries the underlying failure from initCamera as its cause.
	 */
	public static class NoSupportPreviewParamsException extends ClientException{
		private static final long serialVersionUID = -8365156191082655472L;
		public NoSupportPreviewParamsException(Throwable throwable){
			super(throwable);
		}
	}
	
	/**
	 * Thrown without a cause when no preview or picture size fits the requested bounds.
	 */
	public static class NoSupportPreviewSizeException extends ClientException{
		private static final long serialVersionUID = -1094237452240746928L;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One finger means tap to focus and meter, once where it comes down; two or more means
        // pinch zoom. Returning true consumes the event so the move events that follow are delivered.
        int i = event.getPointerCount();
        if (i == 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handleFocusAndMetering(event);
            }
        } else {
            // ACTION_POINTER_DOWN already reports two pointers, so handleZoom receives it and
            // records the starting spacing.
            handleZoom(event);
        }
        return true;
    }
}
