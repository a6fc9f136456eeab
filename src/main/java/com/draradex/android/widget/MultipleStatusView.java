/*
 * Switches a frame between its inflated children and one of three status views through a single
 * show method, which records the status and sets every known view visible or gone. Each status
 * view is built on first request, added on top of the children and reused afterwards; only the two
 * text views carry the retry click.
 */
package com.draradex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content and shows it, or a loading, empty, error or no-network view in its
 * place. It starts showing the content. The retry listener fires on a tap of the empty or
 * no-network view. (Status 3, an error view, is not used by the screens.)
 */
public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_NO_NETWORK = 4;

    /**
     * Filled once when inflation finishes, so it holds the XML children only; the status views
     * added later are never treated as content.
     */
    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private TextView emptyView;
    private TextView noNetworkView;
    private int viewStatus = STATUS_CONTENT;
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view built in code without inflation never gets this call, which leaves the content
        // list empty.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showContent() {
        show(STATUS_CONTENT, null);
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            loadingView = progressBar;
            // Wrapped and centered, unlike the text views, which fill the frame so the whole area
            // takes the tap.
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(STATUS_LOADING, loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = statusText("暂无内容，点击重试");
        }
        show(STATUS_EMPTY, emptyView);
    }

    public void showNoNetwork() {
        if (noNetworkView == null) {
            noNetworkView = statusText("网络异常，点击重试");
        }
        show(STATUS_NO_NETWORK, noNetworkView);
    }

    private TextView statusText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after a status view exists
                // still takes effect; with none set, a tap does nothing.
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void show(int status, View statusView) {
        viewStatus = status;
        for (View content : contentViews) {
            content.setVisibility(status == STATUS_CONTENT ? VISIBLE : GONE);
        }
        // Status views not yet built are null and skipped; passing null, as showContent does,
        // hides every built one.
        for (View view : new View[]{loadingView, emptyView, noNetworkView}) {
            if (view != null) {
                view.setVisibility(view == statusView ? VISIBLE : GONE);
            }
        }
    }
}
