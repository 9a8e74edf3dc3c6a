/*
 * Shared list adapter for timer rows that switches between a normal mode showing an on/off switch
 * and an edit mode showing delete and edit buttons. getView inflates or reuses a row, caches its
 * views in a ViewHolder, then calls initView for the mode, the subclass's initData for content,
 * and initEvent to bind listeners. Switch, delete and edit actions are passed to the abstract
 * onChecked, delTimer and editTimer with the row position.
 */
package com.ui.egateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.egateway.R;
import com.ui.view.SwitchView;

import java.util.List;

public abstract class BaseTimeAdapter<T> extends BaseAdapter {
	protected List<T> datas;
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Read by initView on every bind; it changes only through notifyDataSetChanged(boolean).
	 */
	private boolean isEditStatus = false;

	public BaseTimeAdapter(Context mContext, List<T> datas) {
		this.mContext = mContext;
		this.datas = datas;
		this.mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout comes from the subclass through obtainResourceId.
			convertView = mInflater.inflate(obtainResourceId(), null);
			holder.del = (ImageButton) convertView.findViewById(R.id.del);
			// switch_oc may be an image or a text view; only the matching holder field is set and
			// the other stays null.
			View oc = convertView.findViewById(R.id.switch_oc);
			if (oc instanceof ImageView) {
				holder.openClose = (ImageView) oc;
			} else {
				holder.openCloseTxt = (TextView) oc;
			}
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
			holder.switchCb = (SwitchView) convertView.findViewById(R.id.lgt_switch);
			holder.edit = (Button) convertView.findViewById(R.id.edit);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The steps run for recycled rows too, because a reused view may hold another mode or
		// position.
		initView(holder);
		initData(holder, position);
		initEvent(holder, position);

		return convertView;
	}

	/**
	 * Sets the mode and redraws all rows with it.
	 */
	public void notifyDataSetChanged(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
		notifyDataSetChanged();
	}

	protected int obtainResourceId() {
		return -1;
	}

	/**
	 * Listeners are made again on each bind so they carry the current position instead of the one
	 * the view was first built for.
	 */
	private void initEvent(ViewHolder holder, int position) {

		holder.switchCb.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SwitchView buttonView, boolean b) {
				onChecked(position, b);
			}
		});
		View.OnClickListener listener = new ClickListener(holder, position);
		holder.del.setOnClickListener(listener);
		holder.edit.setOnClickListener(listener);
	}

	private void initView(ViewHolder holder) {
		if (isEditStatus) {
			holder.del.setVisibility(View.VISIBLE);
			holder.edit.setVisibility(View.VISIBLE);
			holder.switchCb.setVisibility(View.GONE);
		} else {
			holder.del.setVisibility(View.GONE);
			holder.edit.setVisibility(View.GONE);
			holder.switchCb.setVisibility(View.VISIBLE);
		}

	}

	abstract public void onChecked(int position, boolean isChecked);

	public static final class ViewHolder {
		public ImageView openClose;
		public TextView openCloseTxt;
		public TextView timeText;
		public TextView dayText;
		public SwitchView switchCb;
		public ImageButton del;
		public Button edit;
	}

	private final class ClickListener implements View.OnClickListener {
		private ViewHolder holder;
		private int position;

		public ClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		public void onClick(View v) {
			// The view is matched to the holder's own buttons by identity, so one listener serves
			// both.
			if (v == holder.del) {
				delTimer(position);
			} else if (v == holder.edit) {

				editTimer(position);
			}

		}
	}

	public abstract void initData(ViewHolder holder, int position);

	public abstract void delTimer(int position);

	public abstract void editTimer(int position);

}
