/*
 * Gives the adapter library's load-more footer its layout and the ids of its three states
 * (loading, failed and ended), all of which must exist in view_load_more.
 */
package com.draradex.android.manager;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.draradex.android.R;

/**
 * 类功能说明：列表底部的加载更多
 */
public class TvboxLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
