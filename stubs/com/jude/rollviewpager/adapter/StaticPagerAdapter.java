package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Stand-in for the carousel library's adapter base (outside code that can't be had here): each page
 * is the view getView makes; a click on it reaches the RollPagerView's OnItemClickListener.
 * After notifyDataSetChanged every page is made again.
 */
public abstract class StaticPagerAdapter extends PagerAdapter {

	public abstract View getView(ViewGroup container, int position);

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View page = getView(container, position);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RollPagerView) container.getParent()).performItemClick(position);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
