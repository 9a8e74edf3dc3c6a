/*
 * Drives the link flow and the share-code parser across time by moving Robolectric's system clock
 * while real threads run, and checks the state each one ends in. The link tests share IxvizoLink's
 * static fields (isContinue, LinkType, elapi), so each test sets the fields it reads. The Wi-Fi
 * test also needs a connected network shadow before the activity is built. Real sleeps give
 * background threads time to act, and idling the main looper then runs what they posted to it.
 */
package com.renvinix.ixvizo.activity.link;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.device.BLE.BLEAssitantLinkDev;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.util.SKUUtil;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.renvinix.ixvizo.listener.NullCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that run on the clock (the 100 s link timeout, the 10 min life of a share code), with the
 * link and QR code classes on Robolectric's clock, so that time can be moved on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.sdk.opple.wifi.link", "com.sdk.opple.wifi.util" })
public class LinkTimeoutTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void noDeviceWithin100sOpensTheFailurePage() throws Exception {
		// The connected Wi-Fi NetworkInfo and the DhcpInfo give ConfigNetwork a Wi-Fi connection
		// to read when the next-step button starts the link.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		Intent i = new Intent(app, ConfigNetwork.class).putExtra("hardWarePos", IxvizoLink.wifi_type_runxin);
		ConfigNetwork cn = Robolectric.buildActivity(ConfigNetwork.class, i).setup().get();
		cn.findViewById(R.id.configure_network_next_step_btn).performClick();
		// This is a real sleep, not clock time, so the link thread has time to start and set
		// isContinue.
		Thread.sleep(1500);
		assertTrue(IxvizoLink.isContinue);
		// For a linktimeout of 100000 ms the clock now stands 95 s after the start, and no page
		// may have opened yet; the next step brings it to 101 s.
		ShadowSystemClock.advanceBy(Duration.ofMillis(IxvizoLink.linktimeout - 5000));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(cn).getNextStartedActivity());
		ShadowSystemClock.advanceBy(Duration.ofMillis(6000));
		// Polls for up to 40 × 50 ms = 2 s of real time, idling the main looper each round so that
		// an activity start posted by the link thread gets run.
		for (int t = 0; t < 40 && shadowOf(cn).peekNextStartedActivity() == null; t++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent status = shadowOf(cn).getNextStartedActivity();
		assertEquals(ConfigNetworkStatus.class.getName(), status.getComponent().getClassName());
		// getIntExtra defaults to 0, so a missing status extra also fails this check.
		assertEquals(2, status.getIntExtra("status", 0));
		assertFalse(IxvizoLink.isContinue);
	}

	@Test
	public void shareCodeExpiresAfter10Minutes() throws Exception {
		BaseDevice dev = SKUUtil.getDeiveTypeBySku(SKUUtil.SKU_WifiSwitch);
		dev.setIDL(77);
		dev.setAucDesc("Hall");
		String invite = ScanQRCodeUtil.ShareDevice(dev, "Ann");
		// a guest name longer than its 32 bytes is cut to them
		String longGuest = ScanQRCodeUtil.ShareDevice(dev, "Ann and her family, the whole house, and guests");
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		// A one-element array lets the anonymous callback write the code; -1 marks that no failure
		// has come yet.
		final int[] code = { -1 };
		NullCallback call = new NullCallback() {
			@Override
			public void onFail_Content(int c) {
				code[0] = c;
			}
		};
		ScanQRCodeUtil.GetDataFromQRCode(invite, call);
		assertEquals(12, code[0]);
		code[0] = -1;
		ScanQRCodeUtil.GetDataFromQRCode(longGuest, call);
		assertEquals(12, code[0]);
	}

	@Test
	public void theBluetoothLinkTimerEndsWithoutALinkCallback() throws Exception {
		BLEAssitantLinkDev dev = new BLEAssitantLinkDev();
		// With linktimeout at 0 the timer thread has no wait to run out, so a 2 s join is long
		// enough for it to end.
		ReflectionHelpers.setField(dev, "linktimeout", 0);
		IxvizoLink.StopSearchandCallback();
		dev.SEND_SSID_PWD("Home", "pw");
		Thread timer = ReflectionHelpers.getField(dev, "mythread");
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void aForcedStopBeforeAnyLinkStopsNothing() {
		IxvizoLink.LinkType = IxvizoLink.wifi_type_qingke;
		// With elapi null, ForceStopLink must return without a link object to stop and leave
		// isContinue false.
		ReflectionHelpers.setStaticField(IxvizoLink.class, "elapi", null);
		IxvizoLink.ForceStopLink();
		assertFalse(IxvizoLink.isContinue);
	}
}
