/*
 * Adapts a caller's list to a ListView or GridView using one item layout, and subclasses fill each
 * row in convert. getView reuses recycled rows through MyViewHolder, so convert must set every
 * child it relies on each time.
 */
package com.draradex.android.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 类功能说明：ListView/GridView通用适配器。数据就是调用者传入的列表（不复制），调用者修改它后
 * notifyDataSetChanged即可刷新。
 */
public abstract class BaseAdapterHelper<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;
    private boolean busy;

    public BaseAdapterHelper(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    public abstract void convert(MyViewHolder holder, T item, int position);

    public void setmDatas(List<T> datas) {
        this.mDatas = datas;
    }

    /** Set while the list scrolls fast; no item skips work for it yet. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = MyViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
