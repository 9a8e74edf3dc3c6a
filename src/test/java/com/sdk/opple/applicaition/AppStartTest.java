/*
 * Runs IxvizoApplication's start (InitLocal) and stop (stopServ) under Robolectric and checks what
 * they leave in the shared preferences, DeviceManger, the scene, trans and IFTTT managers, and the
 * databases. Each test seeds the preferences or an old database, then calls the method directly on
 * the Application that Robolectric built from the manifest. The managers keep their static lists
 * between calls, so a test clears a list wherever a second read must be seen on its own.
 */
package com.sdk.opple.applicaition;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.renvinix.ixvizo.util.IxvizoBoxApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.IFTTTManger;
import com.sdk.opple.wifi.adapter.SceneManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.datebase.DBManager;
import com.sdk.opple.wifi.datebase.DBManager_Old;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiSwitch;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** The app's start and stop, as Android runs them. */
public class AppStartTest {

	/**
	 * Forty characters long: InitLocal keeps a stored cloud token of this length, and with another
	 * length it logs out, as the tests below show.
	 */
	private static final String TOKEN = "0123456789ABCDEF0123456789ABCDEF01234567";

	@Test
	public void startCreatesTheManifestApplicationAndAsksForTheService() {
		IxvizoApplication app = (IxvizoApplication) RuntimeEnvironment.getApplication();
		assertTrue(app instanceof IxvizoBoxApplication);
		assertNotNull(IxvizoApplication.getOkclient());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WifiService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void firstRunConvertsTheOldDatabase() {
		IxvizoApplication app = (IxvizoApplication) RuntimeEnvironment.getApplication();
		// The old database is created at the path named by DBManager_Old.OLD_DB_NAME, with a
		// devicelist table of the columns filled below, before InitLocal runs.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBManager_Old.OLD_DB_NAME), null);
		old.execSQL("CREATE TABLE devicelist (mac TEXT, pwd TEXT, ip TEXT, name TEXT, idl INTEGER, idh INTEGER,"
				+ " classsku INTEGER, version INTEGER, port INTEGER)");
		ContentValues row = new ContentValues();
		row.put("mac", "0102030405060000");
		row.put("pwd", "0102030405060000");
		row.put("ip", "127.0.0.1");
		row.put("name", "Old");
		row.put("idl", 7);
		row.put("idh", 0);
		row.put("classsku", 0x10000A);
		row.put("version", 1);
		row.put("port", 55001);
		old.insert("devicelist", null, row);
		old.close();
		// The forty-character token keeps InitLocal from logging out, and the first-open flag is
		// set for this run.
		IxvizoApplication.getSPU().setPWDcloud(TOKEN);
		IxvizoApplication.getSPU().setFirstopen(true);

		app.InitLocal();

		assertEquals(1, DeviceManger.getDeviceList().size());
		assertTrue(DeviceManger.getDeviceList().get(0) instanceof WifiSwitch);
		// converted once, and from then on read from the app's own database
		DeviceManger.getDeviceList().clear();
		// After the list was cleared, this second call still finds the device with its name and
		// IDL, and the open counter reads 2, one for each call.
		app.InitLocal();
		BaseDevice dev = DeviceManger.getDeviceList().get(0);
		assertEquals("Old", dev.getAucDesc());
		assertEquals(7, dev.getIDL());
		assertEquals(2, IxvizoApplication.getSPU().getOpenTimes());
	}

	@Test
	public void aFortyCharacterTokenKeepsTheLoginAndLoadsScenesTransAndRules() {
		IxvizoApplication app = (IxvizoApplication) RuntimeEnvironment.getApplication();
		SharePreferenceUtil spu = IxvizoApplication.getSPU();
		spu.setPWDcloud(TOKEN);
		spu.setTransNum(77);
		spu.setScene_data("[{\"SceneName\":\"Night\"}]");
		// One scene and one rule are stored as JSON text; InitLocal reads them into SceneManger
		// and IFTTTManger, one entry each.
		spu.setAppifttt("[{\"Trigger\":[{\"TriggerType\":1,\"DMac\":\"0102030405060000\"}]}]");

		app.InitLocal();

		assertEquals(TOKEN, spu.getPWDcloudString());
		assertEquals(77, TransManger.GetTransNum());
		assertEquals(1, SceneManger.getScenelist().size());
		assertEquals(1, IFTTTManger.IFTList.size());
	}

	@Test
	public void anotherTokenLengthLogsOut() {
		IxvizoApplication app = (IxvizoApplication) RuntimeEnvironment.getApplication();
		// A four-character token with a user ID of 5 and one device in the list; after InitLocal
		// the ID is 0 and the list is empty.
		IxvizoApplication.getSPU().setPWDcloud("1234");
		IxvizoApplication.getSPU().setUserID(5);
		DeviceManger.getDeviceList().add(new WifiSwitch());

		app.InitLocal();

		assertEquals(0, IxvizoApplication.getSPU().getUserID());
		assertTrue(DeviceManger.getDeviceList().isEmpty());
	}

	@Test
	public void cancellingANotificationBeforeAnyWasShownDoesNothing() {
		// With no notification shown yet, the cancel call must return without throwing.
		sdk.util.NotificationUtils.cancelNotification();
	}

	@Test
	public void stopSavesTheDevicesAndTheTransNumberAndStopsTheService() {
		IxvizoApplication app = (IxvizoApplication) RuntimeEnvironment.getApplication();
		WifiSwitch sw = new WifiSwitch();
		sw.setClassSKU(0x10000A);
		sw.setMac(new byte[] { 9, 9, 9, 9, 9, 9, 0, 0 });
		DeviceManger.getDeviceList().add(sw);
		BaseDevice child = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_BLEMESH_LIGHT_DOWNLIGHT);
		child.setMac(new byte[] { 6, 6, 6, 6, 6, 6, 0, 0 });
		child.setFakeID(77); // a mesh child with no father MAC yet
		DeviceManger.getDeviceList().add(child);
		// stopServ must store this number in the preferences, write both devices to the database
		// and stop WifiService.
		TransManger.SetTransNum(42);

		app.stopServ();

		assertEquals(42, IxvizoApplication.getSPU().getTransNum());
		assertEquals(WifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		DeviceManger.getDeviceList().clear();
		// The list is emptied and read back from the database, so the count and the fake ID
		// checked below come from what stopServ saved, including the mesh child.
		new DBManager(app).ReadDataBase();
		assertEquals(2, DeviceManger.getDeviceList().size());
		assertEquals(77, DeviceManger.getDeviceByMac(child.getMac()).getFakeID());
	}
}
