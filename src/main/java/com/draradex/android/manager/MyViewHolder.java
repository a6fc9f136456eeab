/*
 * Inflates one row layout, stores itself as the row's tag, and caches child views by id after the
 * first lookup. Each setter looks the child up through that cache, changes it and returns the
 * holder, so calls can be chained.
 */
package com.draradex.android.manager;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 类功能说明：ListView/GridView的ViewHolder，缓存条目中的子View
 */
public class MyViewHolder {
    /**
     * Keyed by view id. A lookup that finds nothing stores null, so that id is searched again on
     * the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private MyViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the list passes the row back as
        // convertView.
        convertView.setTag(this);
    }

    /** The holder of convertView, or a new one with a newly inflated view. */
    public static MyViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new MyViewHolder(context, parent, layoutId);
        }
        // Relies on every convertView having come from this class with the same layoutId; any
        // other tag fails the cast.
        return (MyViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public MyViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public MyViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public MyViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public MyViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
