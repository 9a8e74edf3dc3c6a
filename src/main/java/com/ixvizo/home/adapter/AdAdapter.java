/*
 * Supplies the pages of a RollPagerView carousel from a list held by reference. getCount is the
 * list's current size, and each page is a new TextView showing the ad's name.
 */
package com.ixvizo.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elight.opplebox.R;
import com.ixvizo.home.mode.Goods;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

/**
 * The carousel's pages, one per ad of the list (the list is read at each redraw).
 */
public class AdAdapter extends StaticPagerAdapter {

    private final LayoutInflater inflater;
    private final List<Goods> list;

    public AdAdapter(RollPagerView rollPagerView, List<Goods> list) {
        // Only the pager's context is taken, to inflate the pages.
        this.inflater = LayoutInflater.from(rollPagerView.getContext());
        this.list = list;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // A new page is inflated on every call, and the root of item_mall_ad must be a TextView or
        // the cast throws ClassCastException.
        TextView page = (TextView) inflater.inflate(R.layout.item_mall_ad, container, false);
        page.setText(list.get(position).getName());
        return page;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
