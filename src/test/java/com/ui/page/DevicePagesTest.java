/*
 * Tests the common device pages (settings, rename, delete, firmware, share) for a logged-in user
 * who owns one Wi-Fi switch. Each page is started with an explicit intent carrying the device's
 * mac. Results between pages are handed back by hand with receiveResult. The effects are checked
 * in the user's cloud record, in DeviceManger's list and on the device object.
 */
package com.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.SKUUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common device pages, each started as Android starts it, with the device's "mac". */
public class DevicePagesTest extends StandInHarness {

	/**
	 * Set by cloudDevice(). Tests read its devices map to see what reached the cloud.
	 */
	private CloudStandIn.User user;
	/**
	 * This counter is separate from GatewayTestBase's and uses a different prefix, so phone
	 * numbers from the two classes never collide.
	 */
	private static int phone = 100;

	private BaseDevice cloudDevice(String name) throws Exception {
		user = login("13600000" + phone++);
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, name);
		// The device is written into the user's cloud record as JSON under its IDL, so renames and
		// deletes can be checked there.
		user.devices.put(dev.getIDL(), JSONUtil.DeviceToJSON(dev).toString());
		return dev;
	}

	private <T extends Activity> T open(Class<T> page, BaseDevice dev, Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), page);
		// Extras are copied first and the mac is put last, so the mac always overrides any "mac"
		// in the extras.
		if (extras != null) {
			i.putExtras(extras);
		}
		i.putExtra("mac", dev.getMac());
		return Robolectric.buildActivity(page, i).setup().get();
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The same polling as GatewayTestBase.waitFor: up to 100 rounds of 50 ms, idling the
		// looper after each sleep.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
	}

	@Test
	public void renameThroughEditName() throws Exception {
		final BaseDevice dev = cloudDevice("Hall");
		ActivitySetCommon settings = open(ActivitySetCommon.class, dev, null);
		assertEquals("Hall", ((TextView) settings.findViewById(R.id.set_common_device_name)).getText().toString());
		settings.findViewById(R.id.set_common_name).performClick();
		// getNextStartedActivity consumes the started intent, so each intent is read once.
		Intent ask = shadowOf(settings).getNextStartedActivity();
		assertEquals(EditName.class.getName(), ask.getComponent().getClassName());

		EditName edit = Robolectric.buildActivity(EditName.class, ask).setup().get();
		((EditText) edit.findViewById(R.id.edit_name_input)).setText("Bedroom");
		edit.findViewById(R.id.title_bar_right_txt).performClick();
		assertTrue(edit.isFinishing());
		// EditName's result is delivered to settings by hand, using the intent settings started.
		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

		// The new name must reach the cloud record's "Name" field, the device's description and
		// the settings label.
		waitFor(() -> "Bedroom".equals(new JSONObject(user.devices.get(dev.getIDL())).getString("Name")));
		assertEquals("Bedroom", dev.getAucDesc());
		waitFor(() -> "Bedroom".equals(((TextView) settings.findViewById(R.id.set_common_device_name)).getText().toString()));
	}

	@Test
	public void settingsOpenTheFirmwareAndDeletePages() throws Exception {
		BaseDevice dev = cloudDevice("Porch");
		ActivitySetCommon settings = open(ActivitySetCommon.class, dev, null);
		settings.findViewById(R.id.set_common_upgrade).performClick();
		assertEquals(ActivityVersion.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.set_common_delete).performClick();
		assertEquals(ActivityDel.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteAfterTheConfirm() throws Exception {
		final BaseDevice dev = cloudDevice("Old lamp");
		ActivityDel del = open(ActivityDel.class, dev, null);
		del.findViewById(R.id.del_btn).performClick();
		// After a 200 ms pause the device is still listed, so deletion waits for the confirm.
		Thread.sleep(200);
		assertTrue(DeviceManger.getDeviceList().contains(dev));
		confirm();
		waitFor(() -> !DeviceManger.getDeviceList().contains(dev));
		// The device also leaves the user's cloud record.
		assertFalse(user.devices.containsKey(dev.getIDL()));
	}

	@Test
	public void firmwareIsCheckedAndUpgraded() throws Exception {
		final BaseDevice dev = cloudDevice("Fw");
		// The device reports version 1, while the cloud and the held device both report 2, so the
		// upgrade can finish at 2.
		dev.setVersion(1);
		cloud.firmware.put(SKUUtil.SKU_WifiSwitch, 2);
		held(dev).firmware = 2;
		final ActivityVersion page = open(ActivityVersion.class, dev, null);
		// The upgrade button appears once the cloud version has been fetched into getCloudverison.
		waitFor(() -> page.findViewById(R.id.version_upgrade).isShown());
		assertEquals(2, dev.getCloudverison());
		page.findViewById(R.id.version_upgrade).performClick();
		confirm();
		// After the confirm, the device reports itself latest and the button hides again.
		waitFor(() -> dev.getIsLatest() && !page.findViewById(R.id.version_upgrade).isShown());
		assertEquals(2, dev.getVersion());
	}

	@Test
	public void shareByQrCodeOrTellThatItCannotBeShared() throws Exception {
		BaseDevice dev = cloudDevice("Desk");
		Intent extras = new Intent().putExtra("title", "Share").putExtra("hintcontent", "Guest");
		final ShareDevice ask = open(ShareDevice.class, dev, extras);
		((EditText) ask.findViewById(R.id.share_guest_name)).setText("Ann");
		ask.findViewById(R.id.share_next).performClick();
		// share_next starts ActivityShare asynchronously, so the start is polled with peek before
		// it is consumed.
		waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null);
		Intent show = shadowOf(ask).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), show.getComponent().getClassName());
		assertEquals("Ann", show.getStringExtra("fri_name"));
		ActivityShare qr = Robolectric.buildActivity(ActivityShare.class, show).setup().get();
		// The QR image is read through the ImageView's BitmapDrawable.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		assertNotNull(code);
		assertEquals("Desk", ((TextView) qr.findViewById(R.id.dev_name)).getText().toString());
		// Closing, the page still shows its code until it is destroyed.
		qr.finish();
		// Calling finish alone must not recycle the shown bitmap.
		assertFalse(code.isRecycled());

		// Once the device is marked shared, the same intent makes the page finish during setup and
		// show the cannot-share toast.
		dev.setShare(true);
		ActivityShare refused = Robolectric.buildActivity(ActivityShare.class, show).setup().get();
		assertTrue(refused.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sd_tip_cannot_be_shared), ShadowToast.getTextOfLatestToast());
	}
}
