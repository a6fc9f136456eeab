/*
 * Connects MoviesDetailActivity's view fields to views in its layout and later clears them. The
 * constructor looks up each field's id under source and casts the view to the field's type,
 * failing at once if a view is absent. unbind sets every field back to null and drops target. The
 * constructor must therefore run before unbind, and unbind may run only once.
 */
package com.draradex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draradex.android.R;
import com.draradex.android.widget.MultipleStatusView;

/**
 * Generic over subclasses of MoviesDetailActivity, so the same field assignments work for any
 * subclass passed as target.
 */
public class MoviesDetailActivity_ViewBinding<T extends MoviesDetailActivity> implements Unbinder {
    /**
     * Holds the activity only between construction and unbind; null afterwards marks the bindings
     * as cleared.
     */
    protected T target;

    /**
     * Marked for the UI thread because it reads the view tree under source and writes view
     * references into the activity.
     */
    @UiThread
    public MoviesDetailActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws when the id is missing under source or the view
        // is not of the given class. The quoted "field '...'" text names the field in that error.
        // Lookups run in order, so the first failure stops the rest and leaves the earlier fields
        // already set.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mMultiStatusView = Utils.findRequiredViewAsType(source, R.id.multi_state_view, "field 'mMultiStatusView'", MultipleStatusView.class);
        target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
        target.mIvcover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvcover'", ImageView.class);
        // Every field from here to mTvnotify is typed TextView, so changing one of those layout
        // elements to another widget type makes its lookup throw.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_movie_title, "field 'mTvTitle'", TextView.class);
        target.mTvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTvScore'", TextView.class);
        target.mTvupdateState = Utils.findRequiredViewAsType(source, R.id.tv_update_status, "field 'mTvupdateState'", TextView.class);
        target.mTvupdateStateXuanji = Utils.findRequiredViewAsType(source, R.id.tv_update_status_xuanji, "field 'mTvupdateStateXuanji'", TextView.class);
        target.mTvupdateStateXuanjiBottom = Utils.findRequiredViewAsType(source, R.id.tv_update_status_xuanji_bottom, "field 'mTvupdateStateXuanjiBottom'", TextView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        target.mTvLiveTime = Utils.findRequiredViewAsType(source, R.id.tv_program_live_tv_time, "field 'mTvLiveTime'", TextView.class);
        target.mTvkoreaTvname = Utils.findRequiredViewAsType(source, R.id.tv_koreatv_name, "field 'mTvkoreaTvname'", TextView.class);
        target.mTvliveName = Utils.findRequiredViewAsType(source, R.id.tv_live_program_title, "field 'mTvliveName'", TextView.class);
        target.mTvliveTimeDetail = Utils.findRequiredViewAsType(source, R.id.tv_program_live_type_time_pre, "field 'mTvliveTimeDetail'", TextView.class);
        target.mTvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'mTvMore'", TextView.class);
        target.mTvnotify = Utils.findRequiredViewAsType(source, R.id.tv_notification, "field 'mTvnotify'", TextView.class);
        target.mIvMoreDesc = Utils.findRequiredViewAsType(source, R.id.iv_more_state, "field 'mIvMoreDesc'", ImageView.class);
        // The download-state row, its icon and its label are bound as separate fields, so each can
        // be changed on its own.
        target.mRldownloadState = Utils.findRequiredViewAsType(source, R.id.rl_download_state, "field 'mRldownloadState'", RelativeLayout.class);
        target.mIvdownloadState = Utils.findRequiredViewAsType(source, R.id.iv_download_state, "field 'mIvdownloadState'", ImageView.class);
        target.mTvdownloadState = Utils.findRequiredViewAsType(source, R.id.tv_download_state, "field 'mTvdownloadState'", TextView.class);
        // Four RelativeLayout sections read from rl_ ids; the layout must declare each one with
        // that type.
        target.mLlLiveOn = Utils.findRequiredViewAsType(source, R.id.rl_program_live_type_on, "field 'mLlLiveOn'", RelativeLayout.class);
        target.mRlLivePre = Utils.findRequiredViewAsType(source, R.id.rl_program_live_type_pre, "field 'mRlLivePre'", RelativeLayout.class);
        target.mRlSelecteSpisode = Utils.findRequiredViewAsType(source, R.id.rl_selecte_episode, "field 'mRlSelecteSpisode'", RelativeLayout.class);
        target.mRllive = Utils.findRequiredViewAsType(source, R.id.rl_program_live, "field 'mRllive'", RelativeLayout.class);
        // The LinearLayout sections and the RecyclerViews below are only looked up here; no
        // adapter or layout manager is set in this class.
        target.mLlsublist = Utils.findRequiredViewAsType(source, R.id.ll_sublist, "field 'mLlsublist'", LinearLayout.class);
        target.mLlStar = Utils.findRequiredViewAsType(source, R.id.ll_star, "field 'mLlStar'", LinearLayout.class);
        target.mLlRelateMovies = Utils.findRequiredViewAsType(source, R.id.ll_relate, "field 'mLlRelateMovies'", LinearLayout.class);
        target.mTvScoreDesc = Utils.findRequiredViewAsType(source, R.id.tv_score_desc, "field 'mTvScoreDesc'", TextView.class);
        target.mLlprelist = Utils.findRequiredViewAsType(source, R.id.ll_prelist, "field 'mLlprelist'", LinearLayout.class);
        target.mRecyclSublist = Utils.findRequiredViewAsType(source, R.id.recyclerview_sublist, "field 'mRecyclSublist'", RecyclerView.class);
        target.mRecyclStar = Utils.findRequiredViewAsType(source, R.id.recyclerview_star, "field 'mRecyclStar'", RecyclerView.class);
        target.mRecyclRelate = Utils.findRequiredViewAsType(source, R.id.recyclerview_relate, "field 'mRecyclRelate'", RecyclerView.class);
        target.mRecyclPrelist = Utils.findRequiredViewAsType(source, R.id.recyclerview_pre, "field 'mRecyclPrelist'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call, or any call after target was cleared, fails here instead of nulling the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing every field drops the activity's references to the view tree, so the activity
        // no longer keeps those views alive after unbinding.
        target.mToolbar = null;
        target.mMultiStatusView = null;
        target.mIvPlay = null;
        target.mIvcover = null;
        target.mTvTitle = null;
        target.mTvScore = null;
        target.mTvupdateState = null;
        target.mTvupdateStateXuanji = null;
        target.mTvupdateStateXuanjiBottom = null;
        target.mTvDesc = null;
        target.mTvLiveTime = null;
        target.mTvkoreaTvname = null;
        target.mTvliveName = null;
        target.mTvliveTimeDetail = null;
        target.mTvMore = null;
        target.mTvnotify = null;
        target.mIvMoreDesc = null;
        target.mRldownloadState = null;
        target.mIvdownloadState = null;
        target.mTvdownloadState = null;
        target.mLlLiveOn = null;
        target.mRlLivePre = null;
        target.mRlSelecteSpisode = null;
        target.mRllive = null;
        target.mLlsublist = null;
        target.mLlStar = null;
        target.mLlRelateMovies = null;
        target.mTvScoreDesc = null;
        target.mLlprelist = null;
        target.mRecyclSublist = null;
        target.mRecyclStar = null;
        target.mRecyclRelate = null;
        target.mRecyclPrelist = null;

        // Setting target to null is what makes the check above throw on any later call.
        this.target = null;
    }
}
