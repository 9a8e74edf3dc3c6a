/*
 * Keeps CatAdapter's count, item and id logic and only swaps the cell: an item_mall_goods view
 * whose name and price TextViews are found by id and set on every bind.
 */
package com.ixvizo.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elight.opplebox.R;
import com.ixvizo.home.mode.Goods;

import java.util.List;

/**
 * The goods grid: one cell with the name and the price of each product; the rest as the category grid.
 */
public class GoodsAdapter extends CatAdapter {

    public GoodsAdapter(Context context, List<Goods> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a single view type, a recycled convertView is always a cell this adapter made, so
        // both TextViews are there.
        View cell = convertView != null ? convertView : inflater.inflate(R.layout.item_mall_goods, parent, false);
        Goods goods = list.get(position);
        ((TextView) cell.findViewById(R.id.mall_goods_name)).setText(goods.getName());
        ((TextView) cell.findViewById(R.id.mall_goods_price)).setText(goods.getPrice());
        return cell;
    }
}
