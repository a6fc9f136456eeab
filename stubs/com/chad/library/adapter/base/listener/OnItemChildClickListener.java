/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves:
 * a touch listener that turns a tap on a child view registered with BaseViewHolder.addOnClickListener
 * into onSimpleItemChildClick, with the item's position in the adapter's data (headers not counted).
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Records where each touch goes down, and on the up event looks for a registered, shown child view
 * under that point. It never consumes the event, so the RecyclerView still handles the touch.
 */
public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {
    private float downX;
    private float downY;

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            // A tap is judged only by the finger staying within the touch slop, with no time
            // limit, unlike the library, which detects taps with a GestureDetector.
            if (Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
                dispatchTap(rv, (int) e.getX(), (int) e.getY());
            }
        }
        return false;
    }

    private void dispatchTap(RecyclerView rv, int x, int y) {
        View item = rv.findChildViewUnder(x, y);
        if (item == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(item);
        if (!(holder instanceof BaseViewHolder)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        Rect rect = new Rect();
        for (Integer id : ((BaseViewHolder) holder).getChildClickViewIds()) {
            View child = item.findViewById(id);
            if (child == null || !child.isShown()) {
                continue;
            }
            child.getDrawingRect(rect);
            rv.offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains(x, y)) {
                onSimpleItemChildClick(adapter, child, position);
                return;
            }
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
