/*
 * Connects MoviesDetailSelecteActivity's thirteen view fields to views under source, and clears
 * them again in unbind. As with the detail activity's binding, the constructor runs first, and
 * unbind may be called only once.
 */
package com.draradex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draradex.android.R;
import com.draradex.android.widget.MultipleStatusView;

/**
 * Generic over subclasses of MoviesDetailSelecteActivity, so any subclass can be passed as target.
 */
public class MoviesDetailSelecteActivity_ViewBinding<T extends MoviesDetailSelecteActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MoviesDetailSelecteActivity_ViewBinding(T target, View source) {
        // Kept until unbind; while it is non-null, the fields below are treated as bound.
        this.target = target;

        // Each lookup throws if its id is missing under source or the view has another class, with
        // the quoted text naming the field. The first failure leaves the earlier fields set.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mMultiStatusView = Utils.findRequiredViewAsType(source, R.id.multi_state_view, "field 'mMultiStatusView'", MultipleStatusView.class);
        target.mRecyclerViewTv = Utils.findRequiredViewAsType(source, R.id.recyclerview_tv, "field 'mRecyclerViewTv'", RecyclerView.class);
        target.mRecyclerViewZongyi = Utils.findRequiredViewAsType(source, R.id.recyclerview_zongyi, "field 'mRecyclerViewZongyi'", RecyclerView.class);
        target.mLlTv = Utils.findRequiredViewAsType(source, R.id.ll_tv, "field 'mLlTv'", LinearLayout.class);
        target.mLlZongyi = Utils.findRequiredViewAsType(source, R.id.ll_zongyi, "field 'mLlZongyi'", LinearLayout.class);
        target.mTvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'mTvUpdateTime'", TextView.class);
        // Three RelativeLayout rows and the ll_cache_manager LinearLayout; each layout element
        // must use exactly these types.
        target.mRlcacheTitle = Utils.findRequiredViewAsType(source, R.id.rl_cache_title, "field 'mRlcacheTitle'", RelativeLayout.class);
        target.mRlmemoryState = Utils.findRequiredViewAsType(source, R.id.rl_memory_state, "field 'mRlmemoryState'", RelativeLayout.class);
        target.mRldownladManage = Utils.findRequiredViewAsType(source, R.id.rl_download_manage, "field 'mRldownladManage'", RelativeLayout.class);
        target.mLlcacheManager = Utils.findRequiredViewAsType(source, R.id.ll_cache_manager, "field 'mLlcacheManager'", LinearLayout.class);
        target.mTvmemoryRemain = Utils.findRequiredViewAsType(source, R.id.tv_memory_remain, "field 'mTvmemoryRemain'", TextView.class);
        target.mTvDefinition = Utils.findRequiredViewAsType(source, R.id.tv_download_definition, "field 'mTvDefinition'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mMultiStatusView = null;
        target.mRecyclerViewTv = null;
        target.mRecyclerViewZongyi = null;
        target.mLlTv = null;
        target.mLlZongyi = null;
        target.mTvUpdateTime = null;
        target.mRlcacheTitle = null;
        target.mRlmemoryState = null;
        target.mRldownladManage = null;
        target.mLlcacheManager = null;
        target.mTvmemoryRemain = null;
        target.mTvDefinition = null;

        // Clearing target is what the null check above relies on.
        this.target = null;
    }
}
