/*
 * Lists the devices held by DeviceManger and drives pull-to-refresh, QR-code sharing, adding,
 * tap-to-control and long-press deletion. Each action is sent with sendSynchCmd under an int tag.
 * Its outcome comes back through cmdCallBack(int, Bundle), onTimeout or onFail, keyed on that same
 * tag. These handlers redraw the list, open a control screen or broadcast a data change.
 * Subclasses build the adapter in extInitAdapter and may claim taps or state responses through
 * extOnItemClick and extResponseCall. A local receiver, registered in initData and removed in
 * onDestroy, redraws the list on active reports.
 */
package com.renvinix.ixvizo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BLE.BaseBLEDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiSpeakerLight_1003;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.ScanResult;
import com.sdk.opple.wifi.util.NetUtil;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.VerifyUser;
import com.ui.dialog.IxvizoDialog;
import com.ui.dialog.IxvizoLoadingDialog;
import com.ui.dialog.helper.SingleButtonRed;
import com.ui.helper.LogAnaHelper;
import com.renvinix.ixvizo.MainActivity;
import com.renvinix.ixvizo.activity.conlight.ActivityLightSet;
import com.renvinix.ixvizo.activity.conlight.ActivitySetBright;
import com.renvinix.ixvizo.activity.conlight.ActivitySetColor;
import com.renvinix.ixvizo.activity.conlight.ActivitySetCt;
import com.renvinix.ixvizo.activity.conlight.ActivitySetMusic;
import com.renvinix.ixvizo.activity.conlight.ActivitySetSwitch;
import com.renvinix.ixvizo.activity.link.AddDevice;
import com.renvinix.ixvizo.activity.web.ResetPage;
import com.renvinix.ixvizo.adapter.DeviceAdapter;
import com.renvinix.ixvizo.broad.RefreshBroadcastReceiver;
import com.renvinix.ixvizo.listener.NullCallback;
import com.renvinix.ixvizo.model.SKUClass;
import com.renvinix.ixvizo.util.BleHelper;
import com.renvinix.ixvizo.util.Util;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.common.MyLogger;
import com.renvinix.znlib.util.MyToast;
import com.renvinix.znlib.view_activity.CaptureActivity;
import com.renvinix.znlib.widget.pull_refresh_layout.PullRefreshLayout;

import java.util.Collections;
import java.util.Comparator;

public abstract class Fragment_lights extends BaseBleFragment implements PullRefreshLayout.OnRefreshListener {

	protected ListView mLgtListView;
	private PullRefreshLayout mSwipeLayout;
	private LinearLayout mNoDevice;
	// 长按删除时记录的设备MAC
	private byte[] deleteMac;
	/**
	 * Command tags shared by the senders and the response handlers; deletion uses the literal tag
	 * 512, and dataChangeHander also reacts to the literal tags 4 and 11.
	 */
	private static final int SEARCH = 1;

	private static final int UPD_PWD = 2;
	private static final int SEARCH_STATE = 4;
	private static final int SHARE_DATA_OBTAIN = 5;
	public static final int CONNECT_DEVICE = 6;
	public static final int SOCKET_ATATUS = 7;

	MyLogger logger = MyLogger.getLogger("Fragment_lights");
	/**
	 * Request code of the QR scanner (CaptureActivity).
	 */
	private final static int reqCode = 100;
	/**
	 * Used only by drawAtDelay, which clears it before posting, so at most one delayed redraw is
	 * pending.
	 */
	private Handler myHander = new Handler();
	private BleHelper bleHelper;
	/**
	 * Kept so that, once Bluetooth has been switched on, the same row can be clicked again.
	 */
	private int lastDevicesPostion;
	protected DeviceAdapter mDeviceAdp;

	@Override
	public void initView() {
		setContentView(R.layout.fragment_lights);
		mLgtListView = (ListView) findViewById(R.id.lgt_list);
		mSwipeLayout = (PullRefreshLayout) findViewById(R.id.id_swipe);
		mSwipeLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.main_color));
		mNoDevice = (LinearLayout) findViewById(R.id.no_device);
	}

	@Override
	public void initTitleBar() {
		setLeftButtonClick(R.drawable.scan_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				startActivityForResult(intent, reqCode);
			}
		});
		setRightButtonClick(R.drawable.add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogAnaHelper.print(R.string.log_click_add_device);
				forward(AddDevice.class);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();

		// Runs the SEARCH branch of cmdCallBack(int, Bundle) directly, which sorts and draws the
		// list and reads nothing from the bundle.
		cmdCallBack(SEARCH, null);

		// Tag 11 is the one dataChangeHander turns into syncDev.
		if(((MainActivity)getActivity()).newDev()){
			logger.debug("SyncDevice onSucess:");
			sendDataChangeBroadcast(11, null);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				receiver, intentFilter);

		bleHelper = new BleHelper(getContext());
	}

	@Override
	public void initEvent() {

		super.initEvent();

		mLgtListView.setFocusable(false);

		mSwipeLayout.setOnRefreshListener(Fragment_lights.this);

		mLgtListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						mPosition = position;
						final BaseDevice sDev = mDeviceAdp.getDatas().get(
								position);
						lastDevicesPostion = position;

						LogAnaHelper.print(R.string.log_click_device, sDev.getClassSKU(), sDev.getAucDesc());
						// A BLE device with Bluetooth off stops here; on success, performItemClick
						// replays the tap on the remembered row, which runs this listener again
						// with Bluetooth on.
						if(sDev instanceof BaseBLEDevice && !bleHelper.isOpenBluetooth()){
							bleHelper.isOpenBluetooth(new BleHelper.BleCallback() {
								@Override
								public void success() {
									mLgtListView.performItemClick(null,lastDevicesPostion,0);
								}
							});
							return;
						}

						// Control goes ahead only when the user check passes, no refresh is
						// running and the subclass has not consumed the tap.
						if (VerifyUser.verifyDeviceIsFriend(Fragment_lights.this, sDev)
								&& !mSwipeLayout.isRefreshing() && !extOnItemClick(position)) {

							DialogTxt txt = new DialogTxt();
							txt.setLoadingTxt(R.string.device_dialog_clickstart);
							txt.setTimeoutTxt(R.string.device_dialog_clicktimeout);
							txt.addFailStatus(IWifiMsgCallback.fail_xiaowei_notbind, R.string.speed_light_no_bind);
							txt.addFailStatus(IWifiMsgCallback.fail_xiaowei_binding, R.string.speed_light_binding);
							txt.setFailEvent(new DialogTxt.FailEvent() {
								@Override
								public void onFail(int code) {
									// fail_xiaowei_notbind is expected only from a WifiSpeakerLight_1003, since
									// sDev is cast to it. The device URL is Base64-encoded into a
									// bind link; if no app resolves it, a fixed web address is
									// opened instead.
									if (code == IWifiMsgCallback.fail_xiaowei_notbind) {
										Intent intent = new Intent(
												"android.intent.action.VIEW");
										String deviceUrl = Uri
												.parse(((WifiSpeakerLight_1003) sDev)
														.getUrl()).toString();
										intent.setData(Uri
												.parse("tencentxw://device/bind?data="
														+ Base64
																.encodeToString(
																		deviceUrl
																				.getBytes(),
																		Base64.DEFAULT)));
										if (intent.resolveActivity(getActivity()
												.getPackageManager()) != null) {
											startActivity(intent);
										} else {
											Intent downloadIntent = new Intent();
											downloadIntent.setAction("android.intent.action.VIEW");
											Uri content_url = Uri
													.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.xiaowei&channel=0002160650432d595942&fromcase=60001#opened");
											downloadIntent.setData(content_url);
											startActivity(downloadIntent);
										}
									}
								}
							});

							// The SEARCH_STATE branch of cmdCallBack reads these same "sku" and
							// "mac" keys to choose and open the control screen.
							Bundle params = new Bundle();
							params.putInt("sku", sDev.getClassSKU());
							params.putByteArray("mac", mDeviceAdp.getDatas().get(position).getMac());
							sendSynchCmd(new RunActionSynch() {

								@Override
								public void run(IWifiMsgCallback callback)
										throws Exception {
									sDev.SEND_QUERYDEVICESTATE(callback);
								}
							}, SEARCH_STATE, true, txt, params);
						}
					}
				});

		// 长按删除设备
		mLgtListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// Any exception while preparing the deletion is swallowed; returning true
						// consumes the long press either way, so no item click follows.
						if (!mSwipeLayout.isRefreshing() && view.isPressed())
							try {
								deleteMac = mDeviceAdp.getDatas().get(position)
										.getMac();
								// 准备删除设备
								final BaseDevice sDev = DeviceManger.getDeviceByMac(deleteMac);
								LogAnaHelper.print(R.string.log_del_device, sDev.getIDL());
								DialogTxt dialogTxt = new DialogTxt(R.string.deletedevice_dialog_ing,
										R.string.deletedevice_dialog_fail,
										R.string.deletedevice_dialog_fail,
										R.string.deletedevice_dialog_start);
								dialogTxt.setConfirm(true);
								sendSynchCmd(new RunActionSynch() {

									@Override
									public void run(IWifiMsgCallback callback)
											throws Exception {
										sDev.SEND_REMOVEDEVICE(callback);
									}
								}, 512, true, dialogTxt);
							} catch (Exception e) {
							}
						return true;
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				receiver);
	}

	/**
	 * 搜索已添加的灯泡
	 */
	private void searchDevs() {
		// 刷新智能解设备
		setLoadingText(R.string.tip_loading);
		sendSynchCmd(new RunActionSynch() {

			@Override
			public void run(IWifiMsgCallback callback) throws Exception {
				PublicMessageManger.SEND_REFRESHDEVICE(callback);
			}
		}, SEARCH);
	}

	/**
	 * 等待同步设备
	 */
	private void syncDev() {
		setLoadingText(R.string.tip_sync_dev_ing);
		sendSynchCmd(new RunActionSynch() {
			@Override
			public void run(IWifiMsgCallback callback) throws Exception {
				PublicMessageManger.SEND_REFRESHDEVICE(callback);
			}
		}, SEARCH, true);

	}

	/**
	 * 命令回调，刷新完成后隐藏刷新动画
	 */
	protected void cmdCallBack(int tag) {
		// Same refresh completion as the SEARCH branch of cmdCallBack(int, Bundle), except that
		// the list is not re-sorted.
		super.cmdCallBack(tag);
		switch (tag) {
		case SEARCH:
			mSwipeLayout.setRefreshing(false);
			drawView();
			drawAtDelay(3000);
			break;

		default:
			break;
		}
	}

	protected abstract boolean extResponseCall(int tag, Bundle b);

	protected abstract void extInitAdapter();

	protected abstract boolean extOnItemClick(int position);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The scanner returns RESULT_CAMERA_ERROR for the camera-problem toast.
		switch (requestCode) {
			case reqCode:
				if (resultCode == Activity.RESULT_OK) {
					DialogTxt scanDialogTxt = new DialogTxt(
							R.string.scan_dialog_scaning,
							R.string.scan_dialog_failtimeout,
							R.string.scan_dialog_failtimeout);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_illegal, R.string.scan_dialog_qrillegal);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_oldversion, R.string.scan_dialog_oldversioncode);
					scanDialogTxt.addFailStatus(12,R.string.scan_dialog_codetimeout);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_timeout, R.string.scan_dialog_failtimeout);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_samedevice, R.string.scan_dialog_failinlist);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_downloadlight, R.string.scan_dialog_downloadlight);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_downloadhome, R.string.scan_dialog_downloadhome);
					scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_sameshare, R.string.scan_dialog_sameshare);

					// The scanned text is handed to GetDataFromQRCode, and its result returns
					// under SHARE_DATA_OBTAIN.
					final String datas = data.getStringExtra("deviceinfo");
					logger.debug("qrcode data:" + datas);
					sendSynchCmd(new RunActionSynch() {

						@Override
						public void run(IWifiMsgCallback callback) throws Exception {
							ScanQRCodeUtil.GetDataFromQRCode(datas, callback);
						}
					}, SHARE_DATA_OBTAIN, true, scanDialogTxt);

				} else if (resultCode == CaptureActivity.RESULT_CAMERA_ERROR) {
					MyToast.showShort(R.string.scan_tip_camera_problem_or_occupied);
				}
				break;
		}
		// The superclass sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void cmdCallBack(int tag, Bundle b) {
		super.cmdCallBack(tag, b);

		switch (tag) {
			case SEARCH:

				sortSmartList();
				mSwipeLayout.setRefreshing(false);
				drawView();
				drawAtDelay(3000);
				break;
			// The screen is chosen in order: the subclass's extResponseCall, then a class
			// registered for the SKU, then the SKU's control method. For example, a control method
			// of 0x07 opens ActivitySetCt, and any value other than the five listed opens
			// ActivityLightSet.
			case SEARCH_STATE:

				sortSmartList();
				drawView();

				Bundle macBundle = new Bundle();
				macBundle.putByteArray("mac", b.getByteArray("mac"));

				int classSKU = b.getInt("sku");
				if (!extResponseCall(tag, b)) {
					// 如果智能设备的Class还不存在
					Class<?> forClass = SKUClass.searchClass(classSKU);
					if (null != forClass) {
						forward(forClass, macBundle);
						return;
					}

					// 如果灯泡品系还不支持
					int searchControlMethod = SKUClass
							.searchControlMethod(classSKU);
					switch (searchControlMethod) {
						case 0x01:
							forward(ActivitySetSwitch.class, macBundle);
							break;
						case 0x03:
							forward(ActivitySetBright.class, macBundle);
							break;
						case 0x07:
							forward(ActivitySetCt.class, macBundle);
							break;
						case 0x0F:
							forward(ActivitySetColor.class, macBundle);
							break;
						case 0x1F:
							forward(ActivitySetMusic.class, macBundle);
							break;
						default:
							forward(ActivityLightSet.class, macBundle);
							break;
					}
				}
				break;
			case SHARE_DATA_OBTAIN:
				byte[] data = b.getByteArray("data");
				ScanResult result = ScanQRCodeUtil.getScanresultFromData(data);
				logger.debug("result:" + result);
				// Message types 1 and 3 only redraw. Type 2 needs a connected, non-5G Wi-Fi; only
				// then does scanForword check the internet and open ResetPage for result.name.
				if (result.msgtype == 1) {
					drawView();

				} else if (result.msgtype == 2) {
					if (!NetUtil.isWifiConnected(getContext())) { // 判断是否已连接wifi
						new SingleButtonRed(getContext(), R.string.link_dialog_nowifi).show();
					} else if (Util.is5G()) { // 判断是否2.4G Wifi
						new SingleButtonRed(getContext(), R.string.link_dialog_not24g).show();
					} else {
						// 添加调取网络是否可用的协议
						scanForword(result.name);
					}
				} else if (result.msgtype == 3) {
					drawView();
				}
				break;
			// Deletion finished: the cache entry for the hex MAC is removed unless that string is
			// empty, then tag 4 is broadcast.
			case 512:
				String macStr = com.ui.egateway.helper.Util.toHexString(deleteMac);
				if(!TextUtils.isEmpty(macStr)){
					MyApplication.mCache.remove(macStr);
				}
				sendDataChangeBroadcast(4, null);
				ActivityStackControlUtil.finishProgram(0);
				break;
			case CONNECT_DEVICE:
				drawView();
				break;
			case SOCKET_ATATUS:
				sendDataChangeBroadcast(4, null);
				break;

		}

	}

	public void onTimeout(int tag) {
		super.onTimeout(tag);
		// State and connect timeouts only redraw, and socket status re-broadcasts tag 4. Other
		// tags, such as SEARCH, SHARE_DATA_OBTAIN and 512, also stop the refresh spinner.
		if (SEARCH_STATE == tag
				|| CONNECT_DEVICE == tag) {
			LogAnaHelper.print(R.string.log_enter_device_timeout);
			drawView();
		} else if (SOCKET_ATATUS == tag) {
			sendDataChangeBroadcast(4, null);
		} else {
			mSwipeLayout.setRefreshing(false);
			drawView();
		}
	}

	@Override
	public void onFail(int tag, Bundle b) {
		super.onFail(tag, b);
		// Branches by tag exactly as onTimeout does, without the timeout log line.
		if (SEARCH_STATE == tag
				|| CONNECT_DEVICE == tag) {
			drawView();
		} else if (SOCKET_ATATUS == tag) {
			sendDataChangeBroadcast(4, null);
		} else {
			mSwipeLayout.setRefreshing(false);
			drawView();
		}
	}

	/**
	 * 刷新设备面板，以及各设备在线状态
	 */
	private void drawView() {
		// An empty device list swaps in the no-device view. Otherwise each device's online and
		// shared state is logged and the subclass rebuilds the adapter.
		if (DeviceManger.getDeviceList().isEmpty()) {
			mNoDevice.setVisibility(View.VISIBLE);
			mLgtListView.setVisibility(View.GONE);
		} else {
			for (BaseDevice sd : DeviceManger.getDeviceList()) {
				logger.debug(sd.getAucDesc() + " 是否在线:" + sd.getIsConnect() + " 是否分享：" + sd.isShared());
			}

			mNoDevice.setVisibility(View.GONE);
			mLgtListView.setVisibility(View.VISIBLE);
			extInitAdapter();
		}
	}

	@Override
	public void dataChangeHander(int tag, Bundle b) {
		super.dataChangeHander(tag, b);

		switch (tag) {
			case UPD_PWD:
				searchDevs();
				break;
			// Tag 4 is broadcast by ResetPage and by the deletion and socket-status branches here.
			case 4:
				LogAnaHelper.print(R.string.log_refresh);
				sortSmartList();
				drawView();
				break;
			case 11:
				syncDev();
				break;
		}

	}

	private void drawAtDelay(int delay) {
		// Cancelling first means repeated SEARCH completions leave a single redraw, 3000 ms after
		// the last one.
		myHander.removeCallbacksAndMessages(null);
		myHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawView();
				logger.debug("定时渲染");
			}
		}, delay);
	}

	class Sort implements Comparator<BaseDevice> {

		@Override
		public int compare(BaseDevice o1, BaseDevice o2) {

			// Orders devices by the natural String order of getAucDesc, which is case-sensitive,
			// so "Zed" sorts before "apple".
			return o1.getAucDesc().compareTo(o2.getAucDesc());
		}

	}

	Sort sort = new Sort();

	private void sortSmartList() {
		// Collections.sort reorders, in place, the list that getDeviceList returns.
		Collections.sort(DeviceManger.getDeviceList(), sort);
	}

	@Override
	public void onRefresh() {
		searchDevs();
	}

	/**
	 * Only stops the refresh spinner if it is running.
	 */
	protected void onCheckNet() {
		if (mSwipeLayout.isRefreshing())
			mSwipeLayout.setRefreshing(false);
	}

	int mPosition = -1;
	private Handler handler = new Handler();

	/**
	 * A loading dialog is shown while the internet is checked. Both outcomes are posted through
	 * handler, so the dialog and navigation run on the thread that created this fragment.
	 * ResetPage then looks the device up by code_name.
	 */
	private void scanForword(final String code_name) {
		final IxvizoLoadingDialog dialog = new IxvizoLoadingDialog(getContext());
		dialog.show();
		NetUtil.isIntnetAva(new NullCallback() {
			@Override
			public void onFail_Content(int code) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the loading dialog becomes a two-button prompt. Confirm still
						// opens ResetPage with code_name; cancel only closes it.
						dialog.setMessage(R.string.link_tip_cloud_fail_is_continu_conf_network)
								.setBtnText(R.string.cancle)
								.setBtnText2(R.string.confirm)
								.translateMode(IxvizoDialog.Mode.YELLOW)
								.dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {
									@Override
									public void onClick(IxvizoDialog dialog) {
										dialog.dismiss();
									}
								}, new IxvizoDialog.DialogClick() {
									@Override
									public void onClick(IxvizoDialog dialog) {
										dialog.dismiss();
										Bundle bundle = new Bundle();
										bundle.putString("code_name", code_name);
										forward(ResetPage.class, bundle);
									}
								});

					}
				});
			}

			@Override
			public void onSucess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("code_name", code_name);
						forward(ResetPage.class, bundle);
						dialog.dismiss();
					}
				});
			}
		});
	}
    /**
     * Registered for WIFI_BROADCAST_ACTIVEREPORT; the reported MAC is ignored and the whole list
     * is redrawn.
     */
    RefreshBroadcastReceiver receiver = new RefreshBroadcastReceiver() {
        @Override
        public void handler(byte[] mac) {
        	// 刷新界面
			drawView();
        }
    };
}
