/*
 * Shows the topic list of one circle, passed in through the Intent, with two sort tabs,
 * pull-to-refresh and paged load-more. Every load goes through startGetHuatiList, which sends the
 * shared page, count and order fields with the circle id. Its observer replaces the list when page
 * is 1 and appends otherwise, and it drives the status view, the refresh spinner and the load-more
 * footer. Callers set page and order before calling it, and a failed later page rolls page back.
 * The toolbar publish item opens the publish screen with the circle id unless the circle is
 * locked.
 */
package com.draradex.android.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.ImageItem;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

/**
 * 圈子详情界面
 */

public class QuanziActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_new_publish)
    TextView mTvPublish;
    @BindView(R.id.tv_reply)
    TextView mTvReply;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Read from the Intent in initData. Every list request and the publish menu use it, so it must
     * be set before startGetHuatiList runs.
     */
    private Quanzi quanzi;
    private BaseQuickAdapter<Huati, BaseViewHolder> adapter;
    private BaseQuickAdapter<ImageItem, BaseViewHolder> adapterImgs;
    /**
     * Paging state shared by all loads. Refresh, retry and tab switches reset page to 1, load-more
     * raises it, and a failed later page lowers it again.
     */
    private int page = 1;
    private int count = 20;
    /**
     * Sort key sent with each request. listOrderSwitch sets it to public_time for the publish tab
     * and to recom_time for the reply tab, which is also the starting value.
     */
    private String order = "recom_time";


    @Override
    public int getLayoutId() {
        return R.layout.activity_quanzi;
    }

    /**
     * Listeners, toolbar and adapter are set up before any data arrives. initData runs before the
     * network check so that quanzi is ready for startGetHuatiList. With no network, the no-network
     * view stays and nothing is requested.
     */
    @Override
    public void initViews() {
        mTvReply.setOnClickListener(this);
        mTvPublish.setOnClickListener(this);
        initToolbar();
        initRecyclerView();
        mMultiStatusView.showLoading();
        initData();
        if (!TvboxUtil.checkNet(this)) {
            mMultiStatusView.showNoNetwork();
            return;
        }
        startGetHuatiList();
    }

    private void initData() {
        quanzi = (Quanzi) getIntent().getSerializableExtra("quanzi");
        Logs.i("是否有权限发帖：" + quanzi.getLock());
    }

    private void initToolbar() {
        mToolbar.setTitle("");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }


    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<Huati, BaseViewHolder>(R.layout.recyclerview_item_huati) {
            // Binds one topic to a row. The divider is hidden only at position 0, so it appears
            // between rows. Nickname and avatar come from the topic's userinfo.
            @Override
            protected void convert(BaseViewHolder helper, final Huati item) {
                //设置垂直分割线可见
                helper.setVisible(R.id.line, helper.getLayoutPosition() != 0);
                //昵称：
                helper.setText(R.id.tv_nickname, item.getUserinfo().getNickname());
                //title
                helper.setText(R.id.tv_title, item.getTitle());
                // Title and body views are hidden when empty, so a topic with only a body shows no
                // blank title line.
                helper.setVisible(R.id.tv_title, !TextUtils.isEmpty(item.getTitle()));
                //内容
                helper.setText(R.id.tv_content, item.getText());
                helper.setVisible(R.id.tv_content, !TextUtils.isEmpty(item.getText()));
                //评论数量
                helper.setText(R.id.tv_comments, item.getComment_num() + "");
                // The count text is always set but shown only above zero, so a topic with no
                // comments shows no 0.
                helper.setVisible(R.id.tv_comments, item.getComment_num() > 0);
                //头像
                GlideManager.loadCommonImg(QuanziActivity.this, item.getUserinfo().getImage().getThumbnail_pic(), ((CircleImageView) helper.getView(R.id.iv_head)));
                //时间
                String publicTimeStr = new SimpleDateFormat("yyyy/MM/dd hh:mm").format(new Date(item.getPublic_time()));
                Logs.i("位置：" + helper.getLayoutPosition() + "发布时间：" + publicTimeStr);
                //内层列表： 图片列表
                List<ImageItem> imgList = item.getImages();
                // A null or empty image list hides the inner grid. Otherwise at most the first
                // three images are shown; for example, five images become items 0 to 2.
                if (null == imgList || imgList.size() <= 0) {
                    helper.setVisible(R.id.recyclerview, false);
                } else {
                    helper.setVisible(R.id.recyclerview, true);
                    if (imgList.size() >= 3) {
                        imgList = imgList.subList(0, 3);
                    }
                    initInnerRecyclerView((RecyclerView) helper.getView(R.id.recyclerview), imgList);
                }
                //跳转到话题详情
                helper.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtils.jumpToHuatiDetail(item);
                    }
                });
            }
        };
        // The activity itself is both the refresh listener and the load-more listener, so both
        // gestures end in startGetHuatiList.
        swipeRefreshLayout.setColorSchemeResources(R.color.tvbox_red);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        adapter.setAutoLoadMoreSize(10);
        mRecyclerView.setAdapter(adapter);
    }

    private void initInnerRecyclerView(RecyclerView recyclerView, List<ImageItem> datas) {
        // Creates a new image adapter for the given row on each bind; the field adapterImgs refers
        // to the last one made.
        adapterImgs = new BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.recyclerview_item_imgs) {
            @Override
            protected void convert(BaseViewHolder helper, ImageItem item) {
                GlideManager.loadCommonImg(QuanziActivity.this, item.getImg_url().getThumbnail_pic(), (View) helper.getView(R.id.iv_huati));
            }
        };
        // Three columns match the cap of three images, so the grid fills at most one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapterImgs);
        adapterImgs.setNewData(datas);
    }

    @Override
    public void onClick(View view) {
        // The publish tab sorts by public_time and the reply tab by recom_time; both reload from
        // page 1.
        if (view == mTvPublish) {
            listOrderSwitch(true);
        } else if (view == mTvReply) {
            listOrderSwitch(false);
        }
    }

    /**
     * 切换，本质是请求数据
     *
     * @param publish_new true： 最新发表
     */
    private void listOrderSwitch(boolean publish_new) {
        // Shows loading and moves the highlight: both tabs are first set transparent, then the
        // chosen one gets the tab background.
        mMultiStatusView.showLoading();
        resetNavigation();
        if (publish_new) {
            mTvPublish.setBackgroundDrawable(getResources().getDrawable(R.drawable.idol_actionbar_title_tab));
        } else {
            mTvReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.idol_actionbar_title_tab));
        }
        //加载
        page = 1;
        // With page set back to 1 just above, the observer replaces the old list through
        // setNewData instead of appending results sorted in the new order.
        order = publish_new ? "public_time" : "recom_time";
        startGetHuatiList();
    }

    private void resetNavigation() {
        mTvPublish.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        mTvReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
    }

    /**
     * 获取话题列表
     */
    private void startGetHuatiList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("count", count);
        params.put("qzid", quanzi.get_id());
        params.put("order", order);
        // The map keeps only the list part of the response, so an HttpData whose list is null
        // reaches onNext as null.
        Observable<List<Huati>> observable = RetrofitUtil.getRetrofit().create(ApiService.class).getHuatiList("https://data.api.example/api_moblie_idol_userquanzi.php?action=get_message_list", params)
                .map(new Func1<HttpData<List<Huati>>, List<Huati>>() {
                    @Override
                    public List<Huati> call(HttpData<List<Huati>> httpData) {
                        return httpData.getList();
                    }
                });
        HttpRequest.setSubscribe(observable, new Observer<List<Huati>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取话题列表Completed()");
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取话题列表onError:" + e.toString());
                swipeRefreshLayout.setRefreshing(false);
                // On page 1 a failure shows the empty view, which accepts retry. On later pages
                // the list stays, a toast is shown and the footer can ask for the same page again.
                if (page > 1) {
                    ToastUtil.showShort(QuanziActivity.this, "加载失败");
                    // For example, load-more raised page from 2 to 3 and the request failed. page
                    // returns to 2, so the next load-more asks for 3 again.
                    page--;
                    adapter.loadMoreFail();
                } else {
                    mMultiStatusView.showEmpty();
                }
            }

            @Override
            public void onNext(List<Huati> response) {
                // An empty first page shows the empty view. An empty later page ends load-more,
                // and page keeps the value that came back empty.
                if (response == null || response.size() <= 0) {
                    Logs.i("获取话题列表onNext:" + (response == null ? 0 : response.size()));
                    if (page <= 1) {
                        mMultiStatusView.showEmpty();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    return;
                }
                // Page 1 replaces the adapter data, as after a refresh, a retry or a tab switch.
                // Later pages append and release the footer for the next load.
                if (page == 1) {
                    adapter.setNewData(response);
                    mMultiStatusView.showContent();
                } else {
                    adapter.addData(response);
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Logs.i("下拉刷新");
        // Without a network the spinner is stopped at once, since no request will reach
        // onCompleted or onError to stop it.
        if (!TvboxUtil.checkNet(this)) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showShort(this, R.string.no_network_tips);
        } else {
            page = 1;
            startGetHuatiList();
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // The check and the request are posted to the RecyclerView's message queue, so they run
        // after the adapter's callback returns, not inside it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!TvboxUtil.checkNet(QuanziActivity.this)) {
                    ToastUtil.showShort(QuanziActivity.this, R.string.no_network_tips);
                    adapter.loadMoreFail();
                } else {
                    // For example, after page 1, page becomes 2, and onError lowers it again if
                    // this request fails.
                    page++;
                    startGetHuatiList();
                }
            }
        });
    }

    /**
     * 重试按钮点击事件，重新加载数据
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only statuses 2 and 4 of the status view lead to a retry; a click in any other
            // status does nothing. A retry reloads from page 1 with the current order, or shows
            // no-network again when offline.
            int status = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + status);
            if (status == 2 || status == 4) {
                if (!TvboxUtil.checkNet(QuanziActivity.this)) {
                    Logs.i("重试逻辑：" + status);
                    mMultiStatusView.showNoNetwork();
                } else {
                    mMultiStatusView.showLoading();
                    page = 1;
                    startGetHuatiList();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_publish:
                // A lock value of 1 blocks publishing with a toast. Any other value opens the
                // publish screen, whose initData reads the same qzid key.
                if (quanzi.getLock() == 1) {
                    //无权限
                    ToastUtil.showShort(this, getResources().getString(R.string.publish_locked_tips));
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("qzid", quanzi.get_id());
                JumpUtils.jumpToPublishAc(bundle);
                break;
        }
        // True is returned for every item, so super.onOptionsItemSelected is never called.
        return true;
    }
}
