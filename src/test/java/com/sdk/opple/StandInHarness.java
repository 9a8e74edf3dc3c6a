/*
 * Base for the Robolectric tests: it starts one DeviceStandIn and one CloudStandIn per run and
 * builds WifiService from the intent the Application started. It also offers helpers to register
 * devices, log in, advance the clock and collect callbacks. Static fields keep the servers and the
 * IDL counter across tests and subclasses, while DeviceManger's list is emptied before each test.
 * A test calls device() to create a device known both to DeviceStandIn and to DeviceManger, talks
 * to it through the app's own send methods, and reads the answers from a Result.
 */
package com.sdk.opple;

import android.content.Intent;
import android.os.SystemClock;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.SKUUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudStandIn;
import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would (the manifest's Application, then the service it asks for) beside the
 * device stand-in on 127.0.0.1:55001 and the cloud stand-in on 127.0.0.1:58080.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInHarness {

	protected static DeviceStandIn standIn;
	protected static CloudStandIn cloud;
	/**
	 * As a static counter it gives each device an IDL unique across the run, so devices that
	 * earlier tests left in DeviceStandIn don't collide.
	 */
	private static int nextIdl = 1000;

	@Before
	public void startServiceAndStandIn() throws Exception {
		if (standIn == null) {
			standIn = new DeviceStandIn("127.0.0.1");
			standIn.start();
			cloud = new CloudStandIn();
			cloud.start("127.0.0.1");
		}
		// Robolectric doesn't run a started service by itself. The next started intent is the one
		// the Application asked for, and the service is created only while TransHandler is still
		// null. The loop then polls for up to 1 s until the handler appears.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (WifiService.TransHandler == null && service != null) {
			Robolectric.buildService(WifiService.class, service).create();
			for (int i = 0; i < 100 && WifiService.TransHandler == null; i++) {
				Thread.sleep(10);
			}
		}
		DeviceManger.getDeviceList().clear();
	}

	/** A device that the stand-in holds and the app knows (as read from its database). */
	public BaseDevice device(int sku, String name) {
		int idl = nextIdl++;
		// MAC bytes 4 and 5 carry the IDL, high byte first: IDL 1000 (0x03E8) gives
		// {1,2,3,4,0x03,0xE8,0,0}, so each MAC is distinct as well.
		byte[] mac = new byte[] { 1, 2, 3, 4, (byte) (idl >> 8), (byte) idl, 0, 0 };
		standIn.add(mac, sku, name, idl);
		// The class comes from the SKU, and the fields set here are the ones the app would read
		// from its database, with the address pointing at DeviceStandIn.
		BaseDevice dev = SKUUtil.getDeiveTypeBySku(sku);
		dev.setClassSKU(sku);
		dev.setMac(mac);
		dev.setIDL(idl);
		dev.setAucDesc(name);
		dev.setLocalIP("127.0.0.1");
		DeviceManger.getDeviceList().add(dev);
		return dev;
	}

	public DeviceStandIn.Device held(BaseDevice dev) {
		return standIn.find(dev.getIDL());
	}

	/** Logs in through the app's own calls: an SMS code for the phone, then the register call. */
	protected CloudStandIn.User login(String phone) throws Exception {
		Result r = new Result();
		PublicMessageManger.SEND_TEXTMSG_NEW(phone, r);
		assertEquals("ok", r.next());
		// The SMS code is read from CloudStandIn, which recorded it when SEND_TEXTMSG_NEW was
		// answered; afterwards the user is looked up by the ID that registering stored in the
		// preferences.
		PublicMessageManger.SEND_REGISTER_New(phone, 2, cloud.smsCodes.get(phone), r);
		assertEquals("ok", r.next());
		return cloud.user(IxvizoApplication.getSPU().getUserID());
	}

	/** Moves the clock on, so that pending timeouts on WifiService.TransHandler run. */
	public void passTime(long ms) throws InterruptedException {
		// Robolectric's clock moves only when told; the 100 ms real sleep gives the handler thread
		// time to run what has just become due.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		Thread.sleep(100);
	}

	/** Records each callback as a word: "ok", "ok:<data>", "fail:<code>", "timeout". */
	protected static class Result implements IWifiMsgCallback {
		/**
		 * Capacity 10: add throws once ten answers are waiting unread.
		 */
		public final BlockingQueue<String> calls = new ArrayBlockingQueue<String>(10);

		public void onSucess() { calls.add("ok"); }
		public void onSucess_String(String s) { calls.add("ok:" + s); }
		public void onSucess_ByteArray(byte[] b) { calls.add("ok:" + com.sdk.opple.wifi.util.ByteUtil.byteToHexStringNoBlank(b)); }
		public void onFail_String(String s) { calls.add("fail:" + s); }
		public void onFail_Content(int code) { calls.add("fail:" + code); }
		public void onTimeout() { calls.add("timeout"); }

		public String next() throws InterruptedException {
			// Returns null if no answer arrives within 5 s, so an assertEquals on it fails instead
			// of hanging.
			return calls.poll(5, TimeUnit.SECONDS);
		}
	}
}
