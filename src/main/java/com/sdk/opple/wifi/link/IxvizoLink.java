/*
 * Runs device network provisioning. StartLink stores the callback and link type, starts the
 * provisioning method that the type selects, and launches a thread that broadcasts a device search
 * every second. The search succeeds when setLinkingDev makes LinkingDev non-null; the loop then
 * stops provisioning, notifies the callback and adds the device through SyncDeviceUtil. All state
 * is static and shared by every call, so a second StartLink overwrites the callback, type and
 * handles of the first. StopLinking undoes the method that LinkType names, StopSearchandCallback
 * ends the loop and clears the callback, and ForceStopLink runs both in that order.
 */
package com.sdk.opple.wifi.link;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.mxchip.easylink.EasyLinkAPI;
import com.sdk.opple.wifi.adapter.BLE_Adapter.BLE_Scan_Adapter;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.callback.ILinkCallback;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BLE.BLEAssitantLinkDev;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.link.lexin.EspWifiAdminSimple;
import com.sdk.opple.wifi.link.lexin.EsptouchTask;
import com.sdk.opple.wifi.link.lexin.IEsptouchTask;
import com.sdk.opple.wifi.link.marvel.ConnectCallBack;
import com.sdk.opple.wifi.link.marvel.MarvelLink;
import com.sdk.opple.wifi.link.runxin.RXLink;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备配网：按配网类型启动配网，并循环搜索配网成功的设备
 */
public class IxvizoLink {

	//连接中的设备
	private static BaseDevice LinkingDev = null;
	/**
	 * Assistant BLE device that the assistant-link type sends the SSID and password to; it is set
	 * through setAssisBLEDevice and cleared by ReleaseAssisBLEDevice.
	 */
	private static BLEAssitantLinkDev assisBLEDevice = null;
	public static BaseDevice getLinkingDev(){
		return LinkingDev;
	}

	/**
	 * Setting a non-null device here is what the search loop in StartLink watches for; the device
	 * is also kept in upLoadDev.
	 */
	public static void setLinkingDev(BaseDevice dev){
		LinkingDev = dev;
		upLoadDev = dev;
	}

	public static BLEAssitantLinkDev getAssisBLEDevice() {
		return assisBLEDevice;
	}

	public static void setAssisBLEDevice(BLEAssitantLinkDev dev) {
		assisBLEDevice = dev;
	}

	//回调
	public static IWifiMsgCallback linkcall;


	/**
	 * Handles for each provisioning method, kept so StopLinking can stop the one that LinkType
	 * names; each is set only by its own StartLink branch or branches.
	 */
	private static RXLink RunXin;
	private static MarvelLink MarLink;
	private static IEsptouchTask LeXin;
	private static EspWifiAdminSimple mWifiAdmin;
	/**
	 * JSON requests for BLNetwork: starts begins easyconfig with the SSID and password, and stops
	 * cancels it; StopLinking sends stops again.
	 */
	private static String starts;
	private static String stops;
	private static String GATEWAYIP;
	private static String LocalIP;

	private static BLNetwork GubeiLink;

	private static EasyLinkAPI elapi;
	//连接类型
	public static int LinkType = 0;
	//超时设置
	public static final int linktimeout = 100000;
	//是否继续配网及搜索
	public static boolean isContinue = false;

	/**
	 * Values passed as type to StartLink and held in LinkType; StopLinking also handles the
	 * literal 5, which none of these names.
	 */
	public static final int wifi_type_qingke = 0;
	public static final int wifi_type_runxin = 2;//润欣配网
	public static final int wifi_type_lexin = 3;//乐鑫配网
	public static final int wifi_type_marvel = 4;
	public static final int wifi_type_mix_guebifirst = 7;//先用博联配网，再用EasyLink配网
	public static final int ble_type_xiaoo = 6;//蓝牙配网
	public static final int mix_type_assistant_link = 8;//BLE 助联配网
	public static final int soft_ap_link = 9;//softap配网

	//是否阻止搜索
	public static boolean isBlocked = true;
	/**
	 * Set once the search loop has acted on a found device, so it acts only once per session;
	 * StopSearchandCallback resets it.
	 */
	private static boolean foundDev = false;
	private static BaseDevice upLoadDev = null;

	/**
	 *
	 * 开始配网
	 * @param ssid
	 * @param pwd
	 */
	public static void StartLink(final int type,final String ssid,final String pwd, final Context ctx,IWifiMsgCallback call) {
		// isContinue gates every provisioning phase and the search loop, so it is set before any
		// thread starts.
		isContinue = true;
		isBlocked = false;
		linkcall = call;
		LinkType = type;
		// Holds the gateway address, which is what getBroadcastAddress returns.
		GATEWAYIP = getBroadcastAddress(ctx);
		//本机IP
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// getIpAddress packs the address lowest octet first, and intToIp unpacks it in that order.
		LocalIP = intToIp(ipAddress);
		// Taken before any method starts, so the 100000 ms timeout in the search loop counts from
		// this call.
		final long curtime = System.currentTimeMillis();
		JSONObject startj = new JSONObject();
		JSONObject stopj = new JSONObject();
		JSONObject initj = new JSONObject();
		switch (type) {
			case  wifi_type_qingke:
				// A JSONException only prints its trace; the strings are still built from whatever
				// was put before it.
				try {
					initj.put("api_id", 1);
					initj.put("command", "network_init");
					initj.put("license", "YOUR_BROADLINK_LICENSE");
					initj.put("type_license", "YOUR_BROADLINK_TYPE_LICENSE");
					startj.put("api_id", 10000);
					startj.put("command", "easyconfig");
					startj.put("ssid", ssid);
					startj.put("password", pwd);
					startj.put("broadlinkv2", 1);
					startj.put("dst", "");
					stopj.put("api_id", 10001);
					stopj.put("command", "cancel_easyconfig");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				starts = startj.toString();
				stops = stopj.toString();
				String inits = initj.toString();
				// Both libraries are created, and BLNetwork is initialised with network_init,
				// before the timed thread starts.
				elapi = new EasyLinkAPI(ctx);
				GubeiLink = BLNetwork.getInstanceBLNetwork(ctx);
				GubeiLink.requestDispatch(inits);
				new Thread() {
					public void run() {
						try {
							// EasyLink runs for 49 s, then there is a 2 s gap, then BLNetwork
							// easyconfig runs for 49 s. Each phase checks isContinue first, so a
							// stop between phases skips the rest. A phase already running sleeps
							// out its 49 s and then makes its own stop call.
							if (isContinue) {
								elapi.startEasyLink(ctx, ssid, pwd);
								Thread.sleep(49000);
								elapi.stopEasyLink();
							}
							Thread.sleep(2000);
							if (isContinue) {
								// starts is dispatched on its own thread so this thread is free to
								// count the 49 s and then send stops.
								new Thread() {
									@Override
									public void run() {
										GubeiLink.requestDispatch(starts);
									}
								}.start();
								Thread.sleep(49000);
								GubeiLink.requestDispatch(stops);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			case  wifi_type_runxin:
				RunXin = RXLink.getInstence();
				// Exceptions from setConnection are only printed; Startconnection is still called.
				try {
					RunXin.setConnection(ssid, pwd, "234.0.0.2", LocalIP);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				RunXin.Startconnection();
				break;
			case wifi_type_lexin:
				mWifiAdmin = new EspWifiAdminSimple(ctx);
				String apBssid = mWifiAdmin
						.getWifiConnectedBssid();
				// Without a connected BSSID no Esptouch task starts, yet the search loop below
				// still runs until the timeout.
				if(apBssid != null){
					LeXin = new EsptouchTask(ssid,apBssid,pwd,false,ctx);
					new Thread(){
						public void run() {
							// The task runs on its own thread; StopLinking interrupts LeXin to end
							// it.
							LeXin.executeForResult();
						};
					}.start();
				}
				break;
			case wifi_type_marvel:
				MarLink = MarvelLink.getInstence();
				// didConnect does nothing, so a linked device is detected only by the search loop.
				MarLink.StartLink(ctx, ssid, pwd, new ConnectCallBack() {
					@Override
					public void didConnect() {

					}
				});
				break;
			case wifi_type_mix_guebifirst:
				try {
					initj.put("api_id", 1);
					initj.put("command", "network_init");
					initj.put("license", "YOUR_BROADLINK_LICENSE");
					initj.put("type_license", "YOUR_BROADLINK_TYPE_LICENSE");
					startj.put("api_id", 10000);
					startj.put("command", "easyconfig");
					startj.put("ssid", ssid);
					startj.put("password", pwd);
					startj.put("broadlinkv2", 1);
					startj.put("dst", "");
					stopj.put("api_id", 10001);
					stopj.put("command", "cancel_easyconfig");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				starts = startj.toString();
				stops = stopj.toString();
				String inits2 = initj.toString();
				elapi = new EasyLinkAPI(ctx);
				GubeiLink = BLNetwork.getInstanceBLNetwork(ctx);
				GubeiLink.requestDispatch(inits2);
				new Thread() {
					public void run() {
						try {
							// The same phases as the first case in reverse order: BLNetwork
							// easyconfig first, then EasyLink, each for 49 s with 2 s gaps.
							if (isContinue) {
								new Thread() {
									@Override
									public void run() {
										GubeiLink.requestDispatch(starts);
									}
								}.start();
								Thread.sleep(49000);
								GubeiLink.requestDispatch(stops);
							}
							Thread.sleep(2000);
							if (isContinue) {
								elapi.startEasyLink(ctx, ssid, pwd);
								Thread.sleep(49000);
								elapi.stopEasyLink();
								Thread.sleep(2000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			// Nothing is started here, since BLE provisioning goes through StartBLELink, but the
			// search loop below still runs.
			case ble_type_xiaoo:
				break;
			case mix_type_assistant_link:
				if (getAssisBLEDevice() != null) {
					getAssisBLEDevice().SEND_SSID_PWD(ssid, pwd);
				} else {
					// No assistant device yet: scan for one; once it is connected, send to it.
					SearchAssitantDev(BLE_Scan_Adapter.scan_type_assitantlink, new IWifiMsgCallback() {
						public void onSucess() { getAssisBLEDevice().SEND_SSID_PWD(ssid, pwd); }
						public void onSucess_String(String s) { }
						public void onSucess_ByteArray(byte[] b) { }
						public void onFail_String(String s) { }
						public void onFail_Content(int code) { }
						public void onTimeout() { }
					});
				}
				break;
			case soft_ap_link:
				// A null callback is passed, so no reply from this send reaches linkcall; success
				// is seen only by the search loop.
				SEND_SOFTAP(ssid, pwd, null);
				break;
			default:
				break;
		}
		// Search loop. It broadcasts a device search every second until isContinue goes false. The
		// first time LinkingDev is set while foundDev is false, it stops the link, reports msg_sync
		// to an ILinkCallback and adds the device. foundDev keeps this from repeating.
		new Thread() {
			@Override
			public void run() {
				// Finding a device does not end the loop. Only isContinue going false ends it,
				// either through StopSearchandCallback or through the timeout branch below. A
				// device still set at the timeout produces fail_notupload.
				while (isContinue) {
					try {
						PublicMessageManger.SEND_SEARCHDEVICE();
						Thread.sleep(1000);
						if (LinkingDev != null && ! foundDev){
							//已经找到
							foundDev = true;
							// StopLinking ends provisioning but leaves isContinue true, so
							// searches continue while AddNewDevice works.
							StopLinking();
							if (linkcall != null) {
								if (linkcall instanceof ILinkCallback) {
									((ILinkCallback) linkcall).onMessage(IWifiMsgCallback.msg_sync);
								}
								SyncDeviceUtil.AddNewDevice(LinkingDev, linkcall);
							 }

						}

						// After linktimeout (100000 ms) it reports fail_notupload if a device
						// was found and onTimeout if none was, and the search stops.
						if (System.currentTimeMillis() - curtime > linktimeout) {
							if (linkcall != null) {
								if (LinkingDev != null) {
									linkcall.onFail_Content(IWifiMsgCallback.fail_notupload);
								} else {
									linkcall.onTimeout();
								}
							}
							StopLinking();
							StopSearchandCallback();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Sets only LinkType and starts a BLE scan with the callback. It neither sets isContinue nor
	 * starts the search loop, and StopLinking stops the scan only when type is ble_type_xiaoo.
	 */
	public static void StartBLELink(final int type, IWifiMsgCallback call){
		LinkType = type;
		BLE_Scan_Adapter.SEND_START_BLESCAN(BLE_Scan_Adapter.scan_type_bledev, call);
	}

	/**
	 * 停止搜索设备，并且清除回调
	 */
	public static void StopSearchandCallback(){
		// Leaves the running provisioning method alone; ForceStopLink pairs this with StopLinking.
		// Clearing foundDev and LinkingDev lets the next StartLink detect a device afresh.
		isContinue = false;
		foundDev = false;
		LinkingDev = null;
		linkcall = null;
	}

	public static void StopLinking(){
		// Stops only the method named by the current LinkType; handles left from an earlier
		// StartLink of a different type are not touched.
		switch (LinkType) {
			case  wifi_type_qingke:
			case wifi_type_mix_guebifirst:
				// Null until a StartLink of these types, as LinkType starts at this type.
				if (elapi != null) elapi.stopEasyLink();
				if (GubeiLink != null) GubeiLink.requestDispatch(stops);
				break;
			case  wifi_type_runxin:
				RunXin.StopConnection();
				break;
			case wifi_type_lexin:
				if (LeXin != null)
				LeXin.interrupt();
				break;
			case wifi_type_marvel:
				MarLink.StopLink();
				break;
			case 5:
				if (GubeiLink != null) {
					GubeiLink.requestDispatch(stops);
				}
				break;
			case ble_type_xiaoo:
				BLE_Scan_Adapter.SEND_STOP_BLESCAN();
				if (BLE_Scan_Adapter.getScan_callback() != null) {
					BLE_Scan_Adapter.setScan_callback(null);
				}
				break;
			case mix_type_assistant_link:
				ReleaseAssisBLEDevice();
				break;
			default:
				break;
		}
	}


	public static String getBroadcastAddress(Context ctx) {
		WifiManager cm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);

		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo myDhcpInfo = cm.getDhcpInfo();
		DhcpInfo di = wm.getDhcpInfo();

		// The gateway, turned into dotted text by long2ip, is the value this method returns.
		long getewayIpL = di.gateway;
		String getwayIpS = long2ip(getewayIpL);

		long netmaskIpL = di.netmask;
		long2ip(netmaskIpL);

		if (myDhcpInfo == null) {
			return "255.255.255.255";
		} else {
			int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
					| ~myDhcpInfo.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			//实际返回网关地址
			return getwayIpS;
		}
	}

	public static String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	/**
	 * Uses the same lowest-octet-first order as long2ip; the sign bits that ipAddress >> 24 brings
	 * in are removed by & 0xFF.
	 */
	private static String intToIp(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
				+ "." + (ipAddress >> 24 & 0xFF);
	}

	/**
	 * Stops the provisioning method, ends the search loop and drops the callback, so no later
	 * result reaches it.
	 */
	public static void ForceStopLink(){
		StopLinking();
		StopSearchandCallback();
	}

	public static void StopALL(){
		ForceStopLink();
	}

	/**
	 * The callback goes to the BLE scan; StartLink's assistant branch uses its onSucess to send
	 * the SSID and password.
	 */
	public static void SearchAssitantDev(int assit_devtype, IWifiMsgCallback callback) {
		// Any previous assistant device is released and cleared before the new scan starts.
		ReleaseAssisBLEDevice();
		BLE_Scan_Adapter.SEND_START_BLESCAN(assit_devtype, callback);
	}

	/**
	 * Releases BLE resources and stops the device's timeout thread before clearing the field; it
	 * does nothing when no device is held.
	 */
	private static void ReleaseAssisBLEDevice() {
		if (getAssisBLEDevice() != null) {
			getAssisBLEDevice().ReleaseBLEResource();
			getAssisBLEDevice().stop_ble_timeout_thread();
			setAssisBLEDevice(null);
		}
	}

	//配置softap
	public static void SEND_SOFTAP(String ssid, String pwd, IWifiMsgCallback callback) {
		// msg is 49 zero-filled bytes: the SSID sits at offsets 0 to 31 and the password at 32 to
		// 47, each padded with zeros, and byte 48 stays zero.
		int msgtype = 0x2350000;
		byte[] msg = new byte[49];
		byte[] bssid = ByteUtil.StringTobyte(ssid);
		byte[] bpwd = ByteUtil.StringTobyte(pwd);
		// An SSID over 32 bytes or a password over 16 bytes returns silently, with no send and no
		// callback; a 33-byte SSID, for example, sends nothing.
		if (bssid.length > 32 || bpwd.length > 16) {
			return;
		}
		System.arraycopy(bssid, 0, msg, 0, bssid.length);
		System.arraycopy(bpwd, 0, msg, 32, bpwd.length);
		FastPackageUtil.SEND_BROADCAST_CALLBACK(msgtype, msg, 1, 3000,callback);
	}
}
