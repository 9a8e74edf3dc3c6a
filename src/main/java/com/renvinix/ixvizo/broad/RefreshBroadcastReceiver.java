/*
 * Turns every broadcast it is registered for into one handler call with the "Mac" byte array;
 * which broadcasts it hears is decided where it is registered.
 */
package com.renvinix.ixvizo.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A device report: handler gets the MAC its sender put under "Mac" (null when none). */
public abstract class RefreshBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handler(intent.getByteArrayExtra("Mac"));
	}

	public abstract void handler(byte[] mac);
}
