/*
 * List adapter that shows each sub-device as its description text and an icon chosen from its SKU
 * class.
 */
package com.ui.egateway.adapter;

import android.content.Context;

import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;

import java.util.List;

import com.sdk.opple.wifi.device.BaseDevice;

public class SubDeviceAdapter extends QuickAdapter<BaseDevice> {

	public SubDeviceAdapter(Context context, List<BaseDevice> data) {
		super(context, R.layout.item_elight, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, BaseDevice item) {
		helper.setText(R.id.lgt_name, item.getAucDesc());
		// ESKUClass.searchIcon maps the SKU class to a drawable for the row's icon.
		int icon = ESKUClass.searchIcon(item.getClassSKU());
		helper.setImageResource(R.id.lgt_icon, icon);

	}

}
