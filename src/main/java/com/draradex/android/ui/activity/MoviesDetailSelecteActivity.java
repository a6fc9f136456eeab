/*
 * Lists the episodes of one Movie passed in the intent, as a six-column grid for TV series or a
 * vertical list for variety shows, in a mode picked by the "from" extra. In play mode a tap opens
 * the player; in download mode rows show cache badges and a tap queues the episode through
 * DownloadSharedPreference. initViews reads the intent, builds the toolbar, views and both
 * adapters, then sends message 0 to mHandler, which loads the matching adapter; in download mode a
 * worker thread first copies stored download states onto the episodes. The variety list pages
 * further episodes from the network through onLoadMoreRequested and startGetSublist, which share
 * the page counter, while onRestart re-reads states and a popup stores the chosen download
 * quality.
 */
package com.draradex.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.DefinitionItem;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.downloader.DownloadBean;
import com.draradex.android.downloader.DownloadBeanVideo;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.downloader.DownloadState;
import com.draradex.android.manager.BaseAdapterHelper;
import com.draradex.android.manager.MyViewHolder;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.SPUtils;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

/**
 * 影视详情选集
 */
public class MoviesDetailSelecteActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    @BindView(R.id.ll_cache_manager)
    LinearLayout mLlcacheManager;
    @BindView(R.id.rl_cache_title)
    RelativeLayout mRlcacheTitle;
    @BindView(R.id.ll_tv)
    LinearLayout mLlTv;
    @BindView(R.id.recyclerview_tv)
    RecyclerView mRecyclerViewTv;
    @BindView(R.id.ll_zongyi)
    LinearLayout mLlZongyi;
    @BindView(R.id.recyclerview_zongyi)
    RecyclerView mRecyclerViewZongyi;
    @BindView(R.id.rl_download_manage)
    RelativeLayout mRldownladManage;
    @BindView(R.id.rl_memory_state)
    RelativeLayout mRlmemoryState;
    @BindView(R.id.tv_download_definition)
    TextView mTvDefinition;
    @BindView(R.id.tv_update_time)
    TextView mTvUpdateTime;
    @BindView(R.id.tv_memory_remain)
    TextView mTvmemoryRemain;

    //进来的位置
    public static final int FROM_PLAY = 0;
    /**
     * Value of the "from" intent extra that turns the screen into cache mode; most checks compare
     * against this constant, while initViews and initToolbar compare against FROM_PLAY.
     */
    public static final int FROM_DOWNLOAD = 1;
    /**
     * Grid adapter, loaded by mHandler only when the movie type is MOVIE_TYPE_TV; every other type
     * goes to adapterZongyi.
     */
    private BaseQuickAdapter<MovieSubset, BaseViewHolder> adapterTv;
    /**
     * Variety adapter, which alone has load-more paging wired to this activity.
     */
    private BaseQuickAdapter<MovieSubset, BaseViewHolder> adapterZongyi;

    /**
     * Deserialized from the "movie" extra; its sublist is the first page of episodes, and download
     * states are written into those same objects before display.
     */
    private Movie movie;
    /**
     * Either FROM_PLAY or FROM_DOWNLOAD, read once in initData and consulted by the toolbar, the
     * visibility rules, the click handlers and the row binders.
     */
    private int from;
    /**
     * One-based page of the variety sublist request; onLoadMoreRequested raises it before a
     * request and onError lowers it again when a later page fails.
     */
    private int page = 1;
    /**
     * Page size sent with every sublist request.
     */
    private int count = 20;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private ActivityReceiver receiver;

    /**
     * Built with the no-argument constructor on the thread creating the activity, so message 0
     * from the worker thread in initViews is handled where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only case acted on; it finishes the first load of episodes.
            switch (msg.what) {
                case 0:
                    //更新时间
                    if (TextUtils.isEmpty(movie.getUpdate_text())) {
                        mTvUpdateTime.setVisibility(View.GONE);
                    } else {
                        mTvUpdateTime.setText(movie.getUpdate_text());
                    }
                    // TV series go to the grid and every other type to the variety list, the same
                    // split initView uses to choose which container is visible.
                    if (movie.getType() == Movie.MOVIE_TYPE_TV) {
                        adapterTv.setNewData(movie.getSublist());
                    } else {
                        adapterZongyi.setNewData(movie.getSublist());
                    }
                    // Replaces the loading view that initViews shows before anything else.
                    mMultiStatusView.showContent();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_movies_detail_selecte;
    }

    @Override
    public void initViews() {
        mMultiStatusView.showLoading();
        initData();
        initToolbar();
        initView();
        initRecyclerViewTv();
        initRecyclerViewZongyi();
        if (movie != null) {
            // Play mode needs no download states, so the episodes are shown at once.
            if (from == FROM_PLAY) {
                mHandler.sendEmptyMessage(0);
            } else {
                //遍历数据，查询下载状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each episode costs one state query; with three episodes, three states
                        // are written and then a single message 0 is sent.
                        for (int i = 0, length = movie.getSublist().size(); i < length; i++) {
                            DownloadState downloadState = DownloadSharedPreference.getInstance().querydownloadState(movie.get_id(), movie.getSublist().get(i).get_id());
                            movie.getSublist().get(i).setDownload_state(downloadState.getState());
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        } else {
            Logs.i("数据空");
        }
    }

    private void initView() {
        // Only one of the two containers is shown, by movie type; a type that is neither TV nor
        // variety shows neither.
        mLlTv.setVisibility(movie.getType() == Movie.MOVIE_TYPE_TV ? View.VISIBLE : View.GONE);
        mLlZongyi.setVisibility(movie.getType() == Movie.MOVIE_TYPE_VARIETY ? View.VISIBLE : View.GONE);
        // Cache mode swaps the update time for the cache title and cache manager bar; for a
        // variety show opened from downloads, ll_zongyi, rl_cache_title and ll_cache_manager show,
        // while ll_tv and tv_update_time are hidden.
        mTvUpdateTime.setVisibility(from == FROM_DOWNLOAD ? View.GONE : View.VISIBLE);
        mRlcacheTitle.setVisibility(from == FROM_DOWNLOAD ? View.VISIBLE : View.GONE);
        mLlcacheManager.setVisibility(from == FROM_DOWNLOAD ? View.VISIBLE : View.GONE);

        // All three listeners route to onClick, which tells the views apart by identity.
        mRldownladManage.setOnClickListener(this);
        mRlmemoryState.setOnClickListener(this);
        mTvDefinition.setOnClickListener(this);

        //获取手机可下载内存百分比
        initMemoryPercent();

        //注册广播接受者
        IntentFilter filter = new IntentFilter();
        // Completed downloads are announced by this action string, handled in ActivityReceiver.
        filter.addAction("downloading_item_done");//下载完成
        receiver = new ActivityReceiver();
        registerReceiver(receiver, filter);

        // This must run during setup because onClick shows listPopupWindow, which only exists once
        // this call has built it.
        initDefinitionPop(mTvDefinition);
    }

    private void initData() {
        // A missing extra falls back to FROM_PLAY.
        from = getIntent().getIntExtra("from", FROM_PLAY);
        movie = (Movie) getIntent().getSerializableExtra("movie");
        Logs.i("跳转来源：" + from);
    }

    private void initToolbar() {
        // The title is "选集" in play mode and "缓存" for any other value of from.
        mToolbar.setTitle(from == FROM_PLAY ? "选集" : "缓存");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        // The toolbar becomes the action bar after its title, colour and icon are set.
        setSupportActionBar(mToolbar);
        //左上角返回键点击
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesDetailSelecteActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mRlmemoryState) {
        } else if (v == mRldownladManage) {
            //下载管理
            JumpUtils.jumpNonData(this, DownloadActivity.class);
        } else if (v == mTvDefinition) {
            //下载清晰度
            listPopupWindow.show();
        }
    }

    /**
     * 电视剧
     */
    private void initRecyclerViewTv() {
        // Six episode numbers per row.
        mRecyclerViewTv.setLayoutManager(new GridLayoutManager(this, 6));

        //子项点击监听
        mRecyclerViewTv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped episode is taken from the adapter's current data at the reported
                // position.
                MovieSubset mSubset = (MovieSubset) adapter.getData().get(position);
                switch (view.getId()) {
                    // tv_episode is the only child view registered for clicks in convert.
                    case R.id.tv_episode:
                        //选择下载的集数
                        if (from == FROM_DOWNLOAD) {
                            // Empty episodes can't be cached, so nothing is queued and the toast
                            // says so.
                            if (mSubset.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                                ToastUtil.showShort(MoviesDetailSelecteActivity.this, "该集不提供缓存");
                                return;
                            }
                            int state = mSubset.getDownload_state();
                            // Only state NORMAL adds the episode to the download list. The state is
                            // then set to PREPARED locally, so a second tap falls into the "already
                            // downloading" branch instead of adding it twice. COMPLETED is the state
                            // whose row shows iv_downloaded_tv.
                            if (state == DownloadState.NORMAL) {
                                //加入下载列表
                                DownloadSharedPreference.getInstance().addNew(movie, mSubset);
                                mSubset.setDownload_state(DownloadState.PREPARED);

                                // Redraws the grid a moment later, so the tapped row switches to
                                // the downloading badge chosen by convert for PREPARED.
                                mRecyclerViewTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterTv.notifyDataSetChanged();
                                    }
                                }, 100);
                            } else if (state == DownloadState.COMPLETED) {
                                ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.download_state_done);
                            } else {
                                ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.download_state_on);
                            }
                            return;
                        }
                        // In play mode empty episodes are refused as well, with a different
                        // message, before the player is opened with the tapped position.
                        if (mSubset.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                            ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.movie_episode_empty_tips);
                            return;
                        }

                        //跳转到播放界面，播放视频
                        JumpUtils.jumpToPlayerAc(position, movie, MoviesDetailSelecteActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });

        // Binds one grid cell: episode label, empty marker, click registration and, in cache mode,
        // the download badges.
        adapterTv = new BaseQuickAdapter<MovieSubset, BaseViewHolder>(R.layout.recyclerview_item_episode_tv) {
            @Override
            protected void convert(BaseViewHolder helper, MovieSubset item) {
                helper.setText(R.id.tv_episode, item.getEpisode());
                // The empty marker shows only for SUBSET_ISEMPTY episodes and is hidden otherwise,
                // so recycled cells reset it.
                helper.setVisible(R.id.tv_empty, item.getIsempty() == MovieSubset.SUBSET_ISEMPTY);
                // Without this registration, taps on tv_episode would not reach the
                // OnItemChildClickListener on the RecyclerView.
                helper.addOnClickListener(R.id.tv_episode);

                Logs.i("子集数据：" + item.toString());

                // Badges are set only in cache mode; in play mode they stay as the layout defines
                // them.
                if (from == FROM_DOWNLOAD) {
                    int state = item.getDownload_state();
                    // Only NORMAL hides both badges, and COMPLETED shows the downloaded one. Every other
                    // state value, including the PREPARED set on tap, shows the downloading badge.
                    switch (state) {
                        case DownloadState.NORMAL:
                            helper.setVisible(R.id.iv_downloaded_tv, false);
                            helper.setVisible(R.id.iv_downloading_tv, false);
                            break;
                        case DownloadState.COMPLETED:
                            helper.setVisible(R.id.iv_downloaded_tv, true);
                            helper.setVisible(R.id.iv_downloading_tv, false);
                            break;
                        default:
                            helper.setVisible(R.id.iv_downloaded_tv, false);
                            helper.setVisible(R.id.iv_downloading_tv, true);
                            break;
                    }
                    Logs.i("下载状态：" + state + " 位置：" + helper.getPosition());
                }
            }
        };
        mRecyclerViewTv.setAdapter(adapterTv);
    }

    /**
     * 综艺
     */
    private void initRecyclerViewZongyi() {
        // One variety episode per row.
        mRecyclerViewZongyi.setLayoutManager(new LinearLayoutManager(this));
        //子项点击监听
        mRecyclerViewZongyi.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MovieSubset mSubset = (MovieSubset) adapter.getData().get(position);
                switch (view.getId()) {
                    // rl_zongyi is the only child view registered for clicks in this adapter's
                    // convert.
                    case R.id.rl_zongyi:
                        //选择下载的集数
                        if (from == FROM_DOWNLOAD) {
                            int state = mSubset.getDownload_state();
                            // Same rule as the TV grid: only NORMAL adds the episode, and PREPARED is
                            // set so a repeat tap doesn't add it again.
                            if (state == DownloadState.NORMAL) {
                                //加入下载列表
                                DownloadSharedPreference.getInstance().addNew(movie, mSubset);
                                mSubset.setDownload_state(DownloadState.PREPARED);

                                // Same delayed full refresh as the grid, so the row shows
                                // rl_download_ing.
                                mRecyclerViewZongyi.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterZongyi.notifyDataSetChanged();
                                    }
                                }, 100);
                            } else if (state == DownloadState.COMPLETED) {
                                ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.download_state_done);
                            } else {
                                ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.download_state_on);
                            }
                            return;
                        }
                        //跳转到播放界面，播放视频
                        JumpUtils.jumpToPlayerAc(position, movie, MoviesDetailSelecteActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
        // Binds one variety row: title, guest line, click registration and, in cache mode, the
        // download badges.
        adapterZongyi = new BaseQuickAdapter<MovieSubset, BaseViewHolder>(R.layout.recyclerview_item_episode_zongyi) {
            @Override
            protected void convert(BaseViewHolder helper, MovieSubset item) {
                helper.setText(R.id.tv_title, item.getTitle());

                // Guest names are joined with commas and no trailing comma; guests A, B and C give
                // "本期嘉宾:A,B,C".
                if (item.getStarlist() != null && item.getStarlist().size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < item.getStarlist().size(); i++) {
                        if (i == item.getStarlist().size() - 1) {
                            sb.append(item.getStarlist().get(i).getName());
                        } else {
                            sb.append(item.getStarlist().get(i).getName() + ",");
                        }
                    }
                    helper.setText(R.id.tv_guest, "本期嘉宾:" + sb.toString());
                } else {
                    // A null or empty guest list hides the guest line.
                    helper.setVisible(R.id.tv_guest, false);
                }
                helper.addOnClickListener(R.id.rl_zongyi);

                if (from == FROM_DOWNLOAD) {
                    int state = item.getDownload_state();
                    // Same badge rule as the grid: NORMAL hides both, COMPLETED shows
                    // rl_download_done, every other state shows rl_download_ing.
                    switch (state) {
                        case DownloadState.NORMAL:
                            helper.setVisible(R.id.rl_download_done, false);
                            helper.setVisible(R.id.rl_download_ing, false);
                            break;
                        case DownloadState.COMPLETED:
                            helper.setVisible(R.id.rl_download_done, true);
                            helper.setVisible(R.id.rl_download_ing, false);
                            break;
                        default:
                            helper.setVisible(R.id.rl_download_done, false);
                            helper.setVisible(R.id.rl_download_ing, true);
                            break;
                    }
                    Logs.i("下载状态：" + state + " 位置：" + helper.getPosition());
                }
            }
        };
        // The footer view shown while more episodes load or after a load fails.
        adapterZongyi.setLoadMoreView(new TvboxLoadMoreView());
        // This activity's onLoadMoreRequested is called when the list nears its end.
        adapterZongyi.setOnLoadMoreListener(this);
        // Asks for the next page when the list is within three items of its end.
        adapterZongyi.setAutoLoadMoreSize(3);
        mRecyclerViewZongyi.setAdapter(adapterZongyi);
    }

    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载");
        mRecyclerViewZongyi.post(new Runnable() {
            @Override
            public void run() {
                if (TvboxUtil.checkNet(MoviesDetailSelecteActivity.this)) {
                    // Raised before the request, so startGetSublist asks for the next page; with
                    // page at 1, page 2 is requested.
                    page++;
                    startGetSublist();
                } else {
                    ToastUtil.showShort(MoviesDetailSelecteActivity.this, R.string.no_network_tips);
                    adapterZongyi.loadMoreFail();
                }
            }
        });
    }

    private void startGetSublist() {
        // Requests one page of episodes for this movie with the current page and count, and the
        // map step unwraps the HttpData envelope to its list.
        Observable<List<MovieSubset>> observable = RetrofitUtil.getRetrofit().create(ApiService.class).getMovieSublist(
                "https://data.example/api_moblie_television.php?action=get_television_sublist", movie.get_id(), page, count, -1)
                .map(new Func1<HttpData<List<MovieSubset>>, List<MovieSubset>>() {
                    @Override
                    public List<MovieSubset> call(HttpData<List<MovieSubset>> httpResult) {
                        return httpResult.getList();
                    }
                });

        HttpRequest.setSubscribe(observable, new Observer<List<MovieSubset>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取子集onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取子集onError:" + e.toString());
                // Only a failure on the first page replaces the screen with the empty view. Later
                // pages keep what is shown, toast and let the footer ask for the same page again.
                if (page <= 1) {
                    // A first-page failure leaves nothing to show, so the empty view takes over.
                    mMultiStatusView.showEmpty();
                } else {
                    ToastUtil.showShort(MoviesDetailSelecteActivity.this, "加载失败");
                    // Undoing the increment from onLoadMoreRequested means a retry asks for the
                    // same page; a failure on page 3 sets page back to 2 and the next request is
                    // again page 3.
                    page--;
                    adapterZongyi.loadMoreFail();
                }
            }

            /**
             * 获取子集
             * @param response
             */
            @Override
            public void onNext(List<MovieSubset> response) {
                // Stored download states are copied onto each new episode before display, so cache
                // badges are right on rows that arrive by paging.
                if (response != null && response.size() > 0) {
                    //更新下载状态
                    for (int i = 0; i < response.size(); i++) {
                        DownloadState downloadState = DownloadSharedPreference.getInstance().querydownloadState(movie.get_id(), response.get(i).get_id());
                        response.get(i).setDownload_state(downloadState.getState());
                    }

                    // Page 1 replaces the list and leaves the status view; later pages are
                    // appended and the footer is reset, so page 2 with 20 episodes adds 20 rows
                    // and allows another load.
                    if (page == 1) {
                        adapterZongyi.setNewData(response);
                        mMultiStatusView.showContent();
                    } else {
                        adapterZongyi.addData(response);
                        adapterZongyi.loadMoreComplete();
                    }
                } else {
                    Logs.i("获取子集onNext:" + (response == null ? 0 : response.size()));
                    // An empty page 1 shows the empty view; an empty later page ends paging, so
                    // the footer stops asking for more and page keeps its value.
                    if (page <= 1) {
                        mMultiStatusView.showEmpty();
                    } else {
                        adapterZongyi.loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * Adds up bean_totalSize over every bean of every finished download item, then shows the
     * phone's remaining memory.
     */
    private void initMemoryPercent() {
        long downloadingSize = 0;
        //已下载列表
        ArrayList<DownloadBeanVideo> mDatasDownlodDone = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(this);
        if (mDatasDownlodDone != null && mDatasDownlodDone.size() > 0) {
            for (int i = 0; i < mDatasDownlodDone.size(); i++) {
                for (DownloadBean bean : mDatasDownlodDone.get(i).getDownloadBeanList()) {
                    downloadingSize += bean.getBean_totalSize();
                }
            }
        }

        // The formatted free-memory size is wrapped in a font tag so Html.fromHtml colours only
        // the number between "剩余" and "可用".
        String memoryStr = "剩余" + "<font color='#ff4880'>" + FileUtil.getInstance().formatFileSize(PublicMethod.getPhoneMemory(), FileUtil.FORMAT_FILE_SIZE_TYPE_ALL) + "</font>" + "可用";
        mTvmemoryRemain.setText(Html.fromHtml(memoryStr));
    }

    /**
     * Created in initDefinitionPop and shown from onClick.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Holds the three quality rows and redraws them when the selection changes.
     */
    private BaseAdapterHelper<DefinitionItem> definitionAdapter;

    /**
     * The quality is stored under "download_definition" as a one-based index into the three rows,
     * defaulting to 3, the third row; a stored 2 selects "高清" and sets the label to it. The stored
     * value is used directly as an index, so it has to lie from 1 to 3.
     */
    public void initDefinitionPop(View anchorView) {
        final List<DefinitionItem> mdatas = new ArrayList<DefinitionItem>();
        mdatas.add(new DefinitionItem("普清"));
        mdatas.add(new DefinitionItem("高清"));
        mdatas.add(new DefinitionItem("超清"));
        int definition = (Integer) SPUtils.get(TvboxApplication.getInstance(), "download_definition", 3);
        mdatas.get(definition - 1).setSelect(true);
        // Writes the selected index back, so the default 3 is saved the first time the screen
        // opens.
        for (int i = 0; i < mdatas.size(); i++) {
            if (mdatas.get(i).isSelect()) {
                SPUtils.put(TvboxApplication.getInstance(), "download_definition", i + 1);
            }
        }
        mTvDefinition.setText(mdatas.get(definition - 1).getName());

        listPopupWindow = new ListPopupWindow(this);
        definitionAdapter = new BaseAdapterHelper<DefinitionItem>(this, mdatas, R.layout.pop_item_select_definition) {
            @Override
            public void convert(MyViewHolder holder, final DefinitionItem item, final int position) {
                holder.setText(R.id.tv_definition, item.getName());
                holder.setTextColor(R.id.tv_definition, item.isSelect() ? getResources().getColor(R.color.tvbox_red) : getResources().getColor(R.color.tvbox_normal_text_color));
                // A tap clears every selection, marks the tapped row, redraws, updates the label
                // and stores position plus one, so tapping the first row stores 1, then the popup
                // closes.
                holder.setOnClickListener(R.id.tv_definition, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < mdatas.size(); i++) {
                            mdatas.get(i).setSelect(false);
                        }
                        mdatas.get(position).setSelect(true);
                        notifyDataSetChanged();

                        mTvDefinition.setText(item.getName());
                        SPUtils.put(TvboxApplication.getInstance(), "download_definition", position + 1);

                        listPopupWindow.dismiss();
                    }
                });
            }
        };
        listPopupWindow.setAdapter(definitionAdapter);
        // A row tap reported through the list shows its position in a toast and closes the popup.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Toast.makeText(getApplicationContext(), "选择:" + pos, Toast.LENGTH_SHORT).show();
                listPopupWindow.dismiss();
            }
        });
        // Width and offsets are in pixels, placing the popup to the left of and below the quality
        // label it is anchored to.
        listPopupWindow.setWidth(300);
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setHorizontalOffset(-180);
        listPopupWindow.setVerticalOffset(25);
        // Modal, so the popup takes focus and a touch outside it dismisses it rather than reaching
        // the screen beneath.
        listPopupWindow.setModal(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //刷新下载状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (from == FROM_DOWNLOAD) {
                    if (movie.getType() == Movie.MOVIE_TYPE_TV) {
                        // The adapter's own list is updated in place, so the redraw shows the new
                        // states without resetting the data.
                        final List<MovieSubset> mDatas = adapterTv.getData();
                        for (int i = 0; i < mDatas.size(); i++) {
                            DownloadState downloadState = DownloadSharedPreference.getInstance().querydownloadState(movie.get_id(), mDatas.get(i).get_id());
                            mDatas.get(i).setDownload_state(downloadState.getState());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterTv.notifyDataSetChanged();
                            }
                        });
                    } else {
                        final List<MovieSubset> mDatas = adapterZongyi.getData();
                        for (int i = 0; i < mDatas.size(); i++) {
                            DownloadState downloadState = DownloadSharedPreference.getInstance().querydownloadState(movie.get_id(), mDatas.get(i).get_id());
                            mDatas.get(i).setDownload_state(downloadState.getState());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterZongyi.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            //ignore it
        }
    }

    /**
     * Receives the "downloading_item_done" broadcast registered in initView; the action is
     * compared without regard to case.
     */
    class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("downloading_item_done")) {
            }
        }
    }
}
