package com.renvinix.ixvizo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.activity.conlight.ActivityLightSet;
import com.renvinix.ixvizo.activity.conlight.ActivitySetColor;
import com.renvinix.ixvizo.activity.conlight.ActivitySetMusic;
import com.renvinix.ixvizo.activity.conlight.ActivitySetSwitch;
import com.renvinix.ixvizo.activity.spec.ActivityCameraLight;
import com.renvinix.ixvizo.activity.spec.ActivityCameraLive;
import com.renvinix.ixvizo.activity.spec.ActivityCameraRingSelect;
import com.renvinix.ixvizo.activity.spec.ActivitySetWifiGroupLight;
import com.renvinix.ixvizo.activity.spec.ActivityWifiDesklamp_0061;
import com.sdk.opple.StandInHarness;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;
import com.ui.page.ActivityDel;
import com.ui.page.ActivitySetCommon;
import com.ui.view.CheckedView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control screens, each opened with the device's "mac", the device stand-in answering. */
public class ControlScreensTest extends StandInHarness {

	/**
	 * setup() takes the activity through create, start, post-create, resume and visible, so the
	 * returned screen is laid out with its listeners set.
	 */
	private <T extends Activity> T open(Class<T> page, BaseDevice dev) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("mac", dev.getMac());
		return Robolectric.buildActivity(page, i).setup().get();
	}

	/**
	 * Polls at most 100 times with 50 ms sleeps, about 5 s in all. Each round idles the main
	 * looper, so UI work posted from network threads runs on the test thread. The final call fails
	 * the test if the condition still does not hold.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The user lifts the finger at this progress. */
	private void slide(Activity page, int bar, int progress) {
		// setProgress alone reports a change with fromUser false and no touch, so the listener's
		// onStopTrackingTouch is called directly; that is where the screen acts on the new value.
		SeekBar seek = (SeekBar) page.findViewById(bar);
		seek.setProgress(progress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
	}

	private boolean checked(Activity page, int id) {
		return ((CheckedView) page.findViewById(id)).isChecked();
	}

	@Test
	public void switchTurnsTheDeviceOnAndShowsItsAnswer() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiSwitch, "Hall");
		final DeviceStandIn.Device held = held(dev);
		final ActivitySetSwitch page = open(ActivitySetSwitch.class, dev);
		assertEquals("Hall", ((TextView) page.findViewById(R.id.conlight_name)).getText().toString());
		page.findViewById(R.id.lgt_switch).performClick();
		waitFor(() -> held.state[1] == 1 && dev.getState().getSwitch() == 1);
		assertTrue(checked(page, R.id.lgt_switch));

		// The device turns off by itself: its report shows on the screen.
		held.state[1] = 0;
		standIn.send(standIn.report(held), standIn.lastSender.getAddress(), standIn.lastSender.getPort());
		waitFor(() -> !checked(page, R.id.lgt_switch));
	}

	@Test
	public void brightnessColourTemperatureAndColourReachTheLight() throws Exception {
		final BaseDevice dev = device(SKUUtil.SKU_WifiCommon_ColorStrip, "Strip");
		final DeviceStandIn.Device held = held(dev);
		final ActivitySetColor page = open(ActivitySetColor.class, dev);
		// A release at progress 90 must arrive as brightness 100 in byte 2 on the device and in
		// the app's state. The mask reads the signed byte as 0 to 255.
		slide(page, R.id.bright_bar, 90);
		waitFor(() -> (held.state[2] & 0xFF) == 100 && dev.getState().getBright() == 100);
		// For colour temperature, progress 1300 must become 4000 in the short at offset 7 of the
		// state.
		slide(page, R.id.ct_bar, 1300);
		waitFor(() -> ByteUtil.byteToShort(held.state, 7) == 4000);
		page.findViewById(R.id.color_red).performClick();
		final View swatch = page.findViewById(R.id.color_now);
		waitFor(() -> ((ColorDrawable) swatch.getBackground()).getColor() == Color.RED);
		// The red channel sits in byte 4; without the mask, 255 would read as -1 from the signed
		// byte.
		assertEquals(255, held.state[4] & 0xFF);
	}

	@Test
	public void musicLightListsPlaysAndTellsItIsPlaying() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_MusicSleepLight, "Sleep");
		DeviceStandIn.Device held = held(dev);
		// The page is an 8-byte header with bytes 3 and 7 set to 1, followed by up to 256 bytes of
		// names joined by ';'. "Rain;Birds" yields two entries, with Birds at index 1.
		byte[] page = new byte[8 + 256];
		page[3] = 1;
		page[7] = 1;
		byte[] names = ByteUtil.StringTobyte("Rain;Birds");
		System.arraycopy(names, 0, page, 8, names.length);
		// Payloads are registered for two message types; the screen's list and its playing state
		// are expected to come from them.
		held.setPayload(0x03750000, page);
		held.setPayload(0x03770000, new byte[] { 1 });
		final ActivitySetMusic screen = open(ActivitySetMusic.class, dev);
		final ListView list = (ListView) screen.findViewById(R.id.music_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Birds", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 0);
		final TextView state = (TextView) screen.findViewById(R.id.music_state);
		waitFor(() -> screen.getString(R.string.conlight_music_playing).equals(state.getText().toString()));
		assertTrue(held.received.contains(0x03710000));
	}

	@Test
	public void lightSettingsOpenTheSettingsAndDeletePages() throws Exception {
		// No held device is needed here: the test only checks which pages the buttons start. It
		// pops the started intents in the order the clicks queued them.
		BaseDevice dev = device(0x7F0001, "Lamp");
		ActivityLightSet page = open(ActivityLightSet.class, dev);
		page.findViewById(R.id.title_bar_right_txt).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivitySetCommon.class.getName(), next.getComponent().getClassName());
		page.findViewById(R.id.conlight_del).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityDel.class.getName(), next.getComponent().getClassName());
		assertTrue(java.util.Arrays.equals(dev.getMac(), next.getByteArrayExtra("mac")));
	}

	@Test
	public void cameraLightSettingsRingAndCamera() throws Exception {
		final WifiCameraLight dev = (WifiCameraLight) device(SKUUtil.SKU_WifiCameraLight, "Door");
		final DeviceStandIn.Device held = held(dev);
		// The serial answer is 18 bytes: a 10-character serial followed by an 8-character verify
		// string, returned for the serial query.
		byte[] serial = new byte[18];
		System.arraycopy(ByteUtil.StringTobyte("C12345678A"), 0, serial, 0, 10);
		System.arraycopy(ByteUtil.StringTobyte("VERIFY01"), 0, serial, 10, 8);
		held.setPayload(WifiCameraLight.ULMSGTYPE_REQ_QUERYSERIAL, serial);
		final ActivityCameraLight page = open(ActivityCameraLight.class, dev);
		assertEquals(View.GONE, page.findViewById(R.id.color_con).getVisibility());
		// The camera button enables only after the serial answer reaches the screen.
		waitFor(() -> page.findViewById(R.id.enter_camera).isEnabled());
		// Opened for a device that is no camera light, the screen shows with the camera closed.
		assertFalse(open(ActivityCameraLight.class, device(SKUUtil.SKU_WifiSwitch, "Hall")).findViewById(R.id.enter_camera).isEnabled());

		page.findViewById(R.id.infra_enable).performClick();
		waitFor(() -> held.state[48] == 1 && dev.getIR_Disable() == 1);
		// Infrared delay progress 20 must arrive as 30 in the int at offset 52, and the label must
		// format that same 30.
		slide(page, R.id.infra_seekbar, 20);
		waitFor(() -> ByteUtil.byteToInt(held.state, 52) == 30);
		assertEquals(page.getString(R.string.carema_light_delay, 30), ((TextView) page.findViewById(R.id.progress)).getText().toString());
		page.findViewById(R.id.sen_switch).performClick();
		waitFor(() -> held.state[51] == 1);

		page.findViewById(R.id.ring_btn).performClick();
		Intent ring = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityCameraRingSelect.class.getName(), ring.getComponent().getClassName());
		// The ring picker is built from the very intent the camera page started. Item 2, saved
		// with the title button, must arrive as 3 in byte 50, and the picker then finishes.
		final ActivityCameraRingSelect select = Robolectric.buildActivity(ActivityCameraRingSelect.class, ring).setup().get();
		ListView rings = (ListView) select.findViewById(R.id.choose_list);
		rings.performItemClick(null, 2, 2);
		select.findViewById(R.id.title_bar_right_txt).performClick();
		waitFor(() -> held.state[50] == 3 && select.isFinishing());

		page.findViewById(R.id.enter_camera).performClick();
		// The start may come from posted work, so peek polls without consuming the intent and
		// getNextStartedActivity takes it afterwards.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals("com.ixvizo.wifi_camera_light", camera.getAction());
		// The camera intent is implicit, and the manifest must resolve its action to
		// ActivityCameraLive. The class is then set so the live screen opens as Android would
		// deliver it, and its text must show the serial from the payload.
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(camera, 0);
		assertEquals(ActivityCameraLive.class.getName(), handler.activityInfo.name);
		camera.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);
		ActivityCameraLive live = Robolectric.buildActivity(ActivityCameraLive.class, camera).setup().get();
		assertTrue(((TextView) live.findViewById(R.id.camera_live_video)).getText().toString().contains("C12345678A"));
	}

	@Test
	public void groupLightMainSecondAndExternalSwitches() throws Exception {
		// Class byte 0x20: a group light; byte 2 = 8: a second output; byte 3 = 1: a night light.
		BaseDevice dev = device(0x20000801, "Group");
		final DeviceStandIn.Device held = held(dev);
		// lgt_switch2 is visible for this device; the three switches must set bytes 1, 64 and 65
		// of the state.
		ActivitySetWifiGroupLight page = open(ActivitySetWifiGroupLight.class, dev);
		assertEquals(View.VISIBLE, page.findViewById(R.id.lgt_switch2).getVisibility());
		assertEquals(page.getString(R.string.wifi_group_light_night), ((TextView) page.findViewById(R.id.switch_name)).getText().toString());
		page.findViewById(R.id.lgt_switch).performClick();
		page.findViewById(R.id.lgt_switch2).performClick();
		page.findViewById(R.id.lgt_switch_two).performClick();
		waitFor(() -> held.state[1] == 1 && held.state[64] == 1 && held.state[65] == 1);
	}

	@Test
	public void deskLampArmSwitchAndBrightness() throws Exception {
		BaseDevice dev = device(SKUUtil.SKU_WifiDesklamp_0061, "Desk");
		final DeviceStandIn.Device held = held(dev);
		ActivityWifiDesklamp_0061 page = open(ActivityWifiDesklamp_0061.class, dev);
		// The arm row is the slider's parent and stays hidden until the arm switch is on. After
		// that, progress 90 must arrive as 100 in byte 49, with byte 48 set.
		View armRow = (View) page.findViewById(R.id.arm_bright_bar).getParent();
		assertEquals(View.GONE, armRow.getVisibility());
		page.findViewById(R.id.arm_switch).performClick();
		assertEquals(View.VISIBLE, armRow.getVisibility());
		slide(page, R.id.arm_bright_bar, 90);
		waitFor(() -> held.state[48] == 1 && (held.state[49] & 0xFF) == 100);
	}
}
