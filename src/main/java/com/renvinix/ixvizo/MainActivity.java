/*
 * A launcher activity that adds the home list fragment to main_container once and records in
 * newDev whether that list should sync the first time it shows.
 */
package com.renvinix.ixvizo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elight.ixvizo.R;
import com.ixvizo.home.frg.HomeFrgLights;
import com.sdk.opple.applicaition.IxvizoApplication;

/**
 * The launcher: hosts the device list (HomeFrgLights, a Fragment_lights, which casts its host to
 * this class).
 */
public class MainActivity extends FragmentActivity {

	private boolean newDev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A start (not a re-creation) with a logged-in account: the list syncs with the devices
		// the account and the LAN hold now.
		newDev = savedInstanceState == null && IxvizoApplication.getSPU().getPWDcloudString().length() == 40;
		setContentView(R.layout.activity_main);
		// After re-creation the FragmentManager restores the fragment itself, so adding it only
		// when absent avoids a second copy; commitNow attaches it before onCreate returns.
		if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new HomeFrgLights()).commitNow();
		}
	}

	/** True when the device list should sync as it first shows (see onCreate). */
	public boolean newDev() {
		return newDev;
	}
}
