/*
 * Checks the shared adapter on IxvizoApplication and either runs the callback at once, or
 * registers a one-shot state receiver on the application context and then starts the system enable
 * request. The receiver runs the callback, not the request's result.
 */
package com.renvinix.ixvizo.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sdk.opple.applicaition.IxvizoApplication;

/**
 * Makes sure the phone's Bluetooth is on before a BLE step: when it is off, the system asks the
 * user to turn it on, and the step runs once it is on.
 */
public class BleHelper {

	public interface BleCallback {
		void success();
	}

	private final Context context;

	public BleHelper(Context context) {
		this.context = context;
	}

	public boolean isOpenBluetooth() {
		// False when the phone has no Bluetooth adapter (null), so such a phone also goes to the
		// enable request.
		return IxvizoApplication.BLEadapter != null && IxvizoApplication.BLEadapter.isEnabled();
	}

	/** Runs callback now when Bluetooth is on, else asks to turn it on and runs it when it is. */
	public void isOpenBluetooth(final BleCallback callback) {
		if (isOpenBluetooth()) {
			callback.success();
			return;
		}
		final Context app = context.getApplicationContext();
		// Registered before the request, so a quick switch to on can't be missed; only STATE_ON
		// acts, and the receiver then removes itself so the callback runs once. If the user
		// declines, the callback never runs.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					app.unregisterReceiver(this);
					callback.success();
				}
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		Intent ask = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(ask);
	}
}
