/*
 * Boots the app inside Robolectric on a 360 by 640 dp screen with native graphics, then walks one
 * start-up from end to end in a single method. It starts the queued services by hand and prints
 * the stored state. It registers five devices both with DeviceStandIn and in DeviceManger's list,
 * then builds MainActivity from the launcher intent. Each step relies on the static app state the
 * step before it left filled in.
 */
package com.renvinix.ixvizo;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.ixvizo.home.frg.HomeFrgLights;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host here: Robolectric creates the Application the
 * manifest names; this runner then plays Android's part and starts each service the app asked for,
 * and prints what the app loaded. Then it starts the device stand-in with a few devices, which the
 * app knows as its local database would hold them, opens the launcher as Android does, pulls the
 * list to refresh it, prints the rows it shows and draws the screen to target/launcher.png.
 * Not a test: run it with -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	/** The devices the stand-in holds: SKU, name. */
	private static final Object[][] DEVICES = {
			{ SKUUtil.SKU_WifiSwitch, "Hall switch" },
			{ SKUUtil.SKU_WifiCommon_ColorStrip, "Colour strip" },
			{ SKUUtil.SKU_WifiCameraLight, "Door camera" },
			{ SKUUtil.SKU_WifiDesklamp_0061, "Desk lamp" },
			{ SKUUtil.SKU_EGateWay, "Remote box" },
	};

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The Application was built from the manifest and its onCreate has already run, so any
		// services it started sit queued on its shadow.
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent intent;
		// getNextStartedService pops that queue, so the loop ends once every service asked for has
		// been created and given one start command, with flags 0 and start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			System.out.println("service started: " + cls.getName());
		}
		// A stored cloud token of exactly 40 characters counts as logged in; any other length,
		// empty included, prints logged out.
		SharePreferenceUtil spu = IxvizoApplication.getSPU();
		System.out.println("opened " + spu.getOpenTimes() + " time(s); user " + spu.getUserID()
				+ (spu.getPWDcloudString().length() == 40 ? ", logged in" : ", logged out"));
		System.out.println("devices in the local database: " + DeviceManger.getDeviceList().size());
		for (BaseDevice dev : DeviceManger.getDeviceList()) {
			System.out.println("  " + dev.getAucDesc() + " " + ByteUtil.byteToHexStringNoBlank(dev.getMac()));
		}

		DeviceStandIn standIn = new DeviceStandIn("127.0.0.1");
		standIn.start();
		for (int i = 0; i < DEVICES.length; i++) {
			int sku = (Integer) DEVICES[i][0];
			String name = (String) DEVICES[i][1];
			// Device i gets IDL 2001 + i and a MAC whose byte 5 is i, so the five differ. The Hall
			// switch is 01 02 03 04 20 00 00 00 with IDL 2001, and the Remote box ends 20 04 00 00
			// with IDL 2005.
			int idl = 2001 + i;
			byte[] mac = new byte[] { 1, 2, 3, 4, 0x20, (byte) i, 0, 0 };
			standIn.add(mac, sku, name, idl);
			BaseDevice dev = SKUUtil.getDeiveTypeBySku(sku);
			dev.setMac(mac);
			dev.setIDL(idl);
			dev.setAucDesc(name);
			dev.setLocalIP("127.0.0.1");
			DeviceManger.getDeviceList().add(dev);
		}
		// Writes the list, now holding the devices read earlier plus these five, through the app's
		// database manager before any screen opens.
		IxvizoApplication.getDBM().WriteDataBase();
		System.out.println("the device stand-in holds " + DEVICES.length + " devices on 127.0.0.1:" + DeviceStandIn.PORT);

		// The launcher is resolved as Android resolves it: the package's MAIN/LAUNCHER activity,
		// which is then named explicitly on the intent given to buildActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		System.out.println("launcher: " + launcher.activityInfo.name);
		((HomeFrgLights) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
		// After onRefresh starts the refresh, 140 rounds of a 50 ms sleep plus a main-looper idle,
		// about 7 s, let network answers arrive and their posted UI updates run.
		for (int i = 0; i < 140; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		ListView list = (ListView) activity.findViewById(R.id.lgt_list);
		System.out.println("the device list shows:");
		// The adapter builds each row fresh, with no view to recycle; a missing adapter prints no
		// rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.device_name)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.device_state)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view, so it holds the whole window; the target
		// directory must already exist or the stream throws.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen drawn to target/launcher.png");
		standIn.close();
	}
}
