/*
 * A base screen for light control pages. initView first calls initLayout, which a subclass
 * overrides with its own layout, and then looks up the shared views. Each subclass layout must
 * therefore contain conlight_name, conlight_state and conlight_del, and each subclass calls
 * super.initView before its own lookups. A report receiver is registered in initEvent and removed
 * in onDestroy; it runs showState for reports about this screen's device. Each subclass extends
 * showState with super first, so a single call refreshes every control on the screen.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.broad.RefreshBroadcastReceiver;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.ui.commonui.BaseControlActivity;
import com.ui.page.ActivityDel;
import com.ui.page.ActivitySetCommon;

import java.util.Arrays;

/**
 * The light's settings: its name and online state, the settings page (title bar) and the delete
 * entry. Base of the control screens: each subclass sets its layout in initLayout() and adds one
 * control, and shows its part of the device's state in showState(), which runs when the screen
 * starts, after a command's answer and on the device's state report.
 */
public class ActivityLightSet extends BaseControlActivity {

	private TextView mName;
	private TextView mOnline;

	/**
	 * Compares the raw MAC bytes of the report with this screen's device; reports about other
	 * devices are ignored.
	 */
	private final RefreshBroadcastReceiver reportReceiver = new RefreshBroadcastReceiver() {
		@Override
		public void handler(byte[] reportMac) {
			// showState reads baseDevice, so this check comes before it.
			if (deviceNotNull() && Arrays.equals(reportMac, mac)) {
				showState();
			}
		}
	};

	protected void initLayout() {
		// initView calls this before its lookups, so the ids come from whichever layout the
		// subclass sets.
		setContentView(R.layout.activity_light_set);
	}

	@Override
	public void initView() {
		initLayout();
		mName = (TextView) findViewById(R.id.conlight_name);
		mOnline = (TextView) findViewById(R.id.conlight_state);
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
		setRightButtonClick(getString(R.string.conlight_settings), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMacBundle passes the device, so the settings page opens on the same light.
				forward(ActivitySetCommon.class, getMacBundle());
			}
		});
	}

	@Override
	public void initEvent() {
		findViewById(R.id.conlight_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forward(ActivityDel.class, getMacBundle());
			}
		});
		// A local broadcast inside the app; onDestroy unregisters it so the closed screen stops
		// receiving reports.
		IxvizoApplication.getLocalBroadManger().registerReceiver(reportReceiver,
				new IntentFilter(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes each time the screen becomes visible, since the state may have changed while
		// another page was open.
		if (deviceNotNull()) {
			showState();
		}
	}

	@Override
	protected void onDestroy() {
		IxvizoApplication.getLocalBroadManger().unregisterReceiver(reportReceiver);
		super.onDestroy();
	}

	/** Shows the device's state; subclasses add their control's part. */
	protected void showState() {
		// The device's description serves as both the screen title and the name text.
		setTitle(baseDevice.getAucDesc());
		mName.setText(baseDevice.getAucDesc());
		mOnline.setText(baseDevice.getIsConnect() ? R.string.conlight_online : R.string.conlight_offline);
	}

	/** The delete entry is left out on screens of devices that are not deleted from here. */
	protected void hideDel() {
		findViewById(R.id.conlight_del).setVisibility(View.GONE);
	}

	/** Shows or hides a part of the screen that follows a switch; init: set as the screen starts. */
	protected void dyLayout(View view, boolean show, boolean init) {
		// GONE also frees the view's space in the layout, unlike INVISIBLE.
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
