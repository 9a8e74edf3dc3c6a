/*
 * Backs a list widget with one list: getView asks BaseAdapterHelper for a row, either built or
 * reused from convertView, and hands it to the subclass's convert together with the item at that
 * position, so the adapter itself only counts, indexes and replaces entries.
 */
package com.renvinix.znlib.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one row layout: subclasses only fill a row in convert(). The adapter works
 * on the list it was given (not a copy), so callers may change that list and then call
 * notifyDataSetChanged(). The context is used only when rows are built, so the adapter may be
 * created before the activity's onCreate.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A null list becomes an empty list of the adapter's own, so getCount returns 0 instead of
        // throwing.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    /** Replaces the content with elem (nothing to copy when elem is the adapter's own list). */
    public void replaceAll(List<T> elem) {
        // Clearing when elem is data would empty both lists, hence the identity check.
        if (elem != data) {
            data.clear();
            if (elem != null) {
                data.addAll(elem);
            }
        }
        notifyDataSetChanged();
    }
}
