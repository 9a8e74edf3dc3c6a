/*
 * Sets the camera page's layout. In initData it keeps the token from the intent and, once the base
 * class has found the device, titles the page with the device's name and fills the placeholder
 * with its serial.
 */
package com.renvinix.ixvizo.activity.spec;

import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.ui.commonui.BaseControlActivity;

/**
 * The camera of a camera light, opened by ActivityCameraLight with the action
 * "com.ixvizo.wifi_camera_light" and the extras accessToken (the camera cloud's) and mac, once the
 * camera is added to that cloud. The live video is the device's own stream, which can't be had
 * here: its place shows a plain placeholder naming the camera's serial.
 */
public class ActivityCameraLive extends BaseControlActivity {

	/** The camera cloud's token the video stream is opened with. */
	private String accessToken;

	@Override
	public void initView() {
		setContentView(R.layout.activity_camera_live);
	}

	@Override
	public void initData() {
		super.initData();
		accessToken = getIntent().getStringExtra("accessToken");
		// The cast below assumes the device found from the intent is a WifiCameraLight; with no
		// device, the placeholder keeps the layout's text and no title is set here.
		if (deviceNotNull()) {
			setTitle(baseDevice.getAucDesc());
			((TextView) findViewById(R.id.camera_live_video)).setText(
					getString(R.string.camera_live_video, ((WifiCameraLight) baseDevice).getSerial()));
		}
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
	}
}
