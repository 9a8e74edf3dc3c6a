/*
 * Ties the camera to the resume/pause cycle: onResume opens the camera and starts a preview with
 * this activity as the frame callback, onPause releases it, and the SurfaceHolder callback sets
 * the preview display once the surface exists. Frames are decoded one by one in onPreviewFrame,
 * and the first readable QR code closes the camera and finishes the activity with its text. A
 * failure to open ends the activity at once with the custom result code.
 */
package com.renvinix.znlib.view_activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elight.ixvizo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner: shows the camera's preview and decodes its frames until one holds a QR code,
 * then returns RESULT_OK with the code's text as "deviceinfo". When the camera can't be opened
 * (none, or in use) it returns RESULT_CAMERA_ERROR.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * A custom result code, distinct from RESULT_OK and RESULT_CANCELED, that callers check in
	 * onActivityResult.
	 */
	public static final int RESULT_CAMERA_ERROR = 120;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader is reused for every frame; the reset in the finally keeps one frame's state out
	 * of the next.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() without an id may return null; a null here is handled below in the
			// same way as a failure.
			camera = Camera.getNumberOfCameras() == 0 ? null : Camera.open();
			if (camera != null) {
				// If the surface does not exist yet, surfaceCreated sets the display again once it
				// does.
				camera.setPreviewDisplay(holder);
				camera.setPreviewCallback(this);
				camera.startPreview();
			}
		} catch (Exception e) {
			// Any failure while opening or starting releases the camera and leaves it null, so the
			// check below ends the activity.
			closeCamera();
		}
		if (camera == null) {
			setResult(RESULT_CAMERA_ERROR);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Releasing the camera in onPause frees it while the activity is in the background;
		// onResume opens it again.
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so that no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** A preview frame (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The size is read for each frame from the camera parameters, so width and height match
		// the buffer's layout.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return; // no code in this frame: wait for the next one
		} finally {
			reader.reset();
		}
		// The camera is closed before finishing so that no further frames call back into a
		// finishing activity.
		closeCamera();
		setResult(RESULT_OK, new Intent().putExtra("deviceinfo", text));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		// Only when onResume has already opened a camera; otherwise onResume sets the display
		// itself.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(h);
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
	}
}
