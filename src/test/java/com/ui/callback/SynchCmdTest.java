/*
 * Exercises sendSynchCmd of a BaseControlActivity and of a fragment. The command runs with a
 * callback, a loading, fail, timeout or confirm dialog is shown, and exactly one of cmdCallBack,
 * onFail and onTimeout is called with the command's tag. Screen records each call as text, so a
 * test compares the whole list at once. Answers are handled on the main looper, which Robolectric
 * runs only when told to idle, so settle() alternates sleeping and idling.
 */
package com.ui.callback;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.fragment.BaseFragmentIxvizo;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.SKUUtil;
import com.ui.commonui.BaseControlActivity;
import com.ui.dialog.IxvizoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** sendSynchCmd of a screen: its dialogs and exactly one result per command. */
public class SynchCmdTest extends StandInHarness {

	/**
	 * A minimal screen whose three hooks record the tag, and for a failure the "code" entry of the
	 * bundle.
	 */
	public static class Screen extends BaseControlActivity {
		final List<String> results = new ArrayList<String>();

		@Override
		protected void cmdCallBack(int tag) {
			results.add("ok " + tag);
		}

		@Override
		public void onTimeout(int tag) {
			results.add("timeout " + tag);
		}

		@Override
		public void onFail(int tag, Bundle b) {
			results.add("fail " + tag + " " + b.getInt("code"));
		}
	}

	private Screen screen;

	private Screen open() {
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		return screen;
	}

	/**
	 * Sleeps and idles for up to 3 s (60 × 50 ms) until count results exist, then idles once more
	 * after 200 ms, so that an extra result would show up too.
	 */
	private void settle(int count) throws InterruptedException {
		for (int i = 0; i < 60 && screen.results.size() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the text of the dialog_message view in the dialog Robolectric showed last.
	 */
	private String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void aCommandShowsLoadingThenReportsItsAnswerOnce() throws Exception {
		final BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Hall");
		open().sendSynchCmd(new RunActionSynch() {
			public void run(IWifiMsgCallback callback) {
				dev.SEND_QUERYDEVICESTATE(callback);
			}
		}, 4, true);
		// shown at once on the main thread; the answer is handled when the main looper runs
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.tip_loading), message());
		settle(1);
		assertEquals("[ok 4]", screen.results.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFirstAnswerWinsAndAFailCodeShowsItsText() throws Exception {
		DialogTxt txt = new DialogTxt();
		// Fail code 5 is mapped to the timeout text, so the dialog's text shows that the fail path
		// chose its text by the code.
		txt.addFailStatus(5, R.string.tip_time_out);
		open().sendSynchCmd(new RunActionSynch() {
			public void run(IWifiMsgCallback callback) {
				// Three answers to one command: only the first reaches the screen, and the rest
				// are dropped.
				callback.onFail_Content(5);
				callback.onSucess();
				callback.onTimeout();
			}
		}, 7, true, txt);
		settle(1);
		assertEquals("[fail 7 5]", screen.results.toString());
		assertEquals(screen.getString(R.string.tip_time_out), message());
	}

	@Test
	public void aTimeoutShowsItsTextOrWithErrorBackClosesTheScreen() throws Exception {
		final BaseDevice gone = device(SKUUtil.SKU_WifiSwitch, "Gone");
		// Moving the IDL 50000 past the one DeviceStandIn holds leaves the query unanswered, so
		// only the timeout can end the command.
		gone.setIDL(gone.getIDL() + 50000);
		RunActionSynch query = new RunActionSynch() {
			public void run(IWifiMsgCallback callback) {
				gone.SEND_QUERYDEVICESTATE(callback);
			}
		};
		open().sendSynchCmd(query, 9, true);
		Thread.sleep(300);
		// The 300 ms lets the query go out; advancing Robolectric's clock 6 s then runs the
		// pending timeout.
		passTime(6000);
		settle(1);
		assertEquals("[timeout 9]", screen.results.toString());
		assertEquals(screen.getString(R.string.tip_time_out), message());

		// The extra true asks for error-back: on timeout the screen finishes and no result is
		// recorded.
		open().sendSynchCmd(query, 10, true, true);
		Thread.sleep(300);
		passTime(6000);
		settle(1);
		assertTrue(screen.isFinishing());
		assertTrue(screen.results.isEmpty());
	}

	@Test
	public void aConfirmSendsOnlyAfterTheSecondButton() throws Exception {
		final List<String> sent = new ArrayList<String>();
		DialogTxt txt = new DialogTxt(R.string.tip_loading, R.string.tip_operation_failed, R.string.tip_time_out, R.string.confirm);
		txt.setConfirm(true);
		open().sendSynchCmd(new RunActionSynch() {
			public void run(IWifiMsgCallback callback) {
				sent.add("sent");
				callback.onSucess();
			}
		}, 11, true, txt);
		// With confirm set, the dialog shows the confirm text and the action doesn't run until
		// dialog_btn2 is clicked; the 200 ms pause would let an early run reach the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.confirm), message());
		Thread.sleep(200);
		assertTrue(sent.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		settle(1);
		assertEquals("[sent]", sent.toString());
		assertEquals("[ok 11]", screen.results.toString());
	}

	@Test
	public void aLateAnswerWithoutDialogOrScreenIsHandled() throws Exception {
		final IWifiMsgCallback[] later = new IWifiMsgCallback[2];
		// Tag 1048643 reports its failure straight, here sent without the loading dialog.
		open().sendSynchCmd(callback -> later[0] = callback, 1048643, false);
		// A fragment no longer attached to its screen when the answer comes.
		new BaseFragmentIxvizo() { }.sendSynchCmd(callback -> later[1] = callback, 12, false);
		// Waits up to 2 s for both commands to hand over their callbacks, which are then answered
		// late by hand.
		for (int i = 0; i < 40 && (later[0] == null || later[1] == null); i++) {
			Thread.sleep(50);
		}
		later[0].onFail_Content(6);
		// The fragment was never attached to a screen, so its answer must be handled with none;
		// only the activity's failure is recorded.
		later[1].onSucess();
		settle(1);
		assertEquals("[fail 1048643 6]", screen.results.toString());
	}
}
