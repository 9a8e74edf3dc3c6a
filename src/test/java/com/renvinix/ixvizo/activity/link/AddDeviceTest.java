/*
 * Walks the add-device flows through real screen transitions. Each test opens AddDevice or a later
 * screen, catches the activity it starts with next, and opens that in turn. It then checks what
 * DeviceStandIn heard, what the cloud user holds, and what DeviceManger and the app's database
 * keep. Before every test, loggedInOnWifi leaves a logged-in user, a 2.4 GHz Wi-Fi named Home,
 * Bluetooth on and a listener recording data-change tags. Bluetooth runs through Robolectric's
 * scanner and GATT shadows and the QR scanner through the camera shadow's preview callback, while
 * waits idle the main looper so background work reaches the screens.
 */
package com.renvinix.ixvizo.activity.link;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvinix.ixvizo.activity.web.ResetPage;
import com.renvinix.ixvizo.model.DeviceItem;
import com.renvinix.ixvizo.util.IxvizoBoxApplication;
import com.renvinix.znlib.view_activity.CaptureActivity;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BLE.BaseBLEDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiBLEGateway;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.model.BLEProtocalModel;
import com.sdk.opple.wifi.util.BlePacketUtil;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.ui.commonui.DataChangeBus;
import com.ui.crons.Http;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudStandIn;
import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device: the screens started as Android starts them, the stand-ins as the device and the cloud. */
public class AddDeviceTest extends StandInHarness {

	/**
	 * Static because JUnit makes a new instance per test, so each login uses a new number:
	 * 13900000100, then 13900000101, and so on.
	 */
	private static int phone = 100;
	/**
	 * Also static, so every joining device across the run gets its own IDL and MAC.
	 */
	private static int nextJoin = 3000;
	private CloudStandIn.User user;
	private final Context app = RuntimeEnvironment.getApplication();
	/** The data changes the screens sent (4: refresh the device list). */
	private final List<Integer> changes = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

	@Before
	public void loggedInOnWifi() throws Exception {
		IxvizoLink.StopSearchandCallback(); // no link left from another test
		standIn.clear(); // and only the devices of this test answer the search
		user = login("13900000" + phone++);
		// 2412 MHz lies in the 2.4 GHz band; the 5180 MHz used later lies in the 5 GHz band and is
		// refused.
		wifi(true, 2412);
		shadowOf(IxvizoApplication.BLEadapter).setEnabled(true);
		// Registered per test on the application context; waits on changes.contains(4) look for
		// the tags collected here.
		DataChangeBus.register(app, (tag, b) -> changes.add(tag));
	}

	private void wifi(boolean connected, int frequency) {
		// Both system services are shaped so any check on connection, SSID or band sees the same
		// picture. With connected false, Wi-Fi is marked disconnected while the SSID and frequency
		// are still set.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setFrequency(frequency);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
	}

	private int pos(int datapos) {
		// Maps a link type to its row in deviceDatas by linear search, and the first match wins. A
		// missing type fails the test at once rather than clicking a wrong row.
		for (int i = 0; i < IxvizoBoxApplication.deviceDatas.size(); i++) {
			if (IxvizoBoxApplication.deviceDatas.get(i).getDatapos() == datapos) {
				return i;
			}
		}
		throw new AssertionError("no device type with link type " + datapos);
	}

	private <T extends Activity> T open(Class<T> page, Intent i) {
		// setClass replaces any component on the intent, so both fresh intents and those caught by
		// next open as the given class.
		return Robolectric.buildActivity(page, i.setClass(app, page)).setup().get();
	}

	private Intent next(final Activity from, Class<?> page) throws Exception {
		// Allows up to 10 s for the screen to start something. getNextStartedActivity then
		// consumes it, so a later call sees only later starts.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), i.getComponent().getClassName());
		return i;
	}

	private void waitFor(Callable<Boolean> done, long ms) throws Exception {
		// Polls in 50 ms steps up to ms, so 10000 allows about 200 rounds, idling the main looper
		// each time. The last check fails the test with a plain assertion error.
		for (long t = 0; t < ms && !done.call(); t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private String latestDialogText() {
		// Idles first so a dialog shown by posted work is counted, then reads only the message
		// view of the newest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	private String text(int res) {
		return app.getString(res);
	}

	/** A device the stand-in lets join once it hears the Wi-Fi's name and password. */
	private DeviceStandIn.Device joining(int sku) {
		// IDL 3000 gives MAC 09 08 07 06 0B B8 00 00: bytes 4 and 5 carry the IDL's low 16 bits.
		int idl = nextJoin++;
		byte[] mac = new byte[] { 9, 8, 7, 6, (byte) (idl >> 8), (byte) idl, 0, 0 };
		// Only one device waits to join at a time, and this replaces any earlier one.
		standIn.joining = new DeviceStandIn.Device(mac, sku, "New " + idl, idl);
		return standIn.joining;
	}

	/** ConfigNetwork for the device type at position p of the list, started from its ResetPage. */
	private ConfigNetwork configNetwork(int p) throws Exception {
		// item_pos picks the device type row, and ConfigNetwork is opened from the intent that
		// ResetPage started.
		ResetPage reset = open(ResetPage.class, new Intent().putExtra("item_pos", p));
		reset.findViewById(R.id.restore_factory_continu_btn).performClick();
		return open(ConfigNetwork.class, next(reset, ConfigNetwork.class));
	}

	@Test
	public void wifiLinkFromTheTypeListToTheNewDeviceInTheCloud() throws Exception {
		AddDevice add = open(AddDevice.class, new Intent());
		ListView list = (ListView) add.findViewById(R.id.add_device_listview);
		// Every device type must get a row.
		assertEquals(IxvizoBoxApplication.deviceDatas.size(), list.getAdapter().getCount());
		final int p = pos(IxvizoLink.wifi_type_qingke);
		DeviceItem item = IxvizoBoxApplication.deviceDatas.get(p);
		shadowOf(list).performItemClick(p);
		ResetPage reset = open(ResetPage.class, next(add, ResetPage.class));
		// The reset page must load the URL built from the chosen type's SKU.
		assertEquals(String.format(Http.RESET_HTTP_STR, item.getSku()),
				shadowOf((WebView) reset.findViewById(R.id.webView)).getLastLoadedUrl());
		reset.findViewById(R.id.restore_factory_continu_btn).performClick();
		Intent i = next(reset, ConfigNetwork.class);
		assertEquals(IxvizoLink.wifi_type_qingke, i.getIntExtra("hardWarePos", -1));

		final ConfigNetwork cn = open(ConfigNetwork.class, i);
		assertEquals("Home", ((TextView) cn.findViewById(R.id.configure_network_edit_name)).getText().toString());
		EditText pwd = (EditText) cn.findViewById(R.id.configure_network_edit_pwd);
		// The eye button toggles: the first click hides the password and the second shows it as
		// visible text.
		cn.findViewById(R.id.configure_network_showpwd_img).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		cn.findViewById(R.id.configure_network_showpwd_img).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		pwd.setText("secret");

		// Queued before Next, so a device is waiting when the link starts.
		final DeviceStandIn.Device dev = joining(item.getSku());
		cn.findViewById(R.id.configure_network_next_step_btn).performClick();
		// The found dialog may already be replaced by the time the looper idles, so finishing also
		// ends the first wait; the second wait allows time for the upload.
		waitFor(() -> text(R.string.link_dialog_founddev).equals(latestDialogText()) || cn.isFinishing(), 15000);
		waitFor(() -> cn.isFinishing(), 10000);
		assertEquals("Home", standIn.heardSsid);
		assertEquals("secret", standIn.heardPwd);
		BaseDevice added = DeviceManger.getDeviceByMac(dev.mac);
		assertEquals(item.getSku(), added.getClassSKU());
		assertTrue(user.devices.containsKey(dev.idl));
		assertEquals(text(R.string.link_toast_success), ShadowToast.getTextOfLatestToast());
		assertFalse(IxvizoLink.isContinue);
		assertTrue(changes.contains(4));
	}

	@Test
	public void withoutTheCloudTheLinkGoesOnWhenAskedAndTheFailedAddEndsTheSearch() throws Exception {
		IxvizoApplication.getSPU().setPWDcloud("00"); // the cloud no longer takes this phone's token
		AddDevice add = open(AddDevice.class, new Intent());
		final int p = pos(IxvizoLink.wifi_type_qingke);
		shadowOf((ListView) add.findViewById(R.id.add_device_listview)).performItemClick(p);
		waitFor(() -> text(R.string.link_dialog_nonetwork).equals(latestDialogText()), 5000);
		// dialog_btn2 on the no-network dialog goes on with the link regardless.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		ResetPage reset = open(ResetPage.class, next(add, ResetPage.class));
		reset.findViewById(R.id.restore_factory_continu_btn).performClick();
		ConfigNetwork cn = open(ConfigNetwork.class, next(reset, ConfigNetwork.class));
		DeviceStandIn.Device dev = joining(IxvizoBoxApplication.deviceDatas.get(p).getSku());
		cn.findViewById(R.id.configure_network_next_step_btn).performClick();
		// The link reaches the device, but the upload is refused, so the not-uploaded dialog shows
		// and the user's cloud list lacks the device.
		waitFor(() -> text(R.string.link_dialog_notupload).equals(latestDialogText()), 15000);
		assertFalse(user.devices.containsKey(dev.idl));
		assertFalse(IxvizoLink.isContinue); // the search ends here, with no second failure at 100 s
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertTrue(cn.isFinishing());
	}

	@Test
	public void forceStopEndsTheLink() throws Exception {
		// No device waits to join, so the link keeps searching until it is stopped.
		standIn.joining = null;
		ConfigNetwork cn = configNetwork(pos(IxvizoLink.wifi_type_marvel));
		cn.findViewById(R.id.configure_network_next_step_btn).performClick();
		// After 1.5 s the search is still on. The idle then shows the link dialog, whose first
		// button forces the stop.
		Thread.sleep(1500);
		assertTrue(IxvizoLink.isContinue);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertFalse(IxvizoLink.isContinue);
		assertTrue(cn.isFinishing());
	}

	/** A Bluetooth advert with the product's SKU (at 21, after a factory code at 19 that isn't the new one). */
	private ScanResult advert(String address, int sku) {
		// The record is 62 zero bytes except the SKU, written as 4 bytes from intToByte at offset
		// 21. ScanRecord.parseFromBytes is not public API, so it is reached by reflection.
		byte[] rec = new byte[62];
		System.arraycopy(ByteUtil.intToByte(sku), 0, rec, 21, 4);
		ScanRecord sr = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
				ReflectionHelpers.ClassParameter.from(byte[].class, rec));
		BluetoothDevice bt = IxvizoApplication.BLEadapter.getRemoteDevice(address);
		// Signal strength -40 and timestamp 0.
		return new ScanResult(bt, sr, -40, 0);
	}

	private void deliver(ScanResult r) throws Exception {
		// Waits up to 3 s for the screen to register its scan, then calls every registered
		// callback. The list is copied first, so a callback that stops the scan cannot disturb the
		// loop.
		waitFor(() -> !shadowOf(IxvizoApplication.BLEadapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000);
		for (ScanCallback cb : new ArrayList<ScanCallback>(shadowOf(IxvizoApplication.BLEadapter.getBluetoothLeScanner()).getScanCallbacks())) {
			cb.onScanResult(1, r);
		}
	}

	@Test
	public void bluetoothDeviceIsFoundAddedAndSaved() throws Exception {
		AddDevice add = open(AddDevice.class, new Intent());
		ListView list = (ListView) add.findViewById(R.id.add_device_listview);
		shadowOf(list).performItemClick(pos(IxvizoLink.ble_type_xiaoo));
		deliver(advert("11:22:33:44:55:66", SKUUtil.SKU_BLE_XiaoO));
		waitFor(() -> changes.contains(4), 5000);
		// The advert's address becomes the device MAC, padded with two zero bytes to 8.
		BaseDevice dev = DeviceManger.getDeviceByMac(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0, 0 });
		assertTrue(dev instanceof BaseBLEDevice);
		assertEquals(SKUUtil.SKU_BLE_XiaoO, dev.getClassSKU());
		// and saved: the app's database gives it back
		DeviceManger.getDeviceList().clear();
		// The list was emptied just above, so the lookup can only succeed through what
		// ReadDataBase restores.
		IxvizoApplication.getDBM().ReadDataBase();
		assertEquals(SKUUtil.SKU_BLE_XiaoO, DeviceManger.getDeviceByMac(dev.getMac()).getClassSKU());
	}

	@Test
	public void bluetoothScanWithNoDeviceFailsAfter20s() throws Exception {
		AddDevice first = open(AddDevice.class, new Intent());
		shadowOf((ListView) first.findViewById(R.id.add_device_listview)).performItemClick(pos(IxvizoLink.ble_type_xiaoo));
		// The first scan runs 3 s before the dialog's first button stops it; the second scan must
		// then run its own full time.
		Thread.sleep(3000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick(); // forced stop
		// chosen again: the first scan's timer does not end this one
		AddDevice add = open(AddDevice.class, new Intent());
		long start = System.currentTimeMillis();
		shadowOf((ListView) add.findViewById(R.id.add_device_listview)).performItemClick(pos(IxvizoLink.ble_type_xiaoo));
		waitFor(() -> text(R.string.ble_link_no_dev).equals(latestDialogText()), 25000);
		// At least 19 s against a 20 s limit leaves room for timer and polling slack. The dialog's
		// button must then open ConfigNetworkStatus with status 2.
		assertTrue(System.currentTimeMillis() - start >= 19000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertEquals(2, next(add, ConfigNetworkStatus.class).getIntExtra("status", 0));
	}

	@Test
	public void assistantLinkSendsTheWifiOverGattAndShowsItsFailure() throws Exception {
		ConfigNetwork cn = configNetwork(pos(IxvizoLink.mix_type_assistant_link));
		((EditText) cn.findViewById(R.id.configure_network_edit_pwd)).setText("pw123");
		cn.findViewById(R.id.configure_network_next_step_btn).performClick();
		// The advert carries the speaker light's SKU; the link takes it as the assistant device it
		// connects to over GATT.
		deliver(advert("AA:BB:CC:DD:EE:01", SKUUtil.SKU_WifiSpeaker_Light));

		// the assistant device connects: services found, then the app writes its frame
		waitFor(() -> IxvizoLink.getAssisBLEDevice() != null && ReflectionHelpers.getField(IxvizoLink.getAssisBLEDevice(), "BLEGatt") != null, 5000);
		BluetoothGatt gatt = ReflectionHelpers.getField(IxvizoLink.getAssisBLEDevice(), "BLEGatt");
		assertEquals("AA:BB:CC:DD:EE:01", gatt.getDevice().getAddress());
		ShadowBluetoothGatt sg = shadowOf(gatt);
		// One RX service holding a TX characteristic that takes writes without response and also
		// notifies, added so discovery finds it.
		BluetoothGattService service = new BluetoothGattService(BaseBLEDevice.RX_SERVICE_UUID, 0);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BaseBLEDevice.TX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(tx);
		sg.addDiscoverableService(service);
		final BluetoothGattCallback app = IxvizoLink.getAssisBLEDevice().GattCallback;
		final List<byte[]> written = new ArrayList<byte[]>();
		// The shadow calls this wrapper, which passes connection, discovery and notifications on
		// to the app's callback and records each write. Values are cloned so later changes to the
		// characteristic cannot alter what was recorded.
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { written.add(c.getValue().clone()); }
			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
		});
		// Reporting a successful connection to the app's callback sets off the rest of the
		// exchange.
		app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// The expected chunk count comes from splitting a blank frame of the same size, the way
		// the app splits its own. That frame is the header plus 32 bytes of SSID and 32 of
		// password.
		final int chunks = BlePacketUtil.unmountData_new(new byte[BLEProtocalModel.HEADER_LEN + 64]).size();
		waitFor(() -> written.size() == chunks, 5000);
		byte[] frame = null;
		// Every chunk is fed to readData in order, and the value after the last chunk is taken as
		// the whole frame.
		for (byte[] chunk : written) {
			frame = BlePacketUtil.readData(chunk);
		}
		// The message type is the short at offset 9. The SSID and password follow the header, each
		// in its own 32-byte field.
		assertEquals(0x0235, ByteUtil.byteToShort(frame, 9));
		assertEquals("Home", ByteUtil.byteToLightName(frame, BLEProtocalModel.HEADER_LEN, 32));
		assertEquals("pw123", ByteUtil.byteToLightName(frame, BLEProtocalModel.HEADER_LEN + 32, 32));

		// the device answers "wrong password": a red dialog, then back to the list
		BLEProtocalModel answer = new BLEProtocalModel(ByteUtil.shortToByte((short) 5));
		answer.setMsgtype((short) 0x0236);
		// The answer is split the same way and pushed chunk by chunk through the notification
		// callback, as the device would send it.
		for (byte[] chunk : BlePacketUtil.unmountData_new(answer.PacktWithoutSqNo())) {
			tx.setValue(chunk);
			app.onCharacteristicChanged(gatt, tx);
		}
		waitFor(() -> text(R.string.ble_link_pwd_error).equals(latestDialogText()), 3000);
		assertFalse(IxvizoLink.isContinue);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertTrue(cn.isFinishing());
	}

	/** The camera's preview frame (NV21) of a QR code with this text. */
	private byte[] frame(String text, int w, int h) throws Exception {
		// The QR square's side is the shorter frame edge. Dark modules become luma 0 and
		// everything else 255, filling the NV21 Y plane of w*h bytes. The interleaved chroma half
		// of w*h/2 bytes stays zero, so a 640 by 480 frame is 460800 bytes.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				yuv[y * w + x] = (byte) (x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}

	@Test
	public void fastScanOfALinkHintPicksTheProductAndItsLinkType() throws Exception {
		DeviceItem item = IxvizoBoxApplication.deviceDatas.get(pos(IxvizoLink.wifi_type_lexin));
		AddDevice add = open(AddDevice.class, new Intent());
		add.findViewById(R.id.fast_scan_btn).performClick();
		Intent ask = next(add, CaptureActivity.class);

		// Registers a camera so CaptureActivity can open one. A blank preview must leave it
		// running, and a frame carrying the link code must finish it with RESULT_OK.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CaptureActivity scan = open(CaptureActivity.class, ask);
		Camera cam = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		shadowOf(cam).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in view yet
		assertFalse(scan.isFinishing());
		String code = ScanQRCodeUtil.CreatQRCode_Link(IxvizoLink.wifi_type_lexin, item.getSku(), item.getCode_name());
		shadowOf(cam).invokePreviewCallback(frame(code, size.width, size.height));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		// The scanner's result intent goes back to AddDevice. It must lead on to the reset page
		// for that SKU and to ConfigNetwork with the code's link type.
		shadowOf(add).receiveResult(ask, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		ResetPage reset = open(ResetPage.class, next(add, ResetPage.class));
		assertEquals(String.format(Http.RESET_HTTP_STR, item.getSku()),
				shadowOf((WebView) reset.findViewById(R.id.webView)).getLastLoadedUrl());
		reset.findViewById(R.id.restore_factory_continu_btn).performClick();
		assertEquals(IxvizoLink.wifi_type_lexin, next(reset, ConfigNetwork.class).getIntExtra("hardWarePos", -1));
	}

	@Test
	public void scannerWithoutACameraReturns120AndTheListSaysSo() throws Exception {
		// With no camera registered, the scanner finishes at once with RESULT_CAMERA_ERROR, and
		// AddDevice turns that result into the camera toast.
		ShadowCamera.clearCameraInfo();
		AddDevice add = open(AddDevice.class, new Intent());
		add.findViewById(R.id.fast_scan_btn).performClick();
		Intent ask = next(add, CaptureActivity.class);
		CaptureActivity scan = open(CaptureActivity.class, ask);
		assertTrue(scan.isFinishing());
		assertEquals(CaptureActivity.RESULT_CAMERA_ERROR, shadowOf(scan).getResultCode());
		shadowOf(add).receiveResult(ask, CaptureActivity.RESULT_CAMERA_ERROR, null);
		assertEquals(text(R.string.scan_tip_camera_problem_or_occupied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gatewaySearchAddsItsMeshChildren() throws Exception {
		BaseDevice gateway = device(SKUUtil.SKU_BLEGATEWAY, "Gateway");
		byte[] childMac = new byte[] { 5, 5, 5, 5, 1, 2, 0, 0 };
		// The child, with IDL 4321, is added under the held gateway; pos(-3) selects the row whose
		// link type is -3.
		held(gateway).meshChildren.add(new DeviceStandIn.Device(childMac, SKUUtil.SKU_BLEMESH_LIGHT_DOWNLIGHT, "Downlight", 4321));
		AddDevice add = open(AddDevice.class, new Intent());
		shadowOf((ListView) add.findViewById(R.id.add_device_listview)).performItemClick(pos(-3));
		ResetPage reset = open(ResetPage.class, next(add, ResetPage.class));
		reset.findViewById(R.id.restore_factory_continu_btn).performClick();
		waitFor(() -> changes.contains(4), 10000);
		assertNotNull(DeviceManger.getDeviceByMac(childMac));
		// The gateway search adds the child without starting another screen. The user's cloud list
		// must then hold 4321, and the gateway must receive message 0x02170000 within 3 s.
		assertEquals(null, shadowOf(reset).getNextStartedActivity());
		assertTrue(user.devices.containsKey(4321));
		waitFor(() -> held(gateway).received.contains(0x02170000), 3000);
	}

	@Test
	public void aGatewaySearchWithoutItsEndReplyCallsBackOnce() throws Exception {
		WifiBLEGateway gateway = (WifiBLEGateway) device(SKUUtil.SKU_BLEGATEWAY, "Silent");
		gateway.setIDL(gateway.getIDL() + 50000); // the stand-in doesn't answer it
		ReflectionHelpers.setField(gateway, "searchtime", 9000); // the poll ends it after 1 s
		Result r = new Result() { };
		gateway.SEND_SEARCH_BLEDEVICE(r);
		// The silent gateway must give exactly one timeout call; after another 9000 of passTime,
		// no second call may be queued.
		assertEquals("timeout", r.next());
		passTime(9000);
		assertEquals(null, r.calls.poll());
	}

	@Test
	public void noWifiAnd5GhzAreRefused() throws Exception {
		AddDevice add = open(AddDevice.class, new Intent());
		ListView list = (ListView) add.findViewById(R.id.add_device_listview);
		// While disconnected, the Wi-Fi type is refused with the no-Wi-Fi dialog. Once connected
		// on 5180 MHz, a 5 GHz channel, it is refused as not 2.4 GHz, and the fast scan starts no
		// scanner either.
		wifi(false, 2412);
		shadowOf(list).performItemClick(pos(IxvizoLink.wifi_type_qingke));
		assertEquals(text(R.string.link_dialog_nowifi), latestDialogText());
		wifi(true, 5180);
		shadowOf(list).performItemClick(pos(IxvizoLink.wifi_type_qingke));
		assertEquals(text(R.string.link_dialog_not24g), latestDialogText());
		add.findViewById(R.id.fast_scan_btn).performClick();
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void qrCodesThatAreIllegalForeignOrOldAreRefused() throws Exception {
		Result r = new Result() { };
		// Plain text is no link code and gives fail:2.
		ScanQRCodeUtil.GetLinkFromQRCode("not a code", r);
		assertEquals("fail:2", r.next());
		String link = ScanQRCodeUtil.CreatQRCode_Link(0, 1, "普通灯具");
		// Decoding with flags 0, flipping the low bit of byte 20 and re-encoding keeps valid
		// Base64 but alters the content, which must also give fail:2.
		byte[] broken = android.util.Base64.decode(link, 0);
		broken[20] ^= 1;
		ScanQRCodeUtil.GetLinkFromQRCode(android.util.Base64.encodeToString(broken, 0), r);
		assertEquals("fail:2", r.next());
		// A well-formed code with the other code name gives fail:14, and a device share code given
		// to GetDataFromQRCode gives fail:3.
		ScanQRCodeUtil.GetLinkFromQRCode(ScanQRCodeUtil.CreatQRCode_Link(0, 1, "电商插排"), r);
		assertEquals("fail:14", r.next());

		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Old");
		ScanQRCodeUtil.GetDataFromQRCode(ScanQRCodeUtil.ShareDevice(dev), r);
		assertEquals("fail:3", r.next());
	}
}
