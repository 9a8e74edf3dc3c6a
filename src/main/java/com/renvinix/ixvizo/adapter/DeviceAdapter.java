/*
 * Snapshots DeviceManger's list into datas and binds each device to an item_device row through a
 * HolderCommon kept in the row's tag. Nothing updates on its own: reload fetches the list again
 * and notifies the ListView, so changes in DeviceManger show only after that call. initValues
 * builds the state text and colour from the connection, the light's switch and the shared flag;
 * subclasses can override it or loadData to change what the rows show.
 */
package com.renvinix.ixvizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.fragment.BaseFragmentIxvizo;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.imethod.ILight;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device list, in the order of DeviceManger's list (the fragment sorts it): the name,
 * and the state (offline, or on/off for a light or switch, and "shared"). View type 1 is a light or
 * switch, 0 any other device. loadData copies the list; subclasses may filter it there.
 */
public class DeviceAdapter extends BaseAdapter {

	protected Context context;
	protected BaseFragmentIxvizo frg;
	protected List<BaseDevice> datas = new ArrayList<BaseDevice>();

	public DeviceAdapter(Context context, BaseFragmentIxvizo frg) {
		this.context = context;
		this.frg = frg;
		loadData();
	}

	/**
	 * Clears first so a reload replaces the rows rather than appending to them; because datas is a
	 * separate list, later changes to DeviceManger's list don't reach the rows until the next
	 * reload.
	 */
	protected void loadData() {
		datas.clear();
		datas.addAll(DeviceManger.getDeviceList());
	}

	public void reload() {
		loadData();
		notifyDataSetChanged();
	}

	public List<BaseDevice> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a row rather than a device, and it shifts when
		// the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must stay within 0..getViewTypeCount()-1; both types inflate the same layout here.
		return datas.get(position) instanceof ILight ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderCommon holder;
		// A recycled row already carries its holder in its tag, so only a new row is inflated and
		// has its children looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
			holder = new HolderCommon(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HolderCommon) convertView.getTag();
		}
		initValues(holder, position);
		return convertView;
	}

	protected void initValues(HolderCommon holder, int position) {
		BaseDevice dev = datas.get(position);
		holder.name.setText(dev.getAucDesc());
		String state;
		// Offline wins over every other state. For example, a connected light with switch 1 shows
		// the "on" text, with switch 0 the "off" text, and a connected device that is not a light
		// shows just "online".
		if (!dev.getIsConnect()) {
			state = context.getString(R.string.device_offline);
		} else if (dev instanceof ILight) {
			state = context.getString(dev.getState().getSwitch() == 1 ? R.string.device_on : R.string.device_off);
		} else {
			state = context.getString(R.string.device_online);
		}
		// The shared mark is appended after whichever state was chosen, so a shared offline device
		// reads the offline text followed by the shared text.
		if (dev.isShared()) {
			state += " " + context.getString(R.string.device_shared);
		}
		holder.state.setText(state);
		// The colour follows only the connection, never the on/off state.
		holder.state.setTextColor(context.getResources().getColor(dev.getIsConnect() ? R.color.device_state_online : R.color.device_state_offline));
	}

	public class HolderCommon {
		public final TextView name;
		public final TextView state;

		public HolderCommon(View row) {
			name = (TextView) row.findViewById(R.id.device_name);
			state = (TextView) row.findViewById(R.id.device_state);
		}
	}
}
