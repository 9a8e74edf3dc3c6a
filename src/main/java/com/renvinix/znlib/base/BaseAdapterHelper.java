/*
 * Created only through the static get, which reuses a row whose tag holds a helper for the same
 * layout, or else inflates a new one, and then records the bind position. getView looks each child
 * up once and serves later calls from the SparseArray; the set methods return the helper so that
 * calls chain.
 */
package com.renvinix.znlib.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one QuickAdapter row: keeps the row view and caches its children by id.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final int layoutId;
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get finds this helper in the tag when the row is reused.
        convertView.setTag(this);
    }

    /** Reuses convertView when it was made by a helper for the same layout, else inflates a new row. */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseAdapterHelper helper = null;
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            helper = (BaseAdapterHelper) convertView.getTag();
            // A row built from another layout can't serve this one, so it is dropped and a new row
            // is inflated.
            if (helper.layoutId != layoutId) {
                helper = null;
            }
        }
        if (helper == null) {
            helper = new BaseAdapterHelper(context, parent, layoutId);
        }
        // Set on every call, because a reused helper still holds its previous row's position.
        helper.position = position;
        return helper;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A child missing from the row is stored as null and looked up again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the result is assigned.
        return (T) view;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }
}
