/*
 * Checks SKUClass's three lookups. searchClass returns a device's own screen class or null,
 * searchControlMethod returns a bit mask of control methods, and isEBBox picks out the gateway SKU
 * alone. All three are static calls with no shared state, so the tests do not depend on their
 * order.
 */
package com.renvinix.ixvizo.model;

import com.renvinix.ixvizo.activity.spec.ActivityCameraLight;
import com.renvinix.ixvizo.activity.spec.ActivitySetWifiGroupLight;
import com.renvinix.ixvizo.activity.spec.ActivityWifiDesklamp_0061;
import com.sdk.opple.wifi.util.SKUUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The choice of a device's screen: its own, else by control method; the remote-control box. */
@RunWith(RobolectricTestRunner.class)
public class SKUClassTest {

	@Test
	public void ownScreensByClassByteAndSku() {
		// The passing values 0x20000000 and 0x2F080301 and the null results for 0x1F000801 and
		// 0x30000801 sit at, and just outside, each end of the accepted top bytes.
		assertEquals(ActivitySetWifiGroupLight.class, SKUClass.searchClass(0x20000000));
		assertEquals(ActivitySetWifiGroupLight.class, SKUClass.searchClass(0x2F080301));
		assertEquals(ActivityCameraLight.class, SKUClass.searchClass(SKUUtil.SKU_WifiCameraLight));
		assertEquals(ActivityWifiDesklamp_0061.class, SKUClass.searchClass(SKUUtil.SKU_WifiDesklamp_0061));
		// Class byte 0x30 is no group light; 0x1F neither.
		assertNull(SKUClass.searchClass(0x30000801));
		assertNull(SKUClass.searchClass(0x1F000801));
		assertNull(SKUClass.searchClass(SKUUtil.SKU_WifiSwitch));
	}

	@Test
	public void controlMethodOneMoreControlEachStep() {
		// Each mask keeps the previous bits and adds the next one (0x01, 0x03, 0x07, 0x0F, 0x1F),
		// while SKU_WifiCuntain_112D gets 0.
		assertEquals(0x01, SKUClass.searchControlMethod(SKUUtil.SKU_WifiRFSwitch));
		assertEquals(0x03, SKUClass.searchControlMethod(SKUUtil.SKU_WifiCommon_Adapter));
		assertEquals(0x07, SKUClass.searchControlMethod(SKUUtil.SKU_Wificommon_ThinPower));
		assertEquals(0x0F, SKUClass.searchControlMethod(SKUUtil.SKU_WifiCommon_ColorStrip));
		assertEquals(0x1F, SKUClass.searchControlMethod(SKUUtil.SKU_WifiSpeaker_Light));
		assertEquals(0, SKUClass.searchControlMethod(SKUUtil.SKU_WifiCuntain_112D));
	}

	@Test
	public void onlyTheGatewayIsTheRemoteBox() {
		// Only SKU_EGateWay counts; the TV and the camera SKU do not.
		assertTrue(SKUClass.isEBBox(SKUUtil.SKU_EGateWay));
		assertFalse(SKUClass.isEBBox(SKUUtil.Ehome_TV));
		assertFalse(SKUClass.isEBBox(SKUUtil.SKU_WIFICAMERA_C6T));
	}
}
