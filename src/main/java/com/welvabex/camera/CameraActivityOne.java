package com.welvabex.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.quabenix.ExternalActions;
import com.welvabex.utils.JSONHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The CAMERA input of MixExternal: the live preview of a device camera (android.hardware.Camera)
 * in a SurfaceView that fills the element's view group. The camera index is the input's channel.
 * The instruction "capture" (plain, or JSON {"type":"capture"}) saves a JPEG picture into the
 * source's save_path and reports it through ExternalEvents (code 1 {file}, or code 0 {error}).
 */
@SuppressWarnings("deprecation")
public class CameraActivityOne implements ExternalActions, SurfaceHolder.Callback {
	private static final String TAG = "CameraActivityOne";
	private final Context mContext;
	private ViewGroup mViewLayer;
	private Rect mRect;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId = 0;
	private boolean mStarted = false;
	private JSONObject mSource = new JSONObject();
	private ExternalEvents mEvents;

	public CameraActivityOne(Context context) {
		mContext = context;
	}

	@Override
	public void setInitial(Rect rect, Context context, ViewGroup viewGroup) {
		mViewLayer = viewGroup;
		mRect = rect;
	}

	@Override
	public void setSource(JSONObject data, ExternalEvents eEvents) {
		mSource = data;
		mEvents = eEvents;
	}

	@Override
	public void prepare() {
		if (mViewLayer == null || mSurfaceView != null)
			return;
		mSurfaceView = new SurfaceView(mViewLayer.getContext());
		mSurfaceView.getHolder().addCallback(this);
		mViewLayer.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void start() {
		mStarted = true;
		openCamera();
	}

	@Override
	public void destroy(boolean pure) {
		mStarted = false;
		closeCamera();
		if (mViewLayer != null)
			mViewLayer.removeAllViews();
		mSurfaceView = null;
		mHolder = null;
	}

	@Override
	public void setInstruction(String instruction) {
		if (instruction == null)
			return;
		String type = instruction.trim();
		try {
			type = JSONHandler.getJsonParam(new JSONObject(instruction), "type", "");
		} catch (JSONException e) {
		}
		if (type.equalsIgnoreCase("capture"))
			takePicture();
	}

	@Override
	public JSONArray getInputInfo() {
		JSONArray inputs = new JSONArray();
		try {
			JSONObject input = new JSONObject();
			input.put("type", "CAMERA");
			JSONArray channels = new JSONArray();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				JSONObject chan = new JSONObject();
				chan.put("index", i);
				chan.put("name", "Camera " + i);
				channels.put(chan);
			}
			input.put("channels", channels);
			inputs.put(input);
		} catch (JSONException e) {
		}
		return inputs;
	}

	@Override
	public int getCurrentChannel() {
		return mCameraId;
	}

	@Override
	public void scanChannels(OnScanningExit callback) {
		// A camera has no channels to scan.
		if (callback != null)
			callback.run(false);
	}

	@Override
	public void setSourceData(TV_SOURCE type, int num) {
		if (type != TV_SOURCE.CAMERA || num < 0 || num >= Camera.getNumberOfCameras() || num == mCameraId)
			return;
		mCameraId = num;
		if (mCamera != null) {
			closeCamera();
			openCamera();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mCamera != null)
			mCamera.stopPreview();
	}

	private void openCamera() {
		if (!mStarted || mCamera != null)
			return;
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			mCamera = null;
			report(0, "error", "camera " + mCameraId + " unavailable: " + e.getMessage());
			return;
		}
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null)
			return;
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			report(0, "error", "preview: " + e.getMessage());
		}
	}

	private void closeCamera() {
		if (mCamera == null)
			return;
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private void takePicture() {
		if (mCamera == null)
			return;
		final File dir = new File(JSONHandler.getJsonParam(mSource, "save_path", ""));
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// The preview stops after a picture.
					camera.startPreview();
					dir.mkdirs();
					File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
						} finally {
							out.close();
						}
						report(1, "file", file.getAbsolutePath());
					} catch (IOException e) {
						report(0, "error", "save " + file + ": " + e.getMessage());
					}
				}
			});
		} catch (RuntimeException e) {
			report(0, "error", "capture: " + e.getMessage());
		}
	}

	private void report(int code, String key, String value) {
		Log.i(TAG, key + ": " + value);
		if (mEvents == null)
			return;
		JSONObject param = new JSONObject();
		try {
			param.put(key, value);
		} catch (JSONException e) {
		}
		mEvents.onChange(this, code, param);
	}
}
