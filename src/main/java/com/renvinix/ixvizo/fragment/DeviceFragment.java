/*
 * Lists DeviceManger's devices in a RecyclerView whose rows show the name and online state. A tap
 * first goes to extOnItemClick; if that doesn't take it, a state query tagged SEARCH_STATE is sent
 * with the device's sku and mac. When cmdCallBack sees that tag, it picks the screen from the
 * returned sku and opens it with the mac. Active-report broadcasts reach extInitAdapter with the
 * reporting MAC, and initData calls it once with null first; what ends up in devices, and when the
 * adapter is notified, is up to the subclass.
 */
package com.renvinix.ixvizo.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.activity.conlight.ActivityLightSet;
import com.renvinix.ixvizo.activity.conlight.ActivitySetBright;
import com.renvinix.ixvizo.activity.conlight.ActivitySetColor;
import com.renvinix.ixvizo.activity.conlight.ActivitySetCt;
import com.renvinix.ixvizo.activity.conlight.ActivitySetMusic;
import com.renvinix.ixvizo.activity.conlight.ActivitySetSwitch;
import com.renvinix.ixvizo.broad.RefreshBroadcastReceiver;
import com.renvinix.ixvizo.model.SKUClass;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.ui.callback.RunActionSynch;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list of the other version, as a RecyclerView (HomeDeviceFragment extends it): a tap
 * asks the device for its state, then opens its screen as Fragment_lights does, unless the
 * subclass takes the tap (extOnItemClick) or the answer (extResponseCall). A device's report
 * redraws its row (extInitAdapter(mac)). No screen of the program hosts it.
 */
public abstract class DeviceFragment extends BaseFragmentIxvizo {

	/**
	 * Tag of the state query; cmdCallBack acts only on answers that carry it and leaves answers to
	 * other commands alone.
	 */
	private static final int SEARCH_STATE = 4;

	/**
	 * Row model; binding and taps reach the device through getBaseDevice.
	 */
	public static class Item {
		private final BaseDevice baseDevice;

		Item(BaseDevice baseDevice) {
			this.baseDevice = baseDevice;
		}

		public BaseDevice getBaseDevice() {
			return baseDevice;
		}
	}

	protected final List<Item> devices = new ArrayList<Item>();
	protected RecyclerView.Adapter<Holder> deviceAdapter;

	/**
	 * Kept in a field so onDestroy unregisters the same instance that initData registered.
	 */
	private final RefreshBroadcastReceiver receiver = new RefreshBroadcastReceiver() {
		@Override
		public void handler(byte[] mac) {
			extInitAdapter(mac);
		}
	};

	/**
	 * Return true to consume the SEARCH_STATE answer and stop the default screen from opening.
	 */
	protected abstract boolean extResponseCall(int tag, Bundle b);

	/**
	 * Return true to handle the tap alone; no query is sent then.
	 */
	protected abstract boolean extOnItemClick(int position);

	/**
	 * Gets null from initData, and from broadcasts the reporting device's MAC, or null when the
	 * report carries none.
	 */
	protected abstract void extInitAdapter(byte[] mac);

	@Override
	public void initView() {
		setContentView(R.layout.fragment_device);
		RecyclerView list = (RecyclerView) findViewById(R.id.device_recycler);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		deviceAdapter = new RecyclerView.Adapter<Holder>() {
			@Override
			public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false));
			}

			@Override
			public void onBindViewHolder(Holder holder, int position) {
				BaseDevice dev = devices.get(position).getBaseDevice();
				holder.name.setText(dev.getAucDesc());
				// Shows only online or offline; unlike DeviceAdapter, there is no on/off or shared
				// text.
				holder.state.setText(dev.getIsConnect() ? R.string.device_online : R.string.device_offline);
			}

			@Override
			public int getItemCount() {
				return devices.size();
			}
		};
		list.setAdapter(deviceAdapter);
	}

	@Override
	public void initData() {
		extInitAdapter(null);
		// Registered after the first extInitAdapter call, so the initial fill comes before any
		// report; it uses the local broadcast manager, matching the unregister in onDestroy.
		IxvizoApplication.getLocalBroadManger().registerReceiver(receiver,
				new IntentFilter(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After super, which removes the data-change listener; the report receiver is removed
		// here.
		IxvizoApplication.getLocalBroadManger().unregisterReceiver(receiver);
	}

	/** The devices of DeviceManger's list, in its order. */
	protected void loadData() {
		// Clears and rebuilds, so repeated calls mirror the manager's list instead of growing it;
		// the caller must still notify deviceAdapter.
		devices.clear();
		for (BaseDevice dev : DeviceManger.getDeviceList()) {
			devices.add(new Item(dev));
		}
	}

	private void onItemClick(int position) {
		if (extOnItemClick(position)) {
			return;
		}
		final BaseDevice dev = devices.get(position).getBaseDevice();
		Bundle params = new Bundle();
		// These params come back in the answer bundle, which is how cmdCallBack knows which device
		// to open after the query.
		params.putInt("sku", dev.getClassSKU());
		params.putByteArray("mac", dev.getMac());
		// Shows the loading dialog and, with errorBack false, a timeout leaves the host activity
		// open.
		sendSynchCmd(new RunActionSynch() {
			@Override
			public void run(IWifiMsgCallback callback) throws Exception {
				dev.SEND_QUERYDEVICESTATE(callback);
			}
		}, SEARCH_STATE, true, false, params);
	}

	@Override
	public void cmdCallBack(int tag, Bundle b) {
		// Runs the base first, so the cmdCallBack(int) hook still fires for every tag.
		super.cmdCallBack(tag, b);
		if (tag != SEARCH_STATE || extResponseCall(tag, b)) {
			return;
		}
		Bundle macBundle = new Bundle();
		macBundle.putByteArray("mac", b.getByteArray("mac"));
		int sku = b.getInt("sku");
		// A device's own screen wins; only when searchClass gives null does the control method
		// choose a generic page. For example, a switch SKU gives 0x01 and ActivitySetSwitch, a
		// colour strip gives 0x0F and ActivitySetColor, and an SKU whose control method is 0 falls
		// through to ActivityLightSet.
		Class<?> page = SKUClass.searchClass(sku);
		if (page == null) {
			switch (SKUClass.searchControlMethod(sku)) {
			case 0x01: page = ActivitySetSwitch.class; break;
			case 0x03: page = ActivitySetBright.class; break;
			case 0x07: page = ActivitySetCt.class; break;
			case 0x0F: page = ActivitySetColor.class; break;
			case 0x1F: page = ActivitySetMusic.class; break;
			default: page = ActivityLightSet.class; break;
			}
		}
		// Only the mac goes to the opened screen; the sku is used here just to choose that screen.
		forward(page, macBundle);
	}

	class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView state;

		Holder(View row) {
			super(row);
			name = (TextView) row.findViewById(R.id.device_name);
			state = (TextView) row.findViewById(R.id.device_state);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at tap time, so the click follows the row even after
					// items have moved.
					onItemClick(getAdapterPosition());
				}
			});
		}
	}
}
