/*
 * Walks from the home device list into the gateway's remote list, then a TV panel and its number
 * pad. Separately, it lays out the custom menu key views in a bare activity to check hit testing,
 * text sizing and shared bitmap handling. The first test moves between screens as GatewayTestBase
 * does, capturing each started intent and rebuilding the screen from it. It reaches
 * pull-to-refresh through the listener that SwipeRefreshLayout keeps in a private field. The
 * second test drives views with raw MotionEvents and advances the main looper by hand, so that
 * layout and any delayed callbacks run at known points.
 */
package com.ui.egateway;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvinix.ixvizo.MainActivity;
import com.ui.egateway.helper.TianHelper;
import com.ui.egateway.page.ActivityEOAddTelecontrol;
import com.ui.egateway.page.ActivityEOTCTJPanel;
import com.ui.egateway.view.AnnularMenuView;
import com.ui.egateway.view.CircleMenuView;
import com.ui.egateway.view.PairMenuView;
import com.ui.egateway.view.VirMenuButton;
import com.ui.page.ActivitySetCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway's screens, opened from the device list: its remotes, a remote's panel, its settings. */
public class GatewayPagesTest extends GatewayTestBase {

	@Test
	public void listRefreshOpenAPanelAndSendKeys() throws Exception {
		gateway();
		// The remote exists on the gateway before the home screen is built, so the remote list
		// opened from it already has one row.
		remote(0x0105, "Living TV", "tv-1");
		// The device list's tap on the remote box opens the gateway's remotes with its mac.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list tap is made only after the helper reports that its initialisation has finished.
		waitFor(() -> TianHelper.getApi().isInitFinish());
		((ListView) home.findViewById(com.elight.ixvizo.R.id.lgt_list)).performItemClick(null, 0, 0);
		Intent opened = next(home, ActivityEOAddTelecontrol.class);
		// The mac travels as a byte array, so it is compared with Arrays.equals rather than by
		// reference.
		assertTrue(Arrays.equals(gw.getMac(), opened.getByteArrayExtra("mac")));
		ActivityEOAddTelecontrol list = open(ActivityEOAddTelecontrol.class, opened);
		ListView rows = (ListView) list.findViewById(R.id.lgt_sub_list);
		assertEquals(1, rows.getAdapter().getCount());
		// With one row present, the empty-list placeholder stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.no_list_layout).getVisibility());

		// A remote added by another phone shows after a pull.
		held(gw).children.add(held(gw).children.get(0).clone());
		// The clone is changed at index 11 so that the second child record differs from the first.
		held(gw).children.get(1)[11] = 2;
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.id_swipe);
		// Reflection reads the private mListener field so that onRefresh runs as a pull would,
		// without faking the swipe gesture.
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		// The gateway's child list reaches two first. After passTime(3000), the adapter is polled
		// until it catches up.
		waitFor(() -> gw.GetChildDevice().size() == 2);
		passTime(3000);
		waitFor(() -> rows.getAdapter().getCount() == 2);

		// The title bar's right image opens the common settings page for the gateway's mac.
		list.findViewById(R.id.title_bar_right_img).performClick();
		assertTrue(Arrays.equals(gw.getMac(), next(list, ActivitySetCommon.class).getByteArrayExtra("mac")));

		click(rows, 0);
		// Tapping row 0 opens the TV panel with that remote's id.
		Intent panel = next(list, ActivityEOTCTJPanel.class);
		assertEquals("tv-1", panel.getStringExtra("remote_id"));
		ActivityEOTCTJPanel tv = open(ActivityEOTCTJPanel.class, panel);
		View power = tagged(tv, "800");
		// The power key, tagged "800", is pressed only once it has turned enabled.
		waitFor(power::isEnabled);
		press(power);
		// The expected hex is the frame the gateway was asked to send, as collected by sent().
		waitFor(() -> sent().contains("260401FE12ED"));

		press(tv.findViewById(R.id.numberbtn));
		// The number pad is a dialog, so its keys are looked up by tag in the dialog window's
		// decor view, not in the activity.
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		press(pad.findViewWithTag("5"));
		waitFor(() -> sent().contains("260401FE05FA"));
		press(pad.findViewById(R.id.back_close));
		// back_close dismisses the pad, which leaves the latest dialog not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Both times are zero and there is no meta state, so every event built here looks simultaneous
	 * to the views.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void menuKeysKeepTheirGeometryImageTextAndGesture() throws Exception {
		// A bare activity hosts the views, so only the views' own layout and touch code is
		// exercised.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(a);
		a.setContentView(box);
		final List<String> hits = new ArrayList<String>();
		AnnularMenuView small = new AnnularMenuView(a), big = new AnnularMenuView(a);
		CircleMenuView key = new CircleMenuView(a), twin = new CircleMenuView(a);
		PairMenuView pair = new PairMenuView(a);
		// All five views share one drawable and record every click or long click with its
		// location, so hits shows which sector each gesture reached and in what order.
		for (VirMenuButton v : Arrays.asList(small, big, key, twin, pair)) {
			v.setBitResId(R.drawable.circle);
			v.setOnVirMenuClickListener((view, location) -> hits.add("click " + location));
			v.setOnVirMenuLongClickListener((view, location) -> hits.add("long " + location));
		}
		box.addView(small, 100, 100);
		box.addView(big, 300, 300);
		box.addView(key, 60, LinearLayout.LayoutParams.WRAP_CONTENT);
		box.addView(twin, 60, LinearLayout.LayoutParams.WRAP_CONTENT);
		box.addView(pair, 100, 100);
		// The first idle runs layout. The pair is then resized to 200 by 200 and laid out again,
		// so its hit test must use the new size.
		shadowOf(Looper.getMainLooper()).idle();
		pair.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
		shadowOf(Looper.getMainLooper()).idle();

		// The small ring's right sector, hit on its own centre.
		small.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 90, 50));
		small.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 50));
		// The pair's left piece, hit at its size after the resize.
		pair.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 150));
		pair.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 150));
		// A press taken back by a parent fires no long click.
		key.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		key.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 5));
		// Three seconds pass so that any pending long click would have fired. The list must still
		// hold only the two clicks, in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[click " + VirMenuButton.RIGHT + ", click " + VirMenuButton.LEFT + "]", hits.toString());

		// Text set later makes room for itself below the key.
		int height = key.getHeight();
		key.setBottomText("TV");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(key.getHeight() > height);

		// A key that leaves the screen leaves the image it shares with its twin drawable.
		box.removeView(twin);
		// sBitmap is read through reflection on the key that stays on screen. Detaching its twin
		// must not recycle that image.
		java.lang.reflect.Field image = VirMenuButton.class.getDeclaredField("sBitmap");
		image.setAccessible(true);
		assertFalse(((Bitmap) image.get(key)).isRecycled());
	}
}
