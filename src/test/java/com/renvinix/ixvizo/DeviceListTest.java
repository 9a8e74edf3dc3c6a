/*
 * Runs Robolectric tests of the launcher's device list. launch resolves the launcher activity
 * through the package manager and builds MainActivity from that Intent, after the harness's device
 * and login calls have put devices and a user in place. Helpers read rows as the user sees them,
 * wait while draining the main looper, follow a row tap to the screen it opens, and read the
 * latest dialog. The tests cover sorting and filtering, refresh, cloud sync, device reports,
 * per-type screens, voice-assistant bind states, delete, Bluetooth and scanned codes.
 */
package com.renvinix.ixvizo;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.activity.conlight.ActivityLightSet;
import com.renvinix.ixvizo.activity.conlight.ActivitySetColor;
import com.renvinix.ixvizo.activity.conlight.ActivitySetSwitch;
import com.renvinix.ixvizo.activity.spec.ActivityCameraLight;
import com.renvinix.ixvizo.activity.web.ResetPage;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.view_activity.CaptureActivity;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.ui.commonui.DataChangeBus;
import com.ui.egateway.helper.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudStandIn;
import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's device list, started as Android starts the launcher, the stand-ins answering. */
public class DeviceListTest extends StandInHarness {

	/**
	 * Static counter appended to login numbers so that no two tests log in with the same phone
	 * number.
	 */
	private static int phone = 100;

	private MainActivity launch() {
		// Asks the package manager which activity handles MAIN with LAUNCHER in this package, so
		// the test fails if MainActivity stops being the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
		main.setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.lgt_list);
	}

	/** Each row as the user reads it: "name state". */
	static List<String> shown(Activity a) {
		ListView list = rows(a);
		List<String> out = new ArrayList<String>();
		// A list without an adapter yields an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter, not taken from the laid-out ListView, so rows
			// off screen are included.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.device_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.device_state)).getText());
		}
		return out;
	}

	private void waitFor(Callable<Boolean> done, int seconds) throws Exception {
		// seconds times 20 tries of 50 ms, idling the looper each time so posted updates apply.
		for (int i = 0; i < seconds * 20 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 5);
	}

	private Class<?> openedBy(MainActivity a, int position) throws Exception {
		// The tap queries the device first, so the Intent appears only after its answer. The wait
		// uses peek to leave the Intent for getNextStartedActivity.
		rows(a).performItemClick(null, position, 0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The opened screen receives the tapped device's MAC as the mac extra.
		assertTrue(Arrays.equals(((BaseDevice) rows(a).getAdapter().getItem(position)).getMac(), next.getByteArrayExtra("mac")));
		return Class.forName(next.getComponent().getClassName());
	}

	private String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when no dialog is showing, so a wait can test for a dismissed dialog.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	@Test
	public void listSortedByNameWithoutTheC6TCameraOrThePlaceholder() throws Exception {
		MainActivity empty = launch();
		// With no devices the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_device).getVisibility());
		assertEquals(View.GONE, rows(empty).getVisibility());

		device(SKUUtil.SKU_WifiSwitch, "Porch");
		device(SKUUtil.SKU_WifiSwitch, "attic");
		// The C6T camera is added but must not appear among the rows.
		device(SKUUtil.SKU_WIFICAMERA_C6T, "Cam");
		device(SKUUtil.SKU_WifiSwitch, "Hall");
		MainActivity a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.no_device).getVisibility());
		// Upper case before lower case, as String.compareTo orders them.
		assertEquals(Arrays.asList("Hall Off", "Porch Off", "attic Off"), shown(a));
	}

	@Test
	public void pullToRefreshBringsTheDevicesOnline() throws Exception {
		// Marked not connected so the row first reads Offline.
		device(SKUUtil.SKU_WifiSwitch, "Hall").setIsConnect(false);
		final MainActivity a = launch();
		assertEquals(Arrays.asList("Hall Offline"), shown(a));
		// The user pulls the list down: the layout spins and tells its listener.
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.id_swipe);
		swipe.setRefreshing(true);
		// Reads the private listener with ReflectionHelpers and calls it as a pull would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// Allows 10 s, because the refresh must both update the state and stop the spinner.
		waitFor(() -> shown(a).equals(Arrays.asList("Hall Off")) && !swipe.isRefreshing(), 10);
	}

	@Test
	public void aLoggedInStartSyncsTheListBehindTheLoadingDialog() throws Exception {
		login("13500000" + phone++);
		device(SKUUtil.SKU_WifiSwitch, "Hall").setIsConnect(false);
		final MainActivity a = launch();
		// One idle lets the sync dialog appear before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.tip_sync_dev_ing), dialogText());
		// Once sync ends, the dialog closes and the device reads Off.
		waitFor(() -> dialogText() == null && shown(a).equals(Arrays.asList("Hall Off")), 10);
	}

	@Test
	public void aDeviceReportRedrawsTheList() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Hall");
		dev.setIsConnect(false);
		final MainActivity a = launch();
		assertEquals(Arrays.asList("Hall Offline"), shown(a));
		// The harness's record of the device, whose state is what a report sends.
		DeviceStandIn.Device held = held(dev);
		// The app's socket, as the stand-in hears it from a search.
		com.sdk.opple.wifi.adapter.PublicMessageManger.SEND_SEARCHDEVICE();
		// Waits until the harness has received a packet from the app, so it knows the address and
		// port to report to.
		waitFor(() -> standIn.lastSender != null);
		// The device is switched on at the wall and reports.
		held.state[1] = 1;
		// The report goes to the app's socket address, and the row must then read On.
		standIn.send(standIn.report(held), standIn.lastSender.getAddress(), standIn.lastSender.getPort());
		waitFor(() -> shown(a).equals(Arrays.asList("Hall On")));
	}

	@Test
	public void aTapQueriesTheDeviceThenOpensItsScreen() throws Exception {
		device(SKUUtil.SKU_WifiSwitch, "A switch");
		device(SKUUtil.SKU_WifiCommon_ColorStrip, "B strip");
		device(SKUUtil.SKU_WifiCameraLight, "C camera light");
		device(0x7F0001, "D lamp of an unknown kind");
		MainActivity a = launch();
		// Rows are sorted by name, so the prefixes A to D fix positions 0 to 3; the unmapped SKU
		// opens ActivityLightSet.
		assertEquals(ActivitySetSwitch.class, openedBy(a, 0));
		assertEquals(ActivitySetColor.class, openedBy(a, 1));
		assertEquals(ActivityCameraLight.class, openedBy(a, 2));
		assertEquals(ActivityLightSet.class, openedBy(a, 3));
	}

	@Test
	public void theVoiceAssistantBindCodes() throws Exception {
		BaseDevice unbound = device(SKUUtil.SKU_WifiSpeaker_Light, "A speaker");
		byte[] url = ByteUtil.StringTobyte("http://127.0.0.1/b");
		System.arraycopy(url, 0, held(unbound).state, 56, url.length);
		BaseDevice binding = device(SKUUtil.SKU_WifiSpeaker_Light, "B speaker");
		held(binding).state[55] = (byte) 0xFF;
		final MainActivity a = launch();

		// 34: not bound; after the tip, no app takes the bind link, so its web page opens.
		rows(a).performItemClick(null, 0, 0);
		waitFor(() -> a.getString(R.string.speed_light_no_bind).equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http://a.app.qq.com/"));

		// 35: being bound: the tip only.
		rows(a).performItemClick(null, 1, 0);
		waitFor(() -> a.getString(R.string.speed_light_binding).equals(dialogText()));
		// The binding state shows its tip and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aLongPressDeletesTheDeviceAndItsCacheEntry() throws Exception {
		final BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Old lamp");
		final MainActivity a = launch();
		final CloudStandIn.User user = login("13500000" + phone++);
		// The user's cloud list holds the device, so the delete can be checked there as well.
		user.devices.put(dev.getIDL(), JSONUtil.DeviceToJSON(dev).toString());
		String key = Util.toHexString(dev.getMac());
		// A cache entry keyed by the MAC in hex, which the delete must remove.
		MyApplication.mCache.put(key, "cached");

		ListView list = rows(a);
		View row = list.getAdapter().getView(0, null, list);
		row.setPressed(true);
		// The long click is delivered straight to the listener, with the row marked pressed as
		// during a real press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// dialog_btn2 confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		// Delete is asynchronous: the test waits until the device leaves DeviceManger's list and
		// its cache entry is gone, then checks the cloud list.
		waitFor(() -> !DeviceManger.getDeviceList().contains(dev) && MyApplication.mCache.getAsString(key) == null);
		assertFalse(user.devices.containsKey(dev.getIDL()));
	}

	@Test
	public void aBleDeviceFirstAsksForBluetoothThenOpens() throws Exception {
		device(SKUUtil.SKU_BLE_XiaoO, "Bulb");
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.disable();
		final MainActivity a = launch();
		rows(a).performItemClick(null, 0, 0);
		// With Bluetooth off, the tap asks the system to enable it and shows no dialog.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
		assertNull(dialogText());

		// The user turns Bluetooth on: the tap is made again and the device is asked for its state.
		bt.enable();
		// Sends the broadcast the system sends when Bluetooth turns on; the screen repeats the
		// pending tap when it arrives.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// The repeated tap now shows the start dialog.
		assertEquals(a.getString(R.string.device_dialog_clickstart), dialogText());
	}

	private void scan(MainActivity a, String code) {
		a.findViewById(R.id.title_bar_left_img).performClick();
		// The scanner is started for a result; the same start is also queued for
		// getNextStartedActivity, so it is taken from there too, leaving that queue for what the
		// scan opens.
		Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// The scanned text is handed back under the deviceinfo extra.
		shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("deviceinfo", code));
	}

	@Test
	public void aScannedShareJoinsTheList() throws Exception {
		CloudStandIn.User owner = login("13500000" + phone++);
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Garden");
		owner.devices.put(dev.getIDL(), JSONUtil.DeviceToJSON(dev).toString());
		// Shares the owner's device, then clears the local list so that the row can only come from
		// the scan.
		String code = ScanQRCodeUtil.ShareDevice(dev, "Ann");
		DeviceManger.getDeviceList().clear();
		final MainActivity a = launch();
		// A second user logs in before scanning, so the device arrives as a share.
		login("13500000" + phone++);
		scan(a, code);
		// The shared row has the shared label appended after its state.
		waitFor(() -> shown(a).equals(Arrays.asList("Garden Off " + a.getString(R.string.device_shared))));
	}

	@Test
	public void aScannedLinkHintOpensTheResetHelpAndBadCodesAreRefused() throws Exception {
		login("13500000" + phone++);
		// The phone is on a 2.4 GHz Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network so the link flow goes on to the help page.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final MainActivity a = launch();
		// A link code for the ThinPower SKU; the help page receives its name as code_name.
		scan(a, ScanQRCodeUtil.CreatQRCode_Link(2, SKUUtil.SKU_Wificommon_ThinPower, "\u666e\u901a\u706f\u5177"));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ResetPage.class.getName(), help.getComponent().getClassName());
		assertEquals("\u666e\u901a\u706f\u5177", help.getStringExtra("code_name"));

		// Text that is not a code shows the illegal-code dialog.
		scan(a, "not a code");
		waitFor(() -> a.getString(R.string.scan_dialog_qrillegal).equals(dialogText()));
		// A switch belongs to the home edition, which this lighting edition sends the user to.
		scan(a, ScanQRCodeUtil.CreatQRCode_Link(4, 0x10000A, "\u667a\u80fd\u5f00\u5173"));
		waitFor(() -> "This product belongs to the home edition of the app".equals(dialogText()));
	}
}
