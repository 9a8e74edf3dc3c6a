/*
 * Timer-list adapter for BaseTimeAdapter rows of Timer_Info. It supplies the row layout and fills
 * each holder with an on/off or panel label, a zero-padded time, the enabled switch and weekday
 * text, using the same rules as EoTimerAdapter.
 */
package com.ui.egateway.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.Util;
import com.ui.view.SwitchView;

import java.util.List;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.Timer_Info;

/**
 * 网关定时列表适配器
 */
public abstract class EoTimerAdapterV2 extends BaseTimeAdapter<Timer_Info> {

	private BaseDevice device;

	public EoTimerAdapterV2(Context mContext, List<Timer_Info> datas, BaseDevice device) {
		super(mContext, datas);
		this.device = device;
	}

	@Override
	protected int obtainResourceId() {
		return R.layout.item_eo_timer_v2;
	}

	@Override
	public void initData(ViewHolder holder, final int position) {
		final Timer_Info tr = datas.get(position);
		boolean isOpen = tr.getUcLumiTo() == 0 ? false : true;
		// This needs switch_oc in item_eo_timer_v2 to be a TextView; otherwise BaseTimeAdapter
		// leaves this field null.
		TextView openCloseTxt = holder.openCloseTxt;

		if (isOpen) {
			openCloseTxt.setText(R.string.aty_adt_eo_timer_on);
		} else {

			openCloseTxt.setText(R.string.aty_adt_eo_timer_off);
		}

		if (ESKUClass.isVirTV(device.getClassSKU())) {
			openCloseTxt.setText(R.string.eo_panel_timer);
		}

		String text = (tr.getUcHour() < 10 ? "0" + tr.getUcHour() : tr.getUcHour()) + ":"
				+ (tr.getUcMin() < 10 ? "0" + tr.getUcMin() : tr.getUcMin());

		holder.timeText.setText(text);

		boolean isChecked = false;
		// Repeating timers use getIsDisable, with nonzero meaning checked; others ask
		// Util.isEnableMusicTimer.
		if (Util.isRepeat(tr.getUcTimerFlag()))
			isChecked = tr.getIsDisable() == 0 ? false : true;
		else
			isChecked = Util.isEnableMusicTimer(tr.getUcTimerFlag(), tr.getUcHour(), tr.getUcMin());

		// The listener is cleared before setChecked so binding a recycled row does not fire
		// onChecked.
		holder.switchCb.setOnCheckedChangeListener(null);
		holder.switchCb.setChecked(isChecked);
		holder.switchCb.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchView buttonView, boolean isChecked) {
				onChecked(position, isChecked);
			}
		});

		byte[] flag = tr.getUcTimerFlag();
		String weeks = Util.byteToWeek(mContext, flag, tr.getUcHour(), tr.getUcMin(), isChecked);
		holder.dayText.setText(weeks);
	}

}
