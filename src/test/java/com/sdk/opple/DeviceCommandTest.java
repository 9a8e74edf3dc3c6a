/*
 * Sends device commands over the local link to devices the harness holds, then checks the
 * callback, the app's copy of the state and the held state the command changed. held(dev) is the
 * record on the device side, which tests preset or read. standIn.lastSender is the address the app
 * last sent from, so a test makes the app send once before pushing an unasked packet back to it.
 * passTime moves the clock past the 5 s command and 20 s Bluetooth connect timeouts, while real
 * sleeps and looper idling let background threads and broadcasts finish.
 */
package com.sdk.opple;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.device.BLE.BaseBLEDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.CommonWifiLight;
import com.sdk.opple.wifi.device.WifiSwitch;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;
import com.sdk.opple.wifi.util.SKUUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceCommandTest extends StandInHarness {

	@Test
	public void queryStateReadsTheDeviceState() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Hall");
		// Byte 2 is stored as (byte) 200, i.e. -56, yet getBright reads 200, so the value is read
		// unsigned. isConnect is cleared first so that the query's answer is what sets it.
		held(dev).state[1] = 1;
		held(dev).state[2] = (byte) 200;
		dev.setIsConnect(false);
		Result r = new Result();
		dev.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertTrue(dev.getIsConnect());
		assertEquals(1, dev.getState().getSwitch());
		assertEquals(200, dev.getState().getBright());
	}

	@Test
	public void switchOnAndOffEndsOnceWithoutATimeout() throws Exception {
		WifiSwitch sw = (WifiSwitch) device(SKUUtil.SKU_WifiSwitch, "Lamp");
		Result r = new Result();
		sw.SEND_DEVICEOPENCLOSE((byte) 1, r);
		assertEquals("ok", r.next());
		assertEquals(1, sw.getState().getSwitch());
		assertEquals(1, held(sw).state[1]);
		sw.SEND_DEVICEOPENCLOSE((byte) 0, r);
		assertEquals("ok", r.next());
		assertEquals(0, sw.getState().getSwitch());
		// After both answers, 6 s more must bring no late timeout callback.
		passTime(6000);
		assertNull(r.calls.poll());
	}

	@Test
	public void lightCommandsSetBrightnessColourTemperatureAndColour() throws Exception {
		CommonWifiLight light = (CommonWifiLight) device(0x7FFF01, "Desk");
		light.SEND_DEVICEOPENCLOSE((byte) 1);
		light.SEND_DEVICEADJUSTBRIGHT((byte) 128);
		light.SEND_DEVICEADJUSTCOLORTEMPERATURE((short) 4000);
		light.SEND_ADJUSTDEVICECOLOR((byte) 10, (byte) 20, (byte) 30);
		// These commands take no callback, so the loop waits for the last one, the colour, to show
		// up in the state.
		for (int i = 0; i < 50 && light.getState().getBlueColor() != 30; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, light.getState().getSwitch());
		assertEquals(128, light.getState().getBright());
		assertEquals(4000, light.getState().getCct());
		assertEquals(30, light.getState().getBlueColor());
		byte[] held = held(light).state;
		// In the held state, bytes 4 to 6 hold red, green and blue, and bytes 7 and 8 hold the
		// colour temperature.
		assertEquals(4000, ByteUtil.byteToShort(held, 7));
		assertArrayEquals(new byte[] { 10, 20, 30 }, Arrays.copyOfRange(held, 4, 7));
	}

	@Test
	public void refreshFindsTheDeviceAndQueriesIt() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Porch");
		// An empty IP makes the refresh find the device again; afterwards the device is near,
		// connected, and has the address and port it answered from.
		dev.setLocalIP("");
		Result r = new Result();
		PublicMessageManger.SEND_REFRESHDEVICE(r);
		assertEquals("ok", r.calls.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(dev.getIsNear());
		assertTrue(dev.getIsConnect());
		assertEquals("127.0.0.1", dev.getLocalIP());
		assertEquals(standin.DeviceStandIn.PORT, dev.getLocalPort());
	}

	@Test
	public void anActiveReportIsBroadcast() throws Exception {
		WifiSwitch sw = (WifiSwitch) device(SKUUtil.SKU_WifiSwitch, "Stairs");
		final List<byte[]> macs = new ArrayList<byte[]>();
		IxvizoApplication.getLocalBroadManger().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				macs.add(intent.getByteArrayExtra("Mac"));
			}
		}, new IntentFilter(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT));
		held(sw).state[1] = 1;
		// The report is built from the held state and sent to the app's last sending address;
		// idling the main looper then delivers the local broadcast.
		standIn.send(standIn.report(held(sw)), standIn.lastSender.getAddress(), standIn.lastSender.getPort());
		for (int i = 0; i < 50 && macs.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(sw.getMac(), macs.get(0));
		assertEquals(1, sw.getState().getSwitch());
	}

	@Test
	public void aCommandWithoutAnswerTimesOut() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Gone");
		// The shifted IDL leaves the query unanswered: nothing arrives within 300 ms, then after 5
		// s of clock time the callback reports a timeout and the device is marked disconnected.
		dev.setIDL(dev.getIDL() + 50000);
		Result r = new Result();
		dev.SEND_QUERYDEVICESTATE(r);
		Thread.sleep(300);
		assertNull(r.calls.poll());
		passTime(5000);
		assertEquals("timeout", r.next());
		assertFalse(dev.getIsConnect());
	}

	@Test
	public void anAnswerWithABadCrcIsDropped() throws Exception {
		WifiSwitch sw = (WifiSwitch) device(SKUUtil.SKU_WifiSwitch, "Attic");
		// A query with no callback makes the app send once, so standIn.lastSender holds its
		// address.
		sw.SEND_QUERYDEVICESTATE(null);
		Thread.sleep(300);
		// The next transaction number is registered with r by hand, so only an answer carrying
		// that number can call r.
		int trans = TransManger.GetTransNum() + 1;
		Result r = new Result();
		TransManger.AddItem(trans, r, sw, null);
		byte[] raw = new ProtocalModel().getPackage(trans, 0, sw.getIDL(), 0x03120000, new byte[] { 0 });
		byte[] bad = EncryptionUtil_New.EnCodeLocal(raw, sw.getMac());
		// The packet with one flipped bit must be dropped with no callback. The intact packet then
		// still gets "ok", which shows the entry stayed pending.
		bad[124] ^= 1;
		standIn.send(bad, standIn.lastSender.getAddress(), standIn.lastSender.getPort());
		Thread.sleep(300);
		assertNull(r.calls.poll());
		standIn.send(EncryptionUtil_New.EnCodeLocal(raw, sw.getMac()), standIn.lastSender.getAddress(), standIn.lastSender.getPort());
		assertEquals("ok", r.next());
	}

	@Test
	public void aNameOver14BytesIsCutInTheBindAndTheTimePacket() throws Exception {
		WifiSwitch sw = (WifiSwitch) device(SKUUtil.SKU_WifiSwitch, "ABCDEFGHIJKLMNOPQRS");
		sw.SEND_BINDDEVICE();
		// The 19-letter name is cut to its first 14 letters in the bind; the time packet holds the
		// same 14 bytes from offset 8, followed by '@'.
		for (int i = 0; i < 20 && !"ABCDEFGHIJKLMN".equals(held(sw).name); i++) {
			Thread.sleep(50);
		}
		assertEquals("ABCDEFGHIJKLMN", held(sw).name);
		byte[] time = sw.getTimePacktFromNowTime(sw.getAucDesc());
		assertEquals("ABCDEFGHIJKLMN@", new String(time, 8, 15, "US-ASCII"));
	}

	@Test
	public void aBluetoothReconnectKeepsItsOwnTimeoutAndAReleaseEndsASend() throws Exception {
		BaseBLEDevice ble = (BaseBLEDevice) SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_BLE_XiaoO);
		ble.setMac(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x77, 0, 0 });
		Result first = new Result(), second = new Result();
		ble.SEND_CONNECT(first);
		passTime(10000);
		ble.SEND_DISCONNECT();
		ble.SEND_CONNECT(second);
		passTime(10000);
		assertNull(second.calls.poll()); // the first connect's 20 s have passed, not its own
		passTime(10000);
		assertEquals("timeout", second.next());

		final List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler records exceptions thrown on background threads; the finally block
		// restores the old handler for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			ble.SEND_CONNECT(null);
			ble.RxChar = new BluetoothGattCharacteristic(BaseBLEDevice.RX_CHAR_UUID, 0, 0);
			ble.setIsConnect(true);
			// A 1000-byte send is started and a disconnect comes 100 ms into it, and no thread may
			// throw.
			ble.SEND_BLE_DATA(new byte[1000]);
			Thread.sleep(100);
			ble.SEND_DISCONNECT();
			Thread.sleep(300);
			assertTrue(thrown.toString(), thrown.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}
}
