/*
 * Shows a paged feed of topic posts with pull-to-refresh, load-more and a status view for the
 * loading, empty and no-network states. finishCreateView sets up the toolbar and the list, then
 * either fetches page 1 or shows no-network. Refresh, load-more and retry each adjust the shared
 * page counter and call startGetHuatiList. That method's observer uses the counter to choose
 * between replacing the rows, appending to them, ending load-more or showing the empty state. Each
 * row binds a nested three-column grid of up to three thumbnails.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.ImageItem;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

/**
 * 首页
 */

public class HomeFragment extends BaseLazyFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    private BaseQuickAdapter<Huati, BaseViewHolder> adapter;
    private BaseQuickAdapter<ImageItem, BaseViewHolder> adapterImgs;

    /**
     * Page of the latest request, starting at 1. Refresh and retry reset it to 1, load-more raises
     * it, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Rows requested per page, sent as the count parameter.
     */
    private int count = 20;

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void finishCreateView(View view, Bundle state) {
        Logs.i("HomeFragment finishCreateView ...");
        initToolbar();
        initRecyclerView();
        // Loading covers the list until the network check or the first reply picks the real state.
        mMultiStatusView.showLoading();
        if (TvboxUtil.checkNet(getContext())) {
            startGetHuatiList();
        } else {
            mMultiStatusView.showNoNetwork();
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        mToolbar.setTitle(getResources().getString(R.string.home_home));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<Huati, BaseViewHolder>(R.layout.recyclerview_item_huati) {

            @Override
            protected void convert(BaseViewHolder helper, final Huati item) {

                // The divider is hidden only above the first row.
                helper.setVisible(R.id.line, helper.getLayoutPosition() != 0);

                helper.setText(R.id.tv_nickname, item.getUserinfo().getNickname());

                helper.setText(R.id.tv_title, item.getTitle());
                helper.setVisible(R.id.tv_title, !TextUtils.isEmpty(item.getTitle()));

                helper.setText(R.id.tv_content, item.getText());
                helper.setVisible(R.id.tv_content, !TextUtils.isEmpty(item.getText()));

                helper.setText(R.id.tv_comments, "" + item.getComment_num());
                // The comment count appears only when it is positive, so a post with 0 comments
                // shows no count.
                helper.setVisible(R.id.tv_comments, item.getComment_num() > 0);

                GlideManager.loadCommonImg(getContext(), item.getUserinfo().getImage().getThumbnail_pic(), (CircleImageView) helper.getView(R.id.iv_head));

                List<ImageItem> imgList = item.getImages();
                if (imgList != null && imgList.size() > 0) {
                    helper.setVisible(R.id.recyclerview, true);
                    // At most three images are shown, filling one row of the three-column grid.
                    // For example, 5 images give subList(0, 3), while 2 images are passed whole.
                    initInnerRecyclerView((RecyclerView) helper.getView(R.id.recyclerview), (imgList.size() >= 3 ? imgList.subList(0, 3) : imgList));
                } else {
                    helper.setVisible(R.id.recyclerview, false);
                }

                helper.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtils.jumpToHuatiDetail(item);
                    }
                });

            }
        };

        swipeRefreshLayout.setColorSchemeResources(R.color.tvbox_red);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        adapter.setAutoLoadMoreSize(10);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化嵌套的recyclerView
     *
     * @param recyclerView
     */
    private void initInnerRecyclerView(RecyclerView recyclerView, List<ImageItem> datas) {
        // A new adapter is built for every bound row, so each nested grid owns its own adapter.
        // The field keeps only the latest one.
        adapterImgs = new BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.recyclerview_item_imgs) {
            @Override
            protected void convert(BaseViewHolder helper, ImageItem item) {
                GlideManager.loadCommonImg(getContext(), item.getImg_url().getThumbnail_pic(), (View) helper.getView(R.id.iv_huati));
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapterImgs);
        adapterImgs.setNewData(datas);
    }

    @Override
    public void onRefresh() {
        Logs.i("下拉刷新");
        // Offline, a refresh stops the spinner at once and leaves page and rows unchanged.
        if (!TvboxUtil.checkNet(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showShort(getContext(), R.string.no_network_tips);
            return;
        }
        page = 1;
        startGetHuatiList();
    }

    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // Deferred to the next main-thread message rather than run inside the adapter's callback.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (TvboxUtil.checkNet(getContext())) {
                    page += 1;
                    startGetHuatiList();
                } else {
                    ToastUtil.showShort(getContext(), R.string.no_network_tips);
                    // page was not raised on this path, so only the footer is marked failed.
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void startGetHuatiList() {
        // A refresh or load-more started after this request makes its reply stale.
        final int requestPage = page;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("count", count);
        // These parameters are fixed for every request. Only page changes between calls.
        params.put("qzid", "5620b28d79b91c87efd64008");
        params.put("order", "public_time");
        params.put("notype", 1);
        params.put("getadmin", 0);
        params.put("getvideo", 0);

        Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getHuatiList("https://data-hj.idol001.com/api_moblie_idol_userquanzi.php?action=get_message_list", params)
                .map(new Func1<HttpData<List<Huati>>, List<Huati>>() {
                    @Override
                    public List<Huati> call(HttpData httpdata) {
                        // Unwraps the reply's list so the observer sees only the posts.
                        return (List<Huati>) httpdata.getList();
                    }
                });
        HttpRequest.setSubscribe(observable, new Observer<List<Huati>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取话题列表Completed()");
                // Completion stops the pull-to-refresh spinner after refresh and load-more replies
                // alike.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取话题列表onError:" + e.toString());
                // onCompleted does not follow an error, so the refresh spinner stops here.
                swipeRefreshLayout.setRefreshing(false);
                if (requestPage != page) {
                    return;
                }
                // A failure on the first page shows the empty state. A failure on a later page
                // toasts, keeps the rows already loaded and lets the footer ask for it again.
                if (page <= 1) {
                    mMultiStatusView.showEmpty();
                } else {
                    ToastUtil.showShort(getContext(), "加载失败");
                    // page steps back so the next load-more asks for the same page again. A failed
                    // page 3 returns page to 2, and the next load-more raises it to 3.
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onNext(List<Huati> response) {
                // Stale replies are dropped before any row or status change.
                if (requestPage != page) {
                    return;
                }
                if (response != null && response.size() > 0) {
                    // Page 1 replaces every row, so a refresh discards rows appended earlier.
                    // Later pages append and reopen the load-more footer.
                    if (page == 1) {
                        adapter.setNewData(response);
                        mMultiStatusView.showContent();
                    } else {
                        adapter.addData(response);
                        adapter.loadMoreComplete();
                    }
                } else {
                    Logs.i("获取话题列表onNext:" + (response == null ? 0 : response.size()));
                    if (page <= 1) {
                        mMultiStatusView.showEmpty();
                    } else {
                        // An empty later page means the feed is exhausted, so the footer shows its
                        // end state.
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * Online, a retry restarts from page 1 behind the loading view. Offline, it stays on the
     * no-network view.
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);
            // Retry acts only when the status is STATUS_EMPTY or STATUS_NO_NETWORK. Taps in any
            // other state are ignored.
            if (state == MultipleStatusView.STATUS_EMPTY || state == MultipleStatusView.STATUS_NO_NETWORK) {
                if (TvboxUtil.checkNet(getContext())) {
                    mMultiStatusView.showLoading();
                    page = 1;
                    startGetHuatiList();
                } else {
                    Logs.i("重试逻辑：" + state);
                    mMultiStatusView.showNoNetwork();
                }
            }
        }

    };
}
