package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the carousel library's view (outside code that can't be had here): a RelativeLayout
 * holding a ViewPager that shows the adapter's pages; a click on a page tells the listener its position.
 */
public class RollPagerView extends RelativeLayout {

	private final ViewPager mViewPager;
	private OnItemClickListener mListener;

	public RollPagerView(Context context) {
		this(context, null);
	}

	/**
	 * This stub passes attrs to RelativeLayout but reads none of the library's own attributes.
	 * Unlike the library's RollPagerView, it neither turns pages by itself nor shows a page
	 * indicator.
	 */
	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Called by the page views that StaticPagerAdapter makes. */
	public void performItemClick(int position) {
		if (mListener != null) {
			mListener.onItemClick(position);
		}
	}
}
