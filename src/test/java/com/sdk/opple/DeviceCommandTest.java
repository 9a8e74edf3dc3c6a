package com.sdk.opple;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiSwitch;
import com.sdk.opple.wifi.util.SKUUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceCommandTest extends StandInHarness {

	@Test
	public void queryStateReadsTheDeviceState() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Hall");
		held(dev).state[1] = 1;
		held(dev).state[2] = (byte) 200;
		Result r = new Result();
		dev.SEND_QUERYDEVICESTATE(r);
		assertEquals("ok", r.next());
		assertTrue(dev.getIsConnect());
		assertEquals(1, dev.getState().getSwitch());
		assertEquals(200, dev.getState().getBright());
	}

	@Test
	public void switchOnAndOff() throws Exception {
		WifiSwitch sw = (WifiSwitch) device(SKUUtil.SKU_WifiSwitch, "Lamp");
		Result r = new Result();
		sw.SEND_DEVICEOPENCLOSE((byte) 1, r);
		assertEquals("ok", r.next());
		assertEquals(1, sw.getState().getSwitch());
		assertEquals(1, held(sw).state[1]);
		sw.SEND_DEVICEOPENCLOSE((byte) 0, r);
		assertEquals("ok", r.next());
		assertEquals(0, sw.getState().getSwitch());
	}
}
