/*
 * Binds each DeviceItem to an item_add_device row through QuickAdapter, which supplies the row
 * helper; only the name is shown and the other fields are not read here.
 */
package com.renvinix.ixvizo.adapter;

import android.content.Context;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.model.DeviceItem;
import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;

import java.util.List;

/**
 * The device types of the add-device screen: one row with the type's name each.
 */
public class AddDeviceAdapter extends QuickAdapter<DeviceItem> {

	public AddDeviceAdapter(Context context, List<DeviceItem> data) {
		super(context, R.layout.item_add_device, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, DeviceItem item) {
		// Rows are reused, so the name is set on every bind rather than only when a row is made.
		helper.setText(R.id.add_device_item_name, item.getName());
	}
}
