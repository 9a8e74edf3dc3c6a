/*
 * Exercises the settings screen ActivityEOEdit for a library remote, a custom device and the
 * gateway itself, then the match-failed screen and older entry points. Each flow uses the screens'
 * own buttons and confirm dialogs. The effects are checked on DeviceManger's list, the gateway's
 * held children, the app cache and the device fields. confirm() must run after the click that
 * shows its dialog.
 */
package com.ui.egateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renvinix.znlib.common.MyApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.ui.egateway.helper.Util;
import com.ui.egateway.page.ActivityEOBox;
import com.ui.egateway.page.ActivityEOEdit;
import com.ui.egateway.page.ActivityEOMatchFail;
import com.ui.egateway.page.ActivityEOAddTeProTypeSearch;
import com.ui.egateway.page.ActivityEOTCCustom;
import com.ui.egateway.page.ActivityEOTCKeyEdit;
import com.ui.egateway.page.ActivityEOTCLightLearnStep;
import com.ui.egateway.page.ActivityEOTCTJPanel;
import com.ui.page.ActivityVersion;
import com.ui.page.EditName;
import com.ui.page.ShareDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A remote's and the gateway's settings, the match-failed screen, and the older screens. */
public class SettingsTest extends GatewayTestBase {

	/**
	 * The idle lets the dialog shown by the previous click exist. Then dialog_btn2, the confirming
	 * button in these flows, is pressed.
	 */
	private void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(com.ui.commonui.R.id.dialog_btn2).performClick();
	}

	@Test
	public void remoteRenamedOpenedFromItsPanelThenDeleted() throws Exception {
		gateway();
		final RF_IRLight tv = remote(0x0105, "TV", "tv-1");
		// The panel is opened with the remote's own mac and type "tv". Its title bar's right image
		// leads to the settings.
		ActivityEOTCTJPanel panel = open(ActivityEOTCTJPanel.class, new Intent().putExtra("mac", tv.getMac()).putExtra("type", "tv"));
		panel.findViewById(R.id.title_bar_right_img).performClick();
		final ActivityEOEdit edit = open(ActivityEOEdit.class, next(panel, ActivityEOEdit.class));
		assertEquals("tv-1", text(edit, R.id.remote_value));
		// Share stays hidden for a remote.
		assertEquals(View.GONE, edit.findViewById(R.id.share).getVisibility());

		edit.findViewById(R.id.set_box_name).performClick();
		Intent ask = next(edit, EditName.class);
		// The new name comes back as EditName's result. It must reach both the label and the
		// device's description.
		shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("data", "Bedroom TV"));
		waitFor(() -> "Bedroom TV".equals(text(edit, R.id.device_name)));
		assertEquals("Bedroom TV", tv.getAucDesc());

		edit.findViewById(R.id.set_box_delete).performClick();
		confirm();
		// The delete must remove the device from the list, close the dialog, clear the cached
		// remote id and empty the gateway's held children.
		waitFor(() -> DeviceManger.getDeviceByMac(tv.getMac()) == null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The cache key is the mac in hex followed by "_remote_id".
		assertNull(MyApplication.mCache.getAsString(Util.toHexString(tv.getMac()) + "_remote_id"));
		assertTrue(held(gw).children.isEmpty());
	}

	@Test
	public void customKeysEditedFromTheSettingsAndARefusedDelete() throws Exception {
		gateway();
		// 269 is 0x10d, and an empty remote id is given.
		RF_IRLight custom = remote(269, "Custom", "");
		ActivityEOEdit edit = open(ActivityEOEdit.class, custom.getMac());
		edit.findViewById(R.id.edit_device).performClick();
		Intent keys = next(edit, ActivityEOTCCustom.class);
		// "is_edit" opens the key list in edit mode, where the add-key button is hidden.
		assertTrue(keys.getBooleanExtra("is_edit", false));
		ActivityEOTCCustom page = open(ActivityEOTCCustom.class, keys);
		assertEquals(View.GONE, page.findViewById(R.id.custom_add_key).getVisibility());

		// The cloud refuses the delete (a stale token): the asking dialog closes, the device stays.
		com.sdk.opple.applicaition.IxvizoApplication.getSPU().setPWDcloud("00000000");
		edit.findViewById(R.id.set_box_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The asking dialog is kept before confirming, so the wait watches that dialog rather than
		// whichever one is latest.
		final android.app.Dialog ask = ShadowDialog.getLatestDialog();
		confirm();
		waitFor(() -> !ask.isShowing());
		// The refused delete leaves the device in the list.
		assertTrue(DeviceManger.getDeviceByMac(custom.getMac()) != null);
	}

	@Test
	public void gatewayResetUpgradeAndShare() throws Exception {
		gateway();
		ActivityEOEdit edit = open(ActivityEOEdit.class, gw.getMac());
		edit.findViewById(R.id.set_box_upgrade).performClick();
		next(edit, ActivityVersion.class);
		edit.findViewById(R.id.share).performClick();
		// The share page receives the shared title string as its "title".
		assertEquals(edit.getString(com.ui.commonui.R.string.share_title_name), next(edit, ShareDevice.class).getStringExtra("title"));

		edit.findViewById(R.id.set_box_reset).performClick();
		confirm();
		// The gateway is found near by a search, reset, then dropped from the list (about 9 s).
		for (int i = 0; i < 300 && DeviceManger.getDeviceByMac(gw.getMac()) != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> DeviceManger.getDeviceByMac(gw.getMac()) == null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void matchFailedScreenAndTheOlderScreensOpen() throws Exception {
		gateway();
		ActivityEOMatchFail fail = open(ActivityEOMatchFail.class, gw.getMac());
		fail.findViewById(R.id.type_search).performClick();
		next(fail, ActivityEOAddTeProTypeSearch.class);
		// Each button is tried on a fresh screen.
		fail = open(ActivityEOMatchFail.class, gw.getMac());
		fail.findViewById(R.id.add_remote).performClick();
		next(fail, ActivityEOTCCustom.class);
		// add_remote first creates a custom child, with class SKU 0x100010D, on the gateway.
		assertEquals(0x100010D, gw.GetChildDevice().get(0).getClassSKU());

		RF_IRLight custom = (RF_IRLight) gw.GetChildDevice().get(0);
		// The key "k1" is named "Up" and saved, which opens learning. Once learning finishes, the
		// name is stored first in UDDeviceName.
		ActivityEOTCKeyEdit key = open(ActivityEOTCKeyEdit.class, new Intent().putExtra("mac", custom.getMac()).putExtra("key", "k1").putExtra("custom", -1));
		((android.widget.EditText) key.findViewById(R.id.lgt_name)).setText("Up");
		key.findViewById(R.id.save).performClick();
		ActivityEOTCLightLearnStep learn = open(ActivityEOTCLightLearnStep.class, next(key, ActivityEOTCLightLearnStep.class));
		waitFor(learn::isFinishing);
		assertEquals("Up", custom.UDDeviceName.get(0));

		ActivityEOBox box = open(ActivityEOBox.class, gw.getMac());
		box.findViewById(R.id.add_remote).performClick();
		// On ActivityEOBox, add_remote leaves the box screen open.
		assertFalse(box.isFinishing());
	}
}
