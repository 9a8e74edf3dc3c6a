/*
 * Runs PublicMessageManger's account calls against the CloudStandIn in the harness's cloud field.
 * It checks both the callback outcome and what was stored in SharePreferenceUtil and DeviceManger.
 * Each call reports through a Result whose next() yields the outcome as "ok", "ok:value" or
 * "fail:code"; calls that do more work are read with calls.poll and a 10 s wait. The harness's
 * login stores a user whose id and token the later calls use, so the steps within a test depend on
 * their order.
 */
package com.sdk.opple;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.EncryptionUtil_New;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.NetUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account calls of PublicMessageManger against the cloud stand-in. */
public class CloudAccountTest extends StandInHarness {

	@Test
	public void registerWithAnSmsCodeKeepsTheLoginAndDownloadsTheDevices() throws Exception {
		// CheckAPPVersion copies this version entry into the preferences; its name "2.0" and code
		// 9 are read back below.
		cloud.appVersions.put("2", new JSONObject().put("VersionCode", 9).put("VersionName", "2.0").put("Desc", "new")
				.put("Url", "http://127.0.0.1/app").put("Flag", 0));
		CloudStandIn.User u = login("13800000001");
		SharePreferenceUtil spu = IxvizoApplication.getSPU();
		assertEquals(u.id, spu.getUserID());
		// The saved cloud password is the 40-character token the cloud gave this user.
		assertEquals(40, spu.getPWDcloudString().length());
		assertEquals(u.token, spu.getPWDcloudString());
		assertEquals("13800000001", spu.getphone());

		Result r = new Result();
		PublicMessageManger.CheckAPPVersion(r);
		assertEquals("ok", r.next());
		assertEquals("2.0", spu.getAPP_Cloud_Versionname());
		assertEquals(9, spu.getAPP_VersionCode());
		PublicMessageManger.SEND_CHECKTOKEN(r);
		assertEquals("ok", r.next());
		NetUtil.isIntnetAva(r);
		assertEquals("ok", r.next());
		PublicMessageManger.SEND_SPLASH_PROCESS(r);
		assertEquals("ok", r.calls.poll(10, java.util.concurrent.TimeUnit.SECONDS));

		// the same phone logs in again: the same account, its cloud devices come down
		BaseDevice dev = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_WifiSwitch);
		dev.setMac(new byte[] { 7, 7, 7, 7, 7, 7, 0, 0 });
		dev.setIDL(4242);
		u.devices.put(4242, JSONUtil.DeviceToJSON(dev).toString());
		// Type 2 with the SMS code the cloud issued for this phone logs the same account in again.
		// The call also downloads the account's devices, so the list holds exactly the one put in
		// the cloud under 4242.
		PublicMessageManger.SEND_REGISTER_New("13800000001", 2, cloud.smsCodes.get("13800000001"), r);
		assertEquals("ok", r.calls.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(u.id, spu.getUserID());
		assertEquals(1, DeviceManger.getDeviceList().size());
		assertEquals(4242, DeviceManger.getDeviceList().get(0).getIDL());
	}

	@Test
	public void refusalsMapToTheCodesTheScreensCheck() throws Exception {
		Result r = new Result();
		// Each refusal comes back as a fail code: a five-digit phone gives 20, a second SMS for
		// the same phone gives 16, and a wrong code gives 15.
		PublicMessageManger.SEND_TEXTMSG_NEW("12345", r);
		assertEquals("fail:20", r.next());
		PublicMessageManger.SEND_TEXTMSG_NEW("13800000002", r);
		assertEquals("ok", r.next());
		PublicMessageManger.SEND_TEXTMSG_NEW("13800000002", r);
		assertEquals("fail:16", r.next());
		PublicMessageManger.SEND_REGISTER_New("13800000002", 2, "000000x", r);
		assertEquals("fail:15", r.next());

		login("13800000003");
		// A token other than the one login saved fails the check with code 0 and clears
		// DeviceManger.isTokenCorrect.
		IxvizoApplication.getSPU().setPWDcloud("0000000000000000000000000000000000000000");
		PublicMessageManger.SEND_CHECKTOKEN(r);
		assertEquals("fail:0", r.next());
		assertFalse(DeviceManger.isTokenCorrect);
	}

	@Test
	public void aWeChatAccountBindsAPhoneOnce() throws Exception {
		Result r = new Result();
		// Type 1 registers by open id, with no SMS code.
		PublicMessageManger.SEND_REGISTER_New("wx-open-id-1", 1, r);
		assertEquals("ok", r.next());
		PublicMessageManger.SEND_TEXTMSG_NEW("13800000004", r);
		assertEquals("ok", r.next());
		PublicMessageManger.SEND_BIND_PHONENUM("wx-open-id-1", "13800000004", cloud.smsCodes.get("13800000004"), r);
		assertEquals("ok", r.next());
		assertEquals("13800000004", cloud.user(IxvizoApplication.getSPU().getUserID()).phone);

		PublicMessageManger.SEND_REGISTER_New("wx-open-id-2", 1, r);
		assertEquals("ok", r.next());
		// A phone already bound to one open id is refused for a second with code 30, and an open
		// id that never registered gets code 0.
		PublicMessageManger.SEND_BIND_PHONENUM("wx-open-id-2", "13800000004", cloud.smsCodes.get("13800000004"), r);
		assertEquals("fail:30", r.next());
		PublicMessageManger.SEND_BIND_PHONENUM("wx-open-id-3", "13800000004", cloud.smsCodes.get("13800000004"), r);
		assertEquals("fail:0", r.next());
	}

	@Test
	public void shareCheckEshopLoginAndLogout() throws Exception {
		CloudStandIn.User u = login("13800000005");
		BaseDevice mine = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_WifiSwitch);
		mine.setIDL(5151);
		u.devices.put(5151, JSONUtil.DeviceToJSON(mine).toString());
		BaseDevice other = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_WifiSwitch);
		other.setIDL(5152);
		Result r = new Result();
		// Only a device in the user's cloud list may be shared; one the cloud does not hold gives
		// code 18.
		PublicMessageManger.CheckShareAvaliable(mine, r);
		assertEquals("ok", r.next());
		PublicMessageManger.CheckShareAvaliable(other, r);
		assertEquals("fail:18", r.next());

		PublicMessageManger.EStore_Register("13800000005", r);
		assertEquals("ok", r.next());
		// EStore_Register stores the cloud's ut for this phone in the preferences.
		assertEquals(cloud.eshopUt.get("13800000005"), IxvizoApplication.getSPU().getEstore_ut());
		assertTrue(EncryptionUtil_New.Encode_ESTORE("13800000005").length() > 0);

		// Logout resets the user id to 0 and empties the local device list.
		PublicMessageManger.Logout();
		assertEquals(0, IxvizoApplication.getSPU().getUserID());
		assertTrue(DeviceManger.getDeviceList().isEmpty());
	}
}
