/*
 * Shared setup and screen helpers for the gateway tests, built on StandInHarness's login, device
 * and held state. gateway() must run first in each test, because every helper reads gw. Screens
 * are driven as intents: next() takes the intent a page started, and open() builds the target from
 * it. Asynchronous work is awaited with waitFor, which alternates sleeping with running the main
 * looper.
 */
package com.ui.egateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.opple.StandInHarness;
import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.ui.egateway.helper.TiqiaaBrand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user with an IR gateway, and the screen helpers of the gateway tests. */
public abstract class GatewayTestBase extends StandInHarness {

	/**
	 * This static counter gives each gateway() call its own phone number: 100 gives "13700000100",
	 * and the next call gives 101. As a result, tests in one run never log in as the same user.
	 */
	private static int phone = 100;
	protected EGateWay gw;

	protected void gateway() throws Exception {
		login("13700000" + phone++);
		// The cast relies on device() returning an EGateWay for this SKU.
		gw = (EGateWay) device(SKUUtil.SKU_EGateWay, "IR box");
	}

	/** A remote added on the gateway through the SDK call the screens use. */
	protected RF_IRLight remote(int sku16, String name, String remoteId) throws Exception {
		// The anonymous Result collects the SDK's answer. The answer must start with "ok:",
		// followed by the new child's mac in hex.
		Result r = new Result() { };
		gw.SEND_ADDDEVICE((short) sku16, name, remoteId, r);
		String answer = r.next();
		assertTrue(answer, answer.startsWith("ok:"));
		// substring(3) drops the "ok:" prefix. The remaining hex becomes the mac bytes used to
		// look up the child.
		return (RF_IRLight) com.sdk.opple.wifi.adapter.DeviceManger.getDeviceByMac(ByteUtil.hexStrToByte(answer.substring(3)));
	}

	protected <T extends Activity> T open(Class<T> page, Intent i) {
		// The intent is copied and its class is set, so callers can pass either an intent started
		// by another page or a bare one. setup() then runs create, start and resume.
		return Robolectric.buildActivity(page, new Intent(i).setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
	}

	protected <T extends Activity> T open(Class<T> page, byte[] mac) {
		return open(page, new Intent().putExtra("mac", mac));
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 rounds of 50 ms, about 5 s, and idles the main looper after each sleep
		// so that posted callbacks run. The final assert calls done again, so a timeout fails on
		// the condition.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The next screen the page starts, once it has started one. */
	protected Intent next(final Activity a, Class<?> expected) throws Exception {
		// peek waits without consuming the intent. get then consumes it, so the next call sees the
		// following start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A finger down and up on a panel key. */
	protected void press(View key) {
		// Idling first settles pending layout and posts. Down and up at 5,5 with zero times make a
		// tap near the key's top-left corner.
		shadowOf(Looper.getMainLooper()).idle();
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	protected View tagged(Activity a, String tag) {
		// The whole decor view is searched, so keys in any nested layout are found. A missing tag
		// fails with the tag as the message.
		View v = a.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull(tag, v);
		return v;
	}

	protected void click(ListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		// A row view is made from the adapter and passed as the clicked view, with the position
		// used as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The IR frames the gateway was asked to send, as hex. */
	protected String sent() {
		StringBuilder sb = new StringBuilder();
		for (byte[] b : held(gw).sentCodes) {
			// Each frame is followed by a space, and callers use contains() on this string, so
			// each frame matches as a substring.
			sb.append(ByteUtil.byteToHexStringNoBlank(b)).append(' ');
		}
		return sb.toString();
	}

	/** The brand cache the app fills at start (TianHelper) is filled. */
	protected void brandsLoaded() throws Exception {
		// queryBrands is called twice, first to check for null and then to check for an empty
		// list.
		waitFor(() -> TiqiaaBrand.queryBrands() != null && !TiqiaaBrand.queryBrands().isEmpty());
	}
}
