/*
 * Swipe-to-delete list adapter for a device's timers. generateView builds a row with a delete
 * button that closes the swipe and calls delTimer. fillValues fills that row for a position: an
 * on/off or panel label, zero-padded HH:MM time, enabled switch and weekday text. Subclasses
 * handle switch changes and deletion.
 */
package com.ui.egateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.Util;
import com.renvinix.znlib.view.swipe.SwipeLayout;
import com.renvinix.znlib.view.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.Timer_Info;

/**
 * 网关定时列表适配器
 */
public abstract class EoTimerAdapter extends BaseSwipeAdapter {
	private List<Timer_Info> timers;
	private Context mContext;
	private  BaseDevice device;

	public EoTimerAdapter(Context mContext, List<Timer_Info> timers, BaseDevice device) {
		this.mContext = mContext;
		this.timers = timers;
		this.device = device;
	}

	@Override
	public int getCount() {
		return this.timers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.timers.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Only builds the row and its delete button; fillValues sets the per-position content,
		// the delete button's position (its tag) included, as a recycled row shows another one.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_eo_timer, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		View del_btn = v.findViewById(R.id.del_btn);
		del_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				swipeLayout.close();
				delTimer((Integer) v.getTag());
			}

		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final Timer_Info tr = timers.get(position);
		// The delete handler reads this tag, so a recycled row deletes the position it now shows.
		convertView.findViewById(R.id.del_btn).setTag(position);
		// Any nonzero target value counts as an "on" timer.
		boolean isOpen = tr.getUcLumiTo() == 0 ? false : true;
		TextView openCloseTxt = (TextView) convertView.findViewById(R.id.switch_oc);

		if (isOpen) {
			openCloseTxt.setText(R.string.aty_adt_eo_timer_on);
		} else {
			openCloseTxt.setText(R.string.aty_adt_eo_timer_off);
		}

		// For a virtual TV device the panel label replaces the on/off text.
		if (ESKUClass.isVirTV(device.getClassSKU())) {
			openCloseTxt.setText(R.string.eo_panel_timer);
		}
		// Single-digit parts get a leading zero: hour 7, minute 5 gives "07:05", and hour 12,
		// minute 30 gives "12:30".
		String text = (tr.getUcHour() < 10 ? "0" + tr.getUcHour() : tr.getUcHour()) + ":"
				+ (tr.getUcMin() < 10 ? "0" + tr.getUcMin() : tr.getUcMin());

		final TextView tv = (TextView) convertView.findViewById(R.id.time_text);
		tv.setText(text);

		boolean isChecked = false;
		// Repeating timers take the switch state from getIsDisable, where nonzero means checked.
		// One-shot timers ask Util.isEnableMusicTimer from the flag and time.
		if (Util.isRepeat(tr.getUcTimerFlag()))
			isChecked = tr.getIsDisable() == 0 ? false : true;
		else
			isChecked = Util.isEnableMusicTimer(tr.getUcTimerFlag(), tr.getUcHour(), tr.getUcMin());

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.lgt_switch);
		// The old listener is removed first so setChecked on a recycled row does not call
		// onChecked for the wrong position.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(isChecked);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onChecked(position, isChecked);
			}
		});

		byte[] flag = tr.getUcTimerFlag();
		// The weekday text depends on the switch state as well as the flag and time.
		String weeks = Util.byteToWeek(mContext, flag, tr.getUcHour(), tr.getUcMin(), isChecked);
		TextView tvDay = (TextView) convertView.findViewById(R.id.day_text);
		tvDay.setText(weeks);
	}

	abstract public void onChecked(int position, boolean isChecked);

	public abstract void delTimer(int position);

}
