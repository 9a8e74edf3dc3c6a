/*
 * Drives the class-specific commands of group, desk, fan and camera lights and an IR gateway
 * against devices held by DeviceStandIn, and reads the effect back with a state query. For
 * commands without a callback, the pattern is: send, sleep so they arrive, zero the local fields,
 * then query. A value that passes can then only have come back in the answer, not from the local
 * setters. Commands that take a Result are each awaited through Result.next() before the next is
 * sent, so every "ok" belongs to its own command.
 */
package com.sdk.opple;

import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.sdk.opple.wifi.device.WifiDesklamp_0061;
import com.sdk.opple.wifi.device.WifiGroupLight;
import com.sdk.opple.wifi.device.WifiModeFanLight;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The class-specific commands, each read back from the stand-in by a state query. */
public class OtherDevicesTest extends StandInHarness {

	@Test
	public void groupLightSwitchesItsSecondAndExternalOutputs() throws Exception {
		// These modes are asserted right after device() builds the object, before any exchange, so
		// they follow from that object alone.
		WifiGroupLight g = (WifiGroupLight) device(0x20000801, "Group");
		assertEquals(2, g.getInterface_mode());
		assertEquals(1, g.getExternal_mode());
		g.SEND_DEVICEOPENCLOSE((byte) 1);
		g.SEND_SECONDOPENCLOSE((byte) 1);
		g.SEND_EXTERBALOPENCLOSE((byte) 1);
		// The three sends have no callback; the 300 ms pause lets them reach DeviceStandIn before
		// the query.
		Thread.sleep(300);
		// Zeroed locally so the assertions below can only pass if the query's answer writes the
		// values back.
		g.setIsSecondOpen((byte) 0);
		g.setExternalOpen((byte) 0);
		Result r = new Result();
		g.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertEquals(1, g.getState().getSwitch());
		assertEquals(1, g.getIsSecondOpen());
		assertEquals(1, g.getExternalOpen());
	}

	@Test
	public void deskLampSetsItsArmSwitchAndBrightness() throws Exception {
		WifiDesklamp_0061 lamp = (WifiDesklamp_0061) device(SKUUtil.SKU_WifiDesklamp_0061, "Desk");
		lamp.SEND_SECOND_OPENCLOSE((byte) 1);
		lamp.SEND_SECOND_BRIGHT((byte) 200);
		Thread.sleep(300);
		lamp.setSecond_openclose((byte) 0);
		lamp.setSecone_bright(0);
		Result r = new Result();
		lamp.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertEquals(1, lamp.getSecond_openclose());
		assertEquals(200, lamp.getSecone_bright());
	}

	@Test
	public void fanSwitchesAndSetsItsSpeed() throws Exception {
		WifiModeFanLight fan = (WifiModeFanLight) device(SKUUtil.SKU_WifiFanModeLight, "Fan");
		fan.SEND_FANOPENCLOSE((byte) 1);
		fan.SEND_FANSPEED((byte) 3);
		Thread.sleep(300);
		fan.setFanopenclose((byte) 0);
		fan.setFanspeed((byte) 0);
		Result r = new Result();
		fan.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertEquals(1, fan.getFanopenclose());
		assertEquals(3, fan.getFanspeed());
	}

	@Test
	public void cameraLightTakesItsSettingsAndTellsItsSerial() throws Exception {
		WifiCameraLight cam = (WifiCameraLight) device(SKUUtil.SKU_WifiCameraLight, "Door");
		Result r = new Result();
		cam.SEND_IR_DISABLE((byte) 1, r);
		assertEquals("ok", r.next());
		cam.SEND_RINGBELLNUM((byte) 5, r);
		assertEquals("ok", r.next());
		cam.SEND_SENSITVITY((byte) 1, r);
		assertEquals("ok", r.next());
		// The delay is passed as an int, unlike the byte-sized settings above; 30 must come back
		// unchanged from the query.
		cam.SEND_DELAYTIME(30, r);
		assertEquals("ok", r.next());
		cam.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertEquals(1, cam.getIR_Disable());
		assertEquals(5, cam.getRingBellNum());
		assertEquals(1, cam.getSensitivity());
		assertEquals(30, cam.getTotalDelayTime());
		cam.ProcessQueryState(new byte[63], 0, null); // one byte short of the settings: kept
		assertEquals(30, cam.getTotalDelayTime());

		// Sets the payload DeviceStandIn returns under 0x036C0000; as the assertions show, the app
		// splits these 18 characters into a 10-character serial and an 8-character verify code.
		held(cam).setPayload(0x036C0000, ByteUtil.StringTobyte("C12345678AVERIFY01"));
		cam.SEND_QUERY_SERIAL(r);
		assertEquals("ok", r.next());
		assertEquals("C12345678A", cam.getSerial());
		assertEquals("VERIFY01", cam.getVerify());
	}

	@Test
	public void irGatewayLearnsAndSendsACode() throws Exception {
		EGateWay gw = (EGateWay) device(SKUUtil.SKU_EGateWay, "IR");
		byte[] code = { 0x11, 0x22, 0x33, 0x44 };
		// The held record is given the code it will report as learnt; SEND_RECIR passes it to the
		// callback as bytes, which Result writes as the hex text 11223344.
		held(gw).heardCode = code;
		Result r = new Result();
		gw.SEND_RECIR(r);
		assertEquals("ok:11223344", r.next());
		gw.SEND_IRSIG(code);
		// SEND_IRSIG has no callback, so this waits up to 1 s (20 × 50 ms) for DeviceStandIn to
		// record the code it was sent.
		for (int i = 0; i < 20 && held(gw).sentCodes.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(code, held(gw).sentCodes.get(0));
	}
}
