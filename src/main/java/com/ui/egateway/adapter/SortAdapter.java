/*
 * ListView adapter over the caller's brand list, which it keeps by reference and shows in the
 * given order. getView reuses or inflates a row and shows the Chinese brand name, or the English
 * one when that is empty. It shows the initial header only on the first row of its section, found
 * by mapping the row to its section and that section back to its first row. The list must already
 * be grouped by initial for each header to appear once.
 */
package com.ui.egateway.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ui.egateway.R;
import com.ui.egateway.helper.TiqiaaBrand;

import java.util.List;

/**
 * Brands sorted by initial (pin_y; "#" for the master brands on top). A row shows its initial
 * above the name when it is the first of its section; a section is the initial's character.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private final List<TiqiaaBrand> brands;

	public SortAdapter(Context context, List<TiqiaaBrand> brands) {
		this.context = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_eo_sort_brand, parent, false);
		}
		TiqiaaBrand brand = brands.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		// Rows with initials A, A, B map to sections 'A', 'A', 'B'; the first row of 'A' is 0, so
		// only rows 0 and 2 show the header.
		catalog.setVisibility(position == getPositionForSection(getSectionForPosition(position)) ? View.VISIBLE : View.GONE);
		catalog.setText(brand.getPin_y());
		((TextView) convertView.findViewById(R.id.title)).setText(TextUtils.isEmpty(brand.getBrand_cn()) ? brand.getBrand_en() : brand.getBrand_cn());
		return convertView;
	}

	/** The initial's character, 0 when the brand has none. */
	@Override
	public int getSectionForPosition(int position) {
		String py = brands.get(position).getPin_y();
		// The section is the character's code, so 'B' gives 66, and every brand with no initial
		// shares section 0.
		return TextUtils.isEmpty(py) ? 0 : py.charAt(0);
	}

	/** The first position of this initial, -1 when no brand has it. */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the first row each time, so the first match is returned.
		for (int i = 0; i < brands.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
