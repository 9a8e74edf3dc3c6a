package com.renvinix.ixvizo;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host here: Robolectric creates the Application the
 * manifest names; this runner then plays Android's part and starts each service the app asked for,
 * and prints what the app loaded. Not a test: run it with -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			System.out.println("service started: " + cls.getName());
		}
		SharePreferenceUtil spu = IxvizoApplication.getSPU();
		System.out.println("opened " + spu.getOpenTimes() + " time(s); user " + spu.getUserID()
				+ (spu.getPWDcloudString().length() == 40 ? ", logged in" : ", logged out"));
		System.out.println("devices in the local database: " + DeviceManger.getDeviceList().size());
		for (BaseDevice dev : DeviceManger.getDeviceList()) {
			System.out.println("  " + dev.getAucDesc() + " " + ByteUtil.byteToHexStringNoBlank(dev.getMac()));
		}
	}
}
