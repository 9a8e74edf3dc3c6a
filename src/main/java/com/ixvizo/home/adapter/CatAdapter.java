/*
 * Feeds a grid with one TextView cell per entry of a list held by reference, so after that list is
 * refilled, a notifyDataSetChanged call shows the new names. Cells are recycled through
 * convertView, and item ids are just positions.
 */
package com.ixvizo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elight.opplebox.R;
import com.ixvizo.home.mode.Goods;

import java.util.List;

/**
 * The category grid: one cell with the name of each category.
 */
public class CatAdapter extends BaseAdapter {

    /**
     * Protected so that GoodsAdapter reuses the same inflater and list with its own cell layout.
     */
    protected final LayoutInflater inflater;
    protected final List<Goods> list;

    public CatAdapter(Context context, List<Goods> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is only renamed. A new one is inflated from item_mall_cat, whose root
        // must be a TextView.
        TextView cell = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_mall_cat, parent, false));
        cell.setText(list.get(position).getName());
        return cell;
    }
}
