/*
 * Tests the air conditioner flow from start to finish. A frame is placed on the gateway's held
 * state as if the gateway had heard it. It travels by intent from the learn screen to the method
 * screen, which offers matched candidates, and the chosen candidate opens the panel. Each step
 * takes the started intent with next() and rebuilds the target with open(), so screens never run
 * one another directly. Matching, downloads and sends finish asynchronously, so the test checks
 * labels and the hex frames from sent() through waitFor polling. The second test checks that
 * paging while a download is still pending keeps the shown candidate.
 */
package com.ui.egateway;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;
import com.tiqiaa.remote.impl.RemoteManager;
import com.ui.egateway.page.ActivityEOTCAriCond;
import com.ui.egateway.page.ActivityEOTCAriCondLearn;
import com.ui.egateway.page.ActivityEOTCAriCondMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The air conditioner: learn a code from its remote, match and add it, then its panel. */
public class AirCondTest extends GatewayTestBase {

	@Test
	public void learnMatchAddThenPanelStateAndTimer() throws Exception {
		// Logs in a fresh user with a new gateway; every helper below reads gw, so this comes
		// first.
		gateway();
		// What the gateway hears from the original remote: a Gree frame (address B24D).
		held(gw).heardCode = new byte[] { (byte) 0xB2, 0x4D, 0x01, (byte) 0xFE, 0x00, 0x1A };
		Intent learnIt = new Intent().putExtra("mac", gw.getMac()).putExtra("type", "air").putExtra("brand_id", 2L).putExtra("brand_name", "格力");
		ActivityEOTCAriCondLearn learn = open(ActivityEOTCAriCondLearn.class, learnIt);
		Intent m = next(learn, ActivityEOTCAriCondMethod.class);
		// All six heard bytes are handed on unchanged in "infrs", so the method screen matches on
		// exactly what the gateway heard.
		assertEquals(6, m.getByteArrayExtra("infrs").length);
		// The learn screen finishes itself once it hands off, so it is not left behind the method
		// screen.
		assertTrue(learn.isFinishing());

		final ActivityEOTCAriCondMethod method = open(ActivityEOTCAriCondMethod.class, m);
		// The index label is read only after ok turns enabled, which here marks the end of
		// matching.
		waitFor(() -> method.findViewById(R.id.ok).isEnabled());
		assertEquals("Code 1 of 1", text(method, R.id.method_index));
		press(method.findViewById(R.id.test_temp_plus));
		// The test key sends a candidate's frame through the gateway before anything is added, so
		// a candidate can be tried first.
		waitFor(() -> sent().contains("260CB24D02001B"));
		method.findViewById(R.id.ok).performClick();
		Intent panel = next(method, ActivityEOTCAriCond.class);
		// The added remote reaches the panel only through its "remote_id" extra.
		assertEquals("air-1", panel.getStringExtra("remote_id"));
		// The chosen remote is kept on the phone, so its panel needs no download.
		assertNotNull(new RemoteManager().getRemoteByID("air-1"));

		final ActivityEOTCAriCond air = open(ActivityEOTCAriCond.class, panel);
		// The panel starts from the kept state, 27. One press of the key tagged "811" moves the
		// label to 28 at once, while its frame arrives later and is therefore polled.
		assertEquals("27", text(air, R.id.temper_txt));
		assertEquals("Sleep: off", text(air, R.id.sleep_txt));
		press(tagged(air, "811"));
		assertEquals("28", text(air, R.id.temper_txt));
		waitFor(() -> sent().contains("260CB24D02001C"));

		press(tagged(air, "876"));
		// Key "876" opens a TimePickerDialog. It is set to 1:30 and confirmed, and the reference
		// is kept for the comparison at the end.
		TimePickerDialog timer = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timer.updateTime(1, 30);
		timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Timer: 1 h 30 min", text(air, R.id.timer_txt));
		// The timer frame is sent after the label changes, so it is polled like the other frames.
		waitFor(() -> sent().contains("260CB24D05001C0000000000005A"));

		// A remote not yet on the phone: its state shows once it is downloaded.
		final ActivityEOTCAriCond tried = open(ActivityEOTCAriCond.class, new Intent().putExtra("mac", gw.getMac())
				.putExtra("remote_id", "air-2").putExtra("type_id", 2).putExtra("is_try", true));
		// With "is_try" the panel fetches air-2 first, and the label fills only afterwards, so it
		// is polled rather than read once.
		waitFor(() -> "26".equals(text(tried, R.id.temper_txt)));

		// A remote the library keeps no air state for: its timer still opens.
		new RemoteManager().addRemote(new Remote("tv-8", 1, null, "X", false, 0, java.util.Collections.singletonList(new Key(876, null))));
		// This remote holds a single key, 876, and carries no air state.
		ActivityEOTCAriCond plain = open(ActivityEOTCAriCond.class, new Intent().putExtra("mac", gw.getMac()).putExtra("remote_id", "tv-8"));
		press(tagged(plain, "876"));
		// Comparing against the earlier timer dialog ensures that a leftover dialog cannot pass
		// the check.
		assertTrue(ShadowDialog.getLatestDialog() != timer && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagedBackWhileTheNextCandidateDownloadsTheShownOneIsAdded() throws Exception {
		gateway();
		// Any brand: both air conditioner remotes are candidates, the Gree one first.
		final ActivityEOTCAriCondMethod method = open(ActivityEOTCAriCondMethod.class, new Intent().putExtra("mac", gw.getMac())
				.putExtra("type_id", 2).putExtra("remote_name", "AC").putExtra("infrs", new byte[] { (byte) 0xB2, 0x4D, 1, (byte) 0xFE }));
		waitFor(() -> method.findViewById(R.id.ok).isEnabled());
		// Right, then straight back left, without idling: the second candidate's download is still
		// pending when the first is shown again.
		method.findViewById(R.id.right).performClick();
		method.findViewById(R.id.left).performClick();
		// The download of the candidate paged away from ends now, with the first one on screen.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// The late download must not move the index away from the candidate on screen.
		assertEquals("Code 1 of 2", text(method, R.id.method_index));
		method.findViewById(R.id.ok).performClick();
		// ok adds the shown candidate, air-1, not the one whose download has just finished.
		assertEquals("air-1", next(method, ActivityEOTCAriCond.class).getStringExtra("remote_id"));
	}
}
