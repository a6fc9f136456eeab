package com.draradex.android.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: inflates getLayoutResId(), binds the views with ButterKnife, then calls
 * finishCreateView. onVisible and onInvisible follow the user-visible hint (pages of a ViewPager)
 * and show/hide (MainActivity's tabs), but only once the views exist: a page that became visible
 * before its views were created gets onVisible right after finishCreateView.
 */
public abstract class BaseLazyFragment extends Fragment {
    /** Set by subclasses once their data has loaded. */
    protected boolean isPrepared;
    private boolean viewCreated;
    private Unbinder unbinder;

    public abstract int getLayoutResId();

    public abstract void finishCreateView(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        viewCreated = true;
        finishCreateView(view, savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibilityChanged(!hidden);
    }

    private void visibilityChanged(boolean visible) {
        if (!viewCreated) {
            return;
        }
        if (visible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
