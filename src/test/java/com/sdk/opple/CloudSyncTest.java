/*
 * Runs SyncDeviceUtil's cloud calls, and some device classes' own cloud requests, against
 * CloudStandIn. It checks both the cloud's per-user stores (devices, shared, children) and the
 * local lists in DeviceManger and SceneManger. Since login replaces the saved user id and token,
 * switching back to an earlier user means setting both again. Outcomes arrive through Result as
 * "ok", "ok:value" or "fail:code"; downloads are read with a 10 s poll.
 */
package com.sdk.opple;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.SceneManger;
import com.sdk.opple.wifi.device.BLEMesh.BLEMeshSensor_DayLight;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device sync of SyncDeviceUtil (and the device classes' own cloud calls) against the cloud stand-in. */
public class CloudSyncTest extends StandInHarness {

	@Test
	public void addOneOrAListModifyDeleteAndDownload() throws Exception {
		CloudStandIn.User u = login("13900000001");
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Kitchen");
		Result r = new Result();
		DeviceManger.getDeviceList().remove(dev);
		SyncDeviceUtil.AddOtherDeviceCallback(dev, r);
		assertEquals("ok", r.next());
		assertTrue(u.devices.containsKey(dev.getIDL()));
		// Adding the same device a second time is refused with code 9.
		SyncDeviceUtil.AddOtherDeviceCallback(dev, r);
		assertEquals("fail:9", r.next());

		dev.setAucDesc("Cellar");
		SyncDeviceUtil.ModifyDevice(dev, r);
		assertEquals("ok", r.next());
		assertEquals("Cellar", new JSONObject(u.devices.get(dev.getIDL())).getString("Name"));

		BaseDevice other = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_WifiSwitch);
		other.setMac(new byte[] { 5, 5, 5, 5, 5, 5, 0, 0 });
		other.setIDL(3131);
		JSONObject partial = JSONUtil.DeviceToJSON(other);
		// Without its Port field the record fails the whole download with code 0, and the local
		// list stays at one device. With the full record the download adds it, bringing the list
		// to two.
		partial.remove("Port");
		u.devices.put(3131, partial.toString());
		SyncDeviceUtil.DownloadDevice(r);
		assertEquals("fail:0", r.calls.poll(10, TimeUnit.SECONDS));
		assertEquals(1, DeviceManger.getDeviceList().size());
		u.devices.put(3131, JSONUtil.DeviceToJSON(other).toString());
		SyncDeviceUtil.DownloadDevice(r);
		assertEquals("ok", r.calls.poll(10, TimeUnit.SECONDS));
		assertEquals(2, DeviceManger.getDeviceList().size());

		// DelCloudDevice drops the device from both the cloud and DeviceManger's list.
		SyncDeviceUtil.DelCloudDevice(dev, r);
		assertEquals("ok", r.next());
		assertFalse(u.devices.containsKey(dev.getIDL()));
		assertFalse(DeviceManger.getDeviceList().contains(dev));
		BaseDevice linked = device(SKUUtil.SKU_WifiSwitch, "Linked");
		DeviceManger.getDeviceList().remove(linked);
		// AddNewDevice is checked to add the device both to DeviceManger's list and to the cloud.
		SyncDeviceUtil.AddNewDevice(linked, r);
		assertEquals("ok", r.next());
		assertTrue(DeviceManger.getDeviceList().contains(linked));
		assertTrue(u.devices.containsKey(linked.getIDL()));
		BaseDevice gateway = device(SKUUtil.SKU_BLEGATEWAY, "Gateway");
		ArrayList<BaseDevice> children = new ArrayList<BaseDevice>();
		// Two mesh children, whose MACs differ in their sixth byte and whose IDLs are 7001 and
		// 7002, are added under the gateway in one call.
		for (int i = 1; i <= 2; i++) {
			BaseDevice child = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_BLEMESH_LIGHT_DOWNLIGHT);
			child.setMac(new byte[] { 6, 6, 6, 6, 6, (byte) i, 0, 0 });
			child.setIDL(7000 + i);
			children.add(child);
		}
		SyncDeviceUtil.AddNewListDevice(children, gateway, r);
		assertEquals("ok", r.next());
		assertTrue(u.devices.containsKey(7001) && u.devices.containsKey(7002));
		assertTrue(DeviceManger.getDeviceList().containsAll(children));
		// A copy, so the delete call gets its own list while DeviceManger's list is emptied.
		ArrayList<BaseDevice> rest = new ArrayList<BaseDevice>(DeviceManger.getDeviceList());
		// With a token the cloud did not issue, the whole list delete is refused with code 104 and
		// nothing is removed. The retry with the right token therefore still finds every device
		// and empties both stores.
		IxvizoApplication.getSPU().setPWDcloud("0000000000000000000000000000000000000000");
		SyncDeviceUtil.DelCloudDeviceList(rest, r);
		assertEquals("fail:104", r.next());
		IxvizoApplication.getSPU().setPWDcloud(u.token);
		SyncDeviceUtil.DelCloudDeviceList(rest, r);
		assertEquals("ok", r.next());
		assertTrue(u.devices.isEmpty());
		assertTrue(DeviceManger.getDeviceList().isEmpty());
	}

	@Test
	public void aGuestTakesAShareOnceAndTheOwnerSeesAndCancelsIt() throws Exception {
		CloudStandIn.User owner = login("13900000002");
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Garden");
		Result r = new Result();
		DeviceManger.getDeviceList().clear();
		SyncDeviceUtil.AddOtherDeviceCallback(dev, r);
		assertEquals("ok", r.next());

		// login switches the saved user to the guest, and clearing the list leaves the shared
		// device as the only entry that get(0) reads.
		CloudStandIn.User guest = login("13900000003");
		DeviceManger.getDeviceList().clear();
		SyncDeviceUtil.ShareDevice(dev.getIDL(), "Garden", "Ann", r);
		// Taking the share adds the device to the guest's list, marked as shared; taking the same
		// share again gives code 19.
		assertEquals("ok:0003", r.next());
		assertTrue(DeviceManger.getDeviceList().get(0).isShared());
		SyncDeviceUtil.ShareDevice(dev.getIDL(), "Garden", "Ann", r);
		assertEquals("fail:19", r.next());

		// Back to the owner: both id and token must be set, because the guest's login replaced
		// them.
		IxvizoApplication.getSPU().setUserID(owner.id);
		IxvizoApplication.getSPU().setPWDcloud(owner.token);
		SyncDeviceUtil.GetGuestList(dev, r);
		assertEquals("ok", r.next());
		// The guest list maps a guest's account to that guest's user id.
		assertEquals(Integer.valueOf(guest.id), SyncDeviceUtil.getGuestlist().get(guest.account));
		SyncDeviceUtil.CancelShare(dev.getIDL(), guest.id, r);
		assertEquals("ok", r.next());
		assertTrue(guest.shared.isEmpty());
	}

	@Test
	public void appConfigRoundTripsAndHardwareGetsAnId() throws Exception {
		login("13900000004");
		Result r = new Result();
		// Saving a type-1 file also loads its scenes into SceneManger; a type that was never saved
		// (2) gives code 124 on read.
		SyncDeviceUtil.SEND_SAVEFILE(1, "[{\"SceneName\":\"Read\"}]", r);
		assertEquals("ok", r.next());
		assertEquals(1, SceneManger.getScenelist().size());
		SyncDeviceUtil.SEND_GETFILE(1, r);
		assertEquals("ok:[{\"SceneName\":\"Read\"}]", r.next());
		SyncDeviceUtil.SEND_GETFILE(2, r);
		assertEquals("fail:124", r.next());

		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "New");
		SyncDeviceUtil.HardwareRegister(dev, r);
		String answer = r.next();
		// The reply is "ok:" plus the new id; substring(3) strips that prefix so it can be
		// compared with the IDL the call set on the device.
		assertTrue(answer.startsWith("ok:"));
		assertEquals(Integer.parseInt(answer.substring(3)), dev.getIDL());
	}

	@Test
	public void aStateQueryFetchesANewerSceneConfig() throws Exception {
		login("13900000005");
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Study");
		// Scene configs are keyed by the SKU as eight upper-case hex digits, so 0x7FFF01 would
		// give "007FFF01". The state query fetches the newer config in the background, so the loop
		// waits up to 50 × 50 ms for it.
		cloud.sceneConfigs.put(String.format("%08X", SKUUtil.SKU_WifiSwitch), "{\"SceneVersion\":3}");
		dev.SEND_QUERYDEVICESTATE(new Result());
		for (int i = 0; i < 50 && dev.getLocalScene().getSceneversion() != 3; i++) {
			Thread.sleep(50);
		}
		assertEquals(3, dev.getLocalScene().getSceneversion());
	}

	@Test
	public void sensorHistoryPages() throws Exception {
		CloudStandIn.User u = login("13900000006");
		BLEMeshSensor_DayLight sensor = (BLEMeshSensor_DayLight) SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_BLEMESH_SENSOR_IR);
		sensor.setIDL(6161);
		u.devices.put(6161, JSONUtil.DeviceToJSON(sensor).toString());
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < 12; i++) {
			// Twelve events with distinct times are enough for one next page after the first page,
			// but not for a second.
			list.add(new JSONObject().put("EventType", "05070000").put("EventTime", 1000L + i).put("MessageContent", "01"));
		}
		cloud.events.put(6161, list);
		Result r = new Result();
		sensor.GetFirstPage_Status(BLEMeshSensor_DayLight.ir_peopleexist, r);
		assertEquals("ok", r.next());
		sensor.GetNextPage_Status(BLEMeshSensor_DayLight.ir_peopleexist, r);
		assertEquals("ok", r.next());
		sensor.GetNextPage_Status(BLEMeshSensor_DayLight.ir_peopleexist, r);
		// A next page past the end gives code 37, and asking for the last page a second time gives
		// code 38.
		assertEquals("fail:37", r.next());
		sensor.GetLastPage_Status(BLEMeshSensor_DayLight.ir_peopleexist, r);
		assertEquals("ok", r.next());
		sensor.GetLastPage_Status(BLEMeshSensor_DayLight.ir_peopleexist, r);
		assertEquals("fail:38", r.next());
	}

	@Test
	public void irGatewayAddsARemote() throws Exception {
		CloudStandIn.User u = login("13900000007");
		EGateWay gw = (EGateWay) device(SKUUtil.SKU_EGateWay, "IR");
		Result r = new Result();
		gw.SEND_ADDDEVICE((short) 0x0103, "TV", "R1", r);
		String answer = r.next();
		// The reply is passed as the message so that a failure shows it. The new child must be an
		// RF_IRLight with the gateway as its parent, stored in the cloud and in the gateway's held
		// record.
		assertTrue(answer, answer.startsWith("ok:"));
		assertEquals(1, gw.GetChildDevice().size());
		RF_IRLight tv = (RF_IRLight) gw.GetChildDevice().get(0);
		assertEquals("TV", tv.getAucDesc());
		assertEquals(gw, tv.getParent());
		assertTrue(u.devices.containsKey(tv.getIDL()));
		assertEquals(1, held(gw).children.size());
	}
}
