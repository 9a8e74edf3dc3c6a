package com.jude.rollviewpager;

/**
 * Stand-in for the carousel library's click listener (outside code that can't be had here):
 * told the position of the page that was clicked.
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
