/*
 * Shows and edits a Wi-Fi camera light's settings: infrared enable, infrared delay, sensitivity
 * and ring choice. Each change is sent as a synchronous device command with a tag, and that tag
 * comes back in cmdCallBack. initData keeps the device, asks CameraHelper for an access token, and
 * fills the widgets through initCompent. initCompent runs again when tag 1048619 returns or when a
 * data-change broadcast with tag 26 arrives. Entering the camera first asks the device for its
 * serial. The reply posts the token, serial and verify code to a remote device-add endpoint. On
 * code 200 or 20017 it starts the cameraAction activity with the token and mac.
 */
package com.renvinix.ixvizo.activity.spec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.dialog.helper.SingleButtonRed;
import com.ui.view.CheckedView;
import com.renvinix.ixvizo.activity.conlight.ActivitySetColor;
import com.renvinix.ixvizo.listener.LgtSeekBarListener;
import com.renvinix.ixvizo.util.CameraHelper;
import com.renvinix.ixvizo.util.IxvizoBoxApplication;
import com.renvinix.znlib.common.MyLogger;
import com.renvinix.znlib.util.MyToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCameraLight extends ActivitySetColor {
	private MyLogger logger = MyLogger.getLogger("ActivityModeWifiLight");
	private CheckedView mInfraredEnable;
	private CheckedView mSenEnable;
	private SeekBar mInfraredBar;
	private TextView mCurrInfraredTxt;
	private Button   mEnterCamera;
	/**
	 * Lower bound of the delay value. The seek bar holds delay minus 10, so progress 0 means a
	 * delay of 10 and a delay of 25 shows as progress 15.
	 */
	private static final int minDelayTime=10;
	/**
	 * Written by the token success callback and read when the device-add form is built. It stays
	 * empty until getToken succeeds.
	 */
	private String token;
	private LinearLayout mRingBtn;
	private TextView mRingName;
	private WifiCameraLight wifiCameraLight;
	/**
	 * Implicit intent action used to open the camera view; the intent names no component.
	 */
	private String cameraAction="com.ixvizo.wifi_camera_light";

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_camera_light);
		// Color controls of the parent color screen are hidden for this device.
		hideColor();
	}

	@Override
	public void initView() {
		super.initView();
		mInfraredEnable = (CheckedView) findViewById(R.id.infra_enable);
		mSenEnable = (CheckedView) findViewById(R.id.sen_switch);
		mInfraredBar = (SeekBar) findViewById(R.id.infra_seekbar);
		mCurrInfraredTxt = (TextView) findViewById(R.id.progress);
		mEnterCamera = findButtonById(R.id.enter_camera);
		mRingBtn = findLinearLayoutById(R.id.ring_btn);
		mRingName= (TextView) findViewById(R.id.ring_name);
		// In the box build the whole row holding the enter-camera button is hidden, not only the
		// button.
		if (((IxvizoBoxApplication)IxvizoBoxApplication.getInstance()).isBoxVer()) {
			((ViewGroup)mEnterCamera.getParent()).setVisibility(View.GONE);
		}

	}

	@Override
	public void initData() {
		super.initData();
		if (baseDevice != null&&baseDevice instanceof WifiCameraLight) {
			wifiCameraLight = (WifiCameraLight) baseDevice;
			mInfraredBar.setPadding(15, 0, 15, 0);
		}
		// The enter-camera button is enabled only after a token arrives; if the token request
		// fails, the screen closes. Without a camera light no token is asked for.
		if (wifiCameraLight != null && TextUtils.isEmpty(token)) {
			CameraHelper.getToken(wifiCameraLight.getAppkey(), wifiCameraLight.getAppsecret(), new CameraHelper.TokenCallback() {
				@Override
				public void fail() {
					finish();
				}

				@Override
				public void success(String token) {
					ActivityCameraLight.this.token=token;
					// The token callback may run off the main thread, so the button is enabled
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mEnterCamera.setEnabled(true);
						}
					});
				}
			});
		}
		// Runs whether or not the device is a camera light; initCompent leaves the widgets
		// untouched when wifiCameraLight is null.
		initCompent();
	}

	private void initCompent() {
		if (wifiCameraLight != null) {
			// An IR_Disable value of 1 shows as checked. A value of 0 hides the whole delay row,
			// and any other value shows it.
			mInfraredEnable.setChecked(wifiCameraLight.getIR_Disable()==1);
			if (wifiCameraLight.getIR_Disable() == 0) {
				((LinearLayout)mInfraredBar.getParent()).setVisibility(View.GONE);
			} else {
				((LinearLayout)mInfraredBar.getParent()).setVisibility(View.VISIBLE);
			}
			// Delay 10 maps to progress 0, so a device delay of 40 gives progress 30 and the label
			// reads 40.
			mInfraredBar.setProgress(wifiCameraLight.getTotalDelayTime()-minDelayTime);
			mCurrInfraredTxt.setText(getString(
					R.string.carema_light_delay, wifiCameraLight.getTotalDelayTime()));
			// Ring numbers are 1-based. Values below 1 are treated as 1, so the index mode-1 is
			// never negative; a stored 0 selects ringName[0].
			int mode=wifiCameraLight.getRingBellNum();
			if (mode<1) {
				mode=1;
			}
			String[] ringName = getResources().getStringArray(R.array.carema_light_rings);
			mRingName.setText(ringName[mode-1]);
			mSenEnable.setChecked(wifiCameraLight.getSensitivity()==1);
		}

	}

	@Override
	public void initEvent() {
		super.initEvent();
		mInfraredEnable
				.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CheckedView view,
												 final boolean checked) {
						// isPressed tells a user tap apart from the setChecked calls in
						// initCompent, so refreshing the widgets does not send commands back to
						// the device.
						if (view.isPressed()) {
							// The reply tag 1048619 is matched in cmdCallBack, which reloads all
							// widgets from the device.
							sendSynchCmd(
									new RunActionSynch() {
										@Override
										public void run(IWifiMsgCallback callback) throws Exception {
											wifiCameraLight.SEND_IR_DISABLE(
													checked ? (byte) 1
															: (byte) 0, callback);
										}
									},1048619, true);

						}
					}
				});
		mInfraredBar.setOnSeekBarChangeListener(new LgtSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// While the user drags, only the label changes; the command is sent from
				// triggerCmd.
				mCurrInfraredTxt.setText(getString(
						R.string.carema_light_delay, progress+minDelayTime));
			}

			@Override
			public void triggerCmd(final int progress) {
				if (wifiCameraLight != null) {
					sendSynchCmd(
							new RunActionSynch() {
								@Override
								public void run(IWifiMsgCallback callback) throws Exception {
									wifiCameraLight.SEND_DELAYTIME(
											progress + minDelayTime, callback);
								}
							}, 1048610, true);
					// The label is set again after sending so it shows the value that was sent,
					// progress plus 10.
					mCurrInfraredTxt.setText(getString(
							R.string.carema_light_delay, progress + minDelayTime));
				}

			}
		});
		mEnterCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inToDetail();
			}
		});
		mRingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ring screen sends the new ring and broadcasts tag 26, and dataChangeHander
				// here then refreshes the ring name.
				forward(ActivityCameraRingSelect.class,getMacBundle());
			}
		});
		mSenEnable.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckedView view,
										 final boolean checked) {
				if (view.isPressed()) {
					sendSynchCmd(
							new RunActionSynch() {
								@Override
								public void run(IWifiMsgCallback callback) throws Exception {
									wifiCameraLight.SEND_SENSITVITY(
											checked ? (byte) 1
													: (byte) 0,callback);
								}
							},1048617,true);

				}
			}
		});
	}

	/**
	 * Asks the device for its serial. The reply arrives in cmdCallBack as tag 1048618, which then
	 * registers the camera online. fail_camera_neterror and fail_camera_initialing map to the network
	 * and init error texts.
	 */
	private void inToDetail() {
		DialogTxt dialogTxt = new DialogTxt();
		dialogTxt.addFailStatus(IWifiMsgCallback.fail_camera_neterror,R.string.dialog_fail_neterror);
		dialogTxt.addFailStatus(IWifiMsgCallback.fail_camera_initialing,R.string.dialog_fail_initerror);
		sendSynchCmd(
				new RunActionSynch() {
					@Override
					public void run(IWifiMsgCallback callback) throws Exception {
						wifiCameraLight.SEND_QUERY_SERIAL(callback);
					}
				},1048618,true,dialogTxt);
	}

	@Override
	public void dataChangeHander(int tag, Bundle b) {
		super.dataChangeHander(tag, b);
		// Tag 26 is the broadcast ActivityCameraRingSelect sends after a ring is saved.
		if (tag==26) {
			initCompent();
		}
	}

	@Override
	public void cmdCallBack(int tag, Bundle b) {
		super.cmdCallBack(tag, b);
		if (tag==1048619) {
			initCompent();
		}
		if (tag==1048618) {
			String url="https://open.ys7.com/api/lapp/device/add";
			RequestBody formbody= new FormBody.Builder()
					.add("accessToken",token)
					.add("deviceSerial",wifiCameraLight.getSerial())
					.add("validateCode",wifiCameraLight.getVerify())
					.build();
			Request request=new Request.Builder()
					.url(url)
					.post(formbody)
					.build();
			// A client derived from the shared one, with 5-second connect, read and write
			// timeouts.
			OkHttpClient client=IxvizoApplication.getOkclient().newBuilder()
					.connectTimeout(5000, TimeUnit.MILLISECONDS)
					.readTimeout(5000,TimeUnit.MILLISECONDS)
					.writeTimeout(5000,TimeUnit.MILLISECONDS)
					.build();
			// enqueue runs these callbacks on an OkHttp worker thread, so UI work inside them goes
			// through runOnUiThread.
			client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					MyToast.showLong("进入失败");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Reads the whole reply body as text, which is then parsed as JSON with an
					// integer code field.
					String data=response.body().string();
					try {
						JSONObject json=new JSONObject(data);
						int code=json.getInt("code");
						// Both 200 and 20017 open the camera screen. Any other code shows the
						// reply's msg in a dialog, or shows nothing when msg is absent.
						if (code==200||code==20017) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Bundle b=new Bundle();
									b.putString("accessToken",token);
									// mac is the device address held by the parent screen; the
									// camera activity receives it along with the token.
									b.putByteArray("mac",mac);
									Intent intent=new Intent(cameraAction);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}else {
							if (json.has("msg")) {
								final String msg=json.getString("msg");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new SingleButtonRed(ActivityCameraLight.this,msg).show();
									}
								});
							}
						}
					} catch (JSONException e) {
						// Reached when the reply is not JSON or has no integer code field.
						e.printStackTrace();
						MyToast.showLong("异常");
					}
				}
			});
		}

	}
}
