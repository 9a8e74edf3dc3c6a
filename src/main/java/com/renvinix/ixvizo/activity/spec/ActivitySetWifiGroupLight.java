/*
 * A settings screen for a Wi-Fi group light, built on the camera light screen but with its own
 * layout. For interface mode 2, initData shows a second switch; modes 0 and 2 hide the color and
 * delete controls. The external switch row depends on external mode: mode 0 hides it, 1 and 2 set
 * its label, and 3 shows the camera section. Changing a switch broadcasts tag 4, then tag 14 if
 * the light is closed or 13 if not.
 */
package com.renvinix.ixvizo.activity.spec;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.device.WifiGroupLight;
import com.ui.view.CheckedView;

public class ActivitySetWifiGroupLight extends ActivityCameraLight {
	protected CheckedView mSwitchTwo;
	private TextView      mSwitchName;
	private WifiGroupLight mWifiGroupLight;
	private LinearLayout  mTwoSwitchCon;
	private CheckedView  mSwitch2;
	private final String ANIM_KEY="wifi_group_light";
	@Override
	protected void initLayout() {
		// Replaces the parent's layout method without calling it, so the parent's hideColor call
		// does not happen here.
		setContentView(R.layout.activity_set_wifi_group_light);
	}

	@Override
	public void initView() {
		super.initView();
		mSwitchTwo = (CheckedView) findViewById(R.id.lgt_switch_two);
		mSwitchName = (TextView) findViewById(R.id.switch_name);
		mTwoSwitchCon = (LinearLayout) findViewById(R.id.two_switch_con);
		mSwitch2 =(CheckedView) findViewById(R.id.lgt_switch2);

	}

	@Override
	public void initData() {
		super.initData();
		if (baseDevice != null&&baseDevice instanceof WifiGroupLight) {
			mWifiGroupLight = (WifiGroupLight) baseDevice;
		}
		if (mWifiGroupLight.getInterface_mode()==2) {
			mSwitch2.setVisibility(View.VISIBLE);
			mSwitch2.setChecked(mWifiGroupLight.getIsSecondOpen()==1);
			hideColor();
			hideDel();
		}
		if (mWifiGroupLight.getInterface_mode()==0) {
			hideColor();
			hideDel();
		}
		if (mWifiGroupLight.getExternal_mode()==0) {
			mTwoSwitchCon.setVisibility(View.GONE);
		}else{
			if (mWifiGroupLight!=null) {
				mSwitchTwo.setChecked(mWifiGroupLight.getExternalOpen() == 1);
				if (mWifiGroupLight.getExternal_mode()==2) {
					mSwitchName.setText(R.string.wifi_group_light_sound);
				}
				if (mWifiGroupLight.getExternal_mode()==1) {
					mSwitchName.setText(R.string.wifi_group_light_night);
				}
				if (mWifiGroupLight.getExternal_mode()==3) {
					findViewById(R.id.camera_con).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		// statuschange runs on every change, pressed or not, so setChecked calls from code also
		// broadcast the state.
		mSwitch.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CheckedView view, final boolean checked) {
				if (view.isPressed()) {
					mWifiGroupLight.SEND_DEVICEOPENCLOSE(checked?(byte)1: (byte) 0);
				}
				statuschange();
			}
		});
		if (mWifiGroupLight.getInterface_mode()==2) {
			mSwitch2.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CheckedView view, final boolean checked) {
					if (view.isPressed()) {
						mWifiGroupLight.SEND_SECONDOPENCLOSE(checked?(byte)1: (byte) 0);
					}
					statuschange();
				}
			});
		}
		if (mWifiGroupLight.getExternal_mode()!=0) {
			mSwitchTwo.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CheckedView view, boolean checked) {
					if (view.isPressed()) {
						if (mWifiGroupLight != null) {
							mWifiGroupLight.SEND_EXTERBALOPENCLOSE(checked ? (byte) 1 : (byte) 0);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the light is already off when the screen is shown, tag 14 goes out with init set to
		// 1.
		if (lightClosed()) {
			Bundle b=new Bundle();
			b.putInt("init",1);
			b.putBoolean(ANIM_KEY,true);
			sendDataChangeBroadcast(14,b);
		}
	}

	private void statuschange() {
		Bundle b=new Bundle();
		b.putBoolean(ANIM_KEY,true);
		// Tag 4 goes out with a null bundle; the override reads the bundle only for tags 13 and
		// 14.
		sendDataChangeBroadcast(4,null);
		if (lightClosed()) {
			sendDataChangeBroadcast(14, b);
		}else{
			sendDataChangeBroadcast(13,b);
		}

	}

	private boolean lightClosed() {
		boolean close=true;
		// In interface mode 2 the light counts as closed only when the main switch and the second
		// channel are both 0. In other modes only the main switch decides. A null state counts as
		// open.
		if (mWifiGroupLight.getInterface_mode()==2) {
			if (baseDevice.getState()==null||baseDevice.getState().getSwitch()!=0||mWifiGroupLight==null||mWifiGroupLight.getIsSecondOpen()!=0) {
				close=false;
			}
		}else{
			if (baseDevice.getState()==null||baseDevice.getState().getSwitch()!=0) {
				close=false;
			}
		}
		return close;
	}

	@Override
	public void sendDataChangeBroadcast(int tag, Bundle b) {// open/close broadcasts are only passed on when flagged with ANIM_KEY
		// Tags 13 and 14 are forwarded only when their bundle carries ANIM_KEY as true; every
		// other tag passes straight to the parent.
		if (tag==13||tag==14) {
			if (b.getBoolean(ANIM_KEY)) {
				super.sendDataChangeBroadcast(tag, b);
			}
		}else {
			super.sendDataChangeBroadcast(tag, b);
		}
	}
}
