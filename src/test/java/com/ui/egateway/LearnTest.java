/*
 * Covers devices whose codes come from the gateway's learning rather than the code library. One is
 * a custom device whose keys are named, learned, sent and relearned; the other is an IR light
 * learned through off and on steps. Results between screens are handed back by hand with
 * receiveResult, pairing the intent the caller started with the result the callee set. Sent keys
 * and received values are checked on the gateway's held state.
 */
package com.ui.egateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.ui.egateway.page.ActivityEOAddTelecontrolStep;
import com.ui.egateway.page.ActivityEOTCCustom;
import com.ui.egateway.page.ActivityEOTCLight;
import com.ui.egateway.page.ActivityEOTCLightLearn;
import com.ui.egateway.page.ActivityEOTCLightLearnStep;
import com.ui.page.EditName;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices whose codes the gateway learns: a custom device's keys, an IR light. */
public class LearnTest extends GatewayTestBase {

	@Test
	public void customDeviceKeysAddSendRelearn() throws Exception {
		gateway();
		ActivityEOAddTelecontrolStep step = open(ActivityEOAddTelecontrolStep.class, gw.getMac());
		// add_type_11 opens the custom device's key list.
		step.findViewById(R.id.add_type_11).performClick();
		final ActivityEOTCCustom custom = open(ActivityEOTCCustom.class, next(step, ActivityEOTCCustom.class));
		final ListView keys = (ListView) custom.findViewById(R.id.custom_devices);
		// The list is idled before counting so the adapter is filled. A new custom device starts
		// with no keys.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, keys.getAdapter().getCount());

		custom.findViewById(R.id.custom_add_key).performClick();
		Intent name = next(custom, EditName.class);
		// Returning "Fan" from EditName makes the key list start the learn screen with "step" 3.
		shadowOf(custom).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("data", "Fan"));
		Intent learnIt = next(custom, ActivityEOTCLightLearnStep.class);
		assertEquals(3, learnIt.getIntExtra("step", -1));
		final ActivityEOTCLightLearnStep learn = open(ActivityEOTCLightLearnStep.class, learnIt);
		// The learn screen finishes itself once learning ends. Its result is then passed back by
		// hand, and only after that does the "Fan" row appear.
		waitFor(learn::isFinishing);
		shadowOf(custom).receiveResult(learnIt, Activity.RESULT_OK, shadowOf(learn).getResultIntent());
		assertEquals(1, keys.getAdapter().getCount());
		assertEquals("Fan", keys.getAdapter().getItem(0));

		click(keys, 0);
		// Tapping row 0 makes the gateway send key index 0.
		waitFor(() -> held(gw).sentKeys.contains(0));
		// A long click on row 0 starts relearning, and "key_pos" carries the row.
		keys.getOnItemLongClickListener().onItemLongClick(keys, null, 0, 0);
		Intent relearn = next(custom, ActivityEOTCLightLearnStep.class);
		assertEquals(0, relearn.getIntExtra("key_pos", -1));
		final ActivityEOTCLightLearnStep again = open(ActivityEOTCLightLearnStep.class, relearn);
		waitFor(again::isFinishing);
		// The relearn must leave 0x038E0000 among the values the gateway received.
		assertTrue(held(gw).received.contains(0x038E0000));
	}

	@Test
	public void lightLearnedAfterTheSwitchOffAndOnSteps() throws Exception {
		gateway();
		ActivityEOTCLightLearn ask = open(ActivityEOTCLightLearn.class, gw.getMac());
		// lgt_no_response leads to the switch-off step.
		ask.findViewById(R.id.lgt_no_response).performClick();
		ActivityEOTCLightLearnStep off = open(ActivityEOTCLightLearnStep.class, next(ask, ActivityEOTCLightLearnStep.class));
		off.findViewById(R.id.button1).performClick();
		// Ten seconds of main-looper time let the off step's timed wait run out before the next
		// screen is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ActivityEOTCLightLearnStep on = open(ActivityEOTCLightLearnStep.class, next(off, ActivityEOTCLightLearnStep.class));
		on.findViewById(R.id.button1).performClick();
		// The gateway's mac goes all the way round, so the light can then be added on it.
		ActivityEOTCLightLearn again = open(ActivityEOTCLightLearn.class, next(on, ActivityEOTCLightLearn.class));
		// This time lgt_can_response goes straight to the adding step.
		again.findViewById(R.id.lgt_can_response).performClick();
		ActivityEOTCLightLearnStep add = open(ActivityEOTCLightLearnStep.class, next(again, ActivityEOTCLightLearnStep.class));
		Intent panel = next(add, ActivityEOTCLight.class);
		// The added light carries class SKU 0x1000103, which RulesTest maps to ActivityEOTCLight.
		assertEquals(0x1000103, DeviceManger.getDeviceByMac(panel.getByteArrayExtra("mac")).getClassSKU());

		ActivityEOTCLight light = open(ActivityEOTCLight.class, panel);
		press(tagged(light, "800"));
		// The key tagged "800" is checked as its low byte: 800 & 0xFF = 32.
		waitFor(() -> held(gw).sentKeys.contains(800 & 0xFF));
	}
}
