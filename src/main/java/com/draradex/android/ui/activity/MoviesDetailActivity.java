/*
 * Shows the detail page for one title whose id arrives as the "movieId" intent extra. initViews
 * builds the toolbar, click listeners, the download broadcast receiver and four list adapters,
 * then requests the Movie through Retrofit and RxJava; onNext stores it in currentMovie and
 * currentType and passes it to the setters that fill the header, preview list, episode strip, cast
 * strip and related grid. The adapters, click handlers, onRestart and the receiver all read that
 * shared state, so most handlers expect the detail to have loaded. lastPlayRecord comes from
 * PlayRecordSharedPreference and drives episode highlighting, scrolling and the play button. The
 * download button's look comes from DownloadSharedPreference and is redrawn on restart and when a
 * "downloading_item_done" broadcast arrives.
 */
package com.draradex.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.bean.StarInfo;
import com.draradex.android.dialog.DownloadIdolDialog;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.downloader.DownloadState;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.sp.PlayRecordSharedPreference;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.StringUtil;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import rx.Observable;
import rx.Observer;

/**
 * One onClick method serves all the clickable header views; it tells them apart by comparing the
 * clicked view with each bound field.
 */
public class MoviesDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.recyclerview_sublist)
    RecyclerView mRecyclSublist;
    @BindView(R.id.recyclerview_relate)
    RecyclerView mRecyclRelate;
    @BindView(R.id.recyclerview_star)
    RecyclerView mRecyclStar;

    @BindView(R.id.iv_cover)
    ImageView mIvcover;
    @BindView(R.id.tv_score)
    TextView mTvScore;
    @BindView(R.id.tv_score_desc)
    TextView mTvScoreDesc;
    @BindView(R.id.tv_movie_title)
    TextView mTvTitle;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.tv_update_status)
    TextView mTvupdateState;
    @BindView(R.id.tv_update_status_xuanji)
    TextView mTvupdateStateXuanji;
    @BindView(R.id.tv_update_status_xuanji_bottom)
    TextView mTvupdateStateXuanjiBottom;
    @BindView(R.id.rl_selecte_episode)
    RelativeLayout mRlSelecteSpisode;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.iv_more_state)
    ImageView mIvMoreDesc;
    @BindView(R.id.ll_star)
    LinearLayout mLlStar;
    @BindView(R.id.ll_relate)
    LinearLayout mLlRelateMovies;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    @BindView(R.id.ll_sublist)
    LinearLayout mLlsublist;
    @BindView(R.id.rl_program_live)
    RelativeLayout mRllive;
    @BindView(R.id.tv_program_live_tv_time)
    TextView mTvLiveTime;
    @BindView(R.id.tv_live_program_title)
    TextView mTvliveName;
    @BindView(R.id.tv_koreatv_name)
    TextView mTvkoreaTvname;
    @BindView(R.id.tv_program_live_type_time_pre)
    TextView mTvliveTimeDetail;
    @BindView(R.id.rl_program_live_type_on)
    RelativeLayout mLlLiveOn;
    @BindView(R.id.rl_program_live_type_pre)
    RelativeLayout mRlLivePre;

    @BindView(R.id.tv_more)
    TextView mTvMore;

    @BindView(R.id.rl_download_state)
    RelativeLayout mRldownloadState;
    @BindView(R.id.iv_download_state)
    ImageView mIvdownloadState;
    @BindView(R.id.tv_download_state)
    TextView mTvdownloadState;

    @BindView(R.id.tv_notification)
    TextView mTvnotify;

    @BindView(R.id.ll_prelist)
    LinearLayout mLlprelist;
    @BindView(R.id.recyclerview_pre)
    RecyclerView mRecyclPrelist;

    private MenuItem menuItemSearch;

    /**
     * Type of the loaded title, copied from the response in onNext before any setter runs; until
     * then it keeps the int default of 0. It is compared against the Movie type constants by the
     * sublist adapter, the click handlers, onRestart and the receiver.
     */
    private int currentType;

    /**
     * Each adapter is created in its initRecyclerView method with no data and is filled later
     * through setNewData once the detail arrives.
     */
    private BaseQuickAdapter<MovieSubset, BaseViewHolder> adapterPrelist;
    private BaseQuickAdapter<StarInfo, BaseViewHolder> adapterStar;
    private BaseQuickAdapter<MovieSubset, BaseViewHolder> adapterSublist;
    private BaseQuickAdapter<Movie, BaseViewHolder> adapterRelate;

    /**
     * True while the description shows its shortened form (first 36 characters plus "...");
     * onClick flips it each time the more button is tapped.
     */
    private boolean descHide = true;

    private Movie currentMovie;
    /**
     * Only one episode should look selected, so the previous view is deselected before a new one
     * is marked. Views are recycled, which is why convert also resets selection on every bind.
     */
    private View lastSelectView;//上次选中的剧集
    /**
     * Index into the episode list; -1 means no record, and the play button and scrolling map -1 to
     * 0.
     */
    private int lastPlayRecord = -1;//上次播放记录

    /**
     * Kept in a field so the retry listener can repeat the request with the same id.
     */
    private String movieId;

    /**
     * Registered in initClickListener and unregistered in onDestroy; the same instance is used for
     * both calls.
     */
    private ActivityReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_movies_detail;
    }

    @Override
    public void initViews() {
        // initData must run before startGetMovieDetail because the request reads movieId. The
        // adapters are built before the request starts, so the setters called from onNext find
        // them in place.
        initClickListener();
        initToolbar();
        mMultiStatusView.showLoading();
        initData();
        initRecyclerViewSublist();
        initRecyclerViewStar();
        initRecyclerViewRelate();
        initRecyclerViewPrelist();
        // Without a network the request is not started; the no-network view stays up until the
        // retry listener finds a connection.
        if (TvboxUtil.checkNet(this)) {
            //获取影视剧详情
            startGetMovieDetail(movieId);
        } else {
            mMultiStatusView.showNoNetwork();
        }
    }

    private void initClickListener() {
        mRlSelecteSpisode.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);

        mLlLiveOn.setOnClickListener(this);
        mRlLivePre.setOnClickListener(this);
        mIvMoreDesc.setOnClickListener(this);
        mRldownloadState.setOnClickListener(this);
        mTvMore.setOnClickListener(this);

        // The filter holds only "downloading_item_done", so ActivityReceiver gets no other
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("downloading_item_done");
        receiver = new ActivityReceiver();
        registerReceiver(receiver, intentFilter);

        //重试
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    private void initData() {
        // getStringExtra returns null when the extra is absent; that value is passed to the
        // request unchanged.
        movieId = getIntent().getStringExtra("movieId");
    }

    private void initToolbar() {
        mToolbar.setTitle("详情");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);
        // The navigation arrow closes the page instead of going through the options menu.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Horizontal strip of episodes. Each row holds two alternative layouts: variety titles show
     * the subset title, and every other type shows the episode number.
     */
    private void initRecyclerViewSublist() {
        LinearLayoutManager linearLayoutManagerType = new LinearLayoutManager(MoviesDetailActivity.this);
        linearLayoutManagerType.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclSublist.setLayoutManager(linearLayoutManagerType);

        // Both branches highlight the tapped view, open the player at that position and store the
        // position in lastPlayRecord, so convert can highlight the same row again after recycling.
        // Only the episode-number branch first rejects subsets flagged as empty, showing a toast
        // and leaving the selection unchanged.
        mRecyclSublist.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MovieSubset item = (MovieSubset) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_zongyi_episode:
                        if (lastSelectView != null) {
                            lastSelectView.setSelected(false);
                        }
                        view.setSelected(true);
                        lastSelectView = view;
                        JumpUtils.jumpToPlayerAc(position, currentMovie, MoviesDetailActivity.this);
                        //记录播放
                        lastPlayRecord = position;
                        break;
                    case R.id.tv_episode:
                        if (item.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                            ToastUtil.showShort(MoviesDetailActivity.this, R.string.movie_episode_empty_tips);
                            return;
                        }
                        if (lastSelectView != null) {
                            lastSelectView.setSelected(false);
                        }
                        view.setSelected(true);
                        lastSelectView = view;
                        JumpUtils.jumpToPlayerAc(position, currentMovie, MoviesDetailActivity.this);
                        lastPlayRecord = position;
                        break;

                }
            }
        });

        adapterSublist = new BaseQuickAdapter<MovieSubset, BaseViewHolder>(R.layout.recyclerview_item_movies_sublist) {
            @Override
            protected void convert(BaseViewHolder helper, MovieSubset item) {
                // currentType is set in onNext before setSublistData hands the list over, so rows
                // bind with the layout that matches the loaded type.
                helper.setVisible(R.id.rl_zongyi, currentType == Movie.MOVIE_TYPE_VARIETY);
                helper.setVisible(R.id.rl_teleplay, currentType != Movie.MOVIE_TYPE_VARIETY);
                helper.setText(R.id.tv_zongyi_episode, item.getTitle());
                helper.setText(R.id.tv_episode, item.getEpisode());
                helper.setVisible(R.id.tv_empty, item.getIsempty() == MovieSubset.SUBSET_ISEMPTY);
                helper.addOnClickListener(R.id.tv_zongyi_episode);
                helper.addOnClickListener(R.id.tv_episode);
                // Each bind sets the selected state explicitly because a recycled view may still
                // carry an old highlight. For example, with lastPlayRecord 3, the row bound at
                // layout position 3 is selected and becomes lastSelectView, and every other row is
                // cleared.
                if (helper.getLayoutPosition() == lastPlayRecord) {
                    Logs.i("获取position：" + helper.getLayoutPosition());
                    if (currentType == Movie.MOVIE_TYPE_VARIETY) {
                        helper.getView(R.id.tv_zongyi_episode).setSelected(true);
                        lastSelectView = helper.getView(R.id.tv_zongyi_episode);
                    } else {
                        helper.getView(R.id.tv_episode).setSelected(true);
                        lastSelectView = helper.getView(R.id.tv_episode);
                    }
                } else {
                    if (currentType == Movie.MOVIE_TYPE_VARIETY) {
                        helper.getView(R.id.tv_zongyi_episode).setSelected(false);
                    } else {
                        helper.getView(R.id.tv_episode).setSelected(false);
                    }
                }

            }

        };
        mRecyclSublist.setAdapter(adapterSublist);
    }

    /**
     * Horizontal strip of cast members. Tapping a member either opens a confirmation dialog that
     * leads to an external app, when that app's package is installed, or shows DownloadIdolDialog.
     */
    private void initRecyclerViewStar() {
        LinearLayoutManager linearLayoutManagerType = new LinearLayoutManager(MoviesDetailActivity.this);
        linearLayoutManagerType.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclStar.setLayoutManager(linearLayoutManagerType);

        mRecyclStar.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                StarInfo item = (StarInfo) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_root:
                        if (PublicMethod.isAppInstalled(MoviesDetailActivity.this, "com.idol.android")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MoviesDetailActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("即将打开爱豆APP查看" + item.getName() + "信息");
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    JumpUtils.jumpToIdolapp();
                                }
                            });
                            builder.show();
                        } else {
                            DownloadIdolDialog dialog = new DownloadIdolDialog.Builder(MoviesDetailActivity.this).create();
                            dialog.show();
                        }
                        break;
                }
            }
        });
        adapterStar = new BaseQuickAdapter<StarInfo, BaseViewHolder>(R.layout.recyclerview_item_movies_star) {
            @Override
            protected void convert(BaseViewHolder helper, StarInfo item) {
                // The layout's head view is cast to CircleImageView because the image loader
                // helper takes that type.
                GlideManager.loadCommonImg(MoviesDetailActivity.this, item.getLogo_img(), (CircleImageView) helper.getView(R.id.circle_head));
                helper.setText(R.id.tv_name, item.getName());
                helper.addOnClickListener(R.id.rl_root);
            }
        };
        mRecyclStar.setAdapter(adapterStar);
    }

    private void initRecyclerViewRelate() {
        // Fixed size tells RecyclerView that adapter changes do not change its own size. With
        // nested scrolling off, the three-column grid scrolls along with its parent instead of on
        // its own.
        mRecyclRelate.setHasFixedSize(true);
        mRecyclRelate.setNestedScrollingEnabled(false);
        mRecyclRelate.setLayoutManager(new GridLayoutManager(this, 3));

        mRecyclRelate.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Movie item = (Movie) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_root:
                        // A related title opens a new instance of this same activity for that
                        // title's id, stacked on top of the current page.
                        JumpUtils.jumpMoviesDetailAc(MoviesDetailActivity.this, item.get_id());
                        break;
                }
            }
        });
        adapterRelate = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_movies_relate) {
            @Override
            protected void convert(BaseViewHolder helper, Movie item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_desc, item.getUpdate_desc_str());
                // Movies get no update text. The score is shown or hidden explicitly in both
                // branches so a recycled row does not keep a previous title's score.
                helper.setVisible(R.id.tv_desc, item.getType() != Movie.MOVIE_TYPE_MOVIE);
                if (TextUtils.isEmpty(item.getRating())) {
                    helper.setVisible(R.id.tv_score, false);
                } else {
                    helper.setText(R.id.tv_score, item.getRating());
                    helper.setVisible(R.id.tv_score, true);
                }

                // The cover is loaded only when the title has a cover object and a non-empty
                // middle picture URL.
                if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getMiddle_pic()))
                    GlideManager.loadImgHighPriority(MoviesDetailActivity.this, item.getCover().getMiddle_pic(), helper.getView(R.id.iv_movie_cover));

                // The label and its colour depend on the type; any type other than movie, TV or
                // variety falls into the "节目" label with the program colour.
                switch (item.getType()) {
                    case Movie.MOVIE_TYPE_MOVIE:
                        helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_movie));
                        helper.setText(R.id.tv_type, "电影");
                        break;
                    case Movie.MOVIE_TYPE_TV:
                        helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_tv));
                        helper.setText(R.id.tv_type, "电视剧");
                        break;
                    case Movie.MOVIE_TYPE_VARIETY:
                        helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_zongyi));
                        helper.setText(R.id.tv_type, "综艺");
                        break;
                    default:
                        helper.setBackgroundColor(R.id.tv_type, getResources().getColor(R.color.color_movie_type_program));
                        helper.setText(R.id.tv_type, "节目");
                        break;
                }
                helper.addOnClickListener(R.id.rl_root);
            }
        };
        mRecyclRelate.setAdapter(adapterRelate);
    }

    /**
     * Vertical list of preview clips taken from relate_video_list. Each row's play button opens
     * the player directly with the clip's source URL and title instead of an episode index.
     */
    private void initRecyclerViewPrelist() {
        mRecyclPrelist.setNestedScrollingEnabled(false);
        mRecyclPrelist.setLayoutManager(new LinearLayoutManager(this));
        adapterPrelist = new BaseQuickAdapter<MovieSubset, BaseViewHolder>(R.layout.recyclerview_item_movie_prelist) {
            @Override
            protected void convert(BaseViewHolder helper, final MovieSubset item) {
                helper.setText(R.id.tv_pre_title, item.getTitle());
                helper.setText(R.id.tv_pre_dec, item.getDsc());
                //播放单个抢先版
                helper.setOnClickListener(R.id.tv_pre_play, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // currentMovie is read when the button is tapped; it is set, because rows
                        // exist only after onNext has supplied the list.
                        JumpUtils.jumpToPlayerAc(currentMovie.get_id(), false, item.getUrl_source(), item.getTitle(), MoviesDetailActivity.this);
                    }
                });
            }
        };
        mRecyclPrelist.setAdapter(adapterPrelist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Returning true makes the toolbar show the inflated share and feedback items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                // Shares once the detail is loaded; a movie without cover is shared without image.
                // Example: title "X" with update text "更新至10集" gives "《X》已更新至10集!快来看吧~".
                if (currentMovie == null) {
                    break;
                }
                String title = "《" + currentMovie.getTitle() + "》已" + currentMovie.getUpdate_desc_str() + "!快来看吧~";
                String targetUrl = currentMovie.getWeb_url();
                showShare(title, targetUrl, title, currentMovie.getCover() == null ? null : currentMovie.getCover().getThumbnail_pic(), targetUrl);
                break;
            case R.id.action_feedback:
                JumpUtils.jumpNonData(this, FeedbackActivity.class);
                break;
        }
        // Every item reports itself as handled, including share when the detail has not loaded
        // yet.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == mRlSelecteSpisode) {
            // Opens episode selection in FROM_PLAY mode with the whole current movie.
            JumpUtils.jumpMoviesEpisodeAc(this, MoviesDetailSelecteActivity.FROM_PLAY, currentMovie);
        } else if (view == mIvPlay) {
            // Titles with no subsets cannot be played. Otherwise playback resumes at the recorded
            // episode: with no record (-1) it starts at index 0, and with record 5 it starts at 5.
            if (currentMovie.getSublist() == null || currentMovie.getSublist().size() == 0) {
                ToastUtil.showShort(this, "暂不提供播放");
                return;
            }
            JumpUtils.jumpToPlayerAc(lastPlayRecord == -1 ? 0 : lastPlayRecord, currentMovie, this);
        } else if (view == mLlLiveOn) {
            // The live row works like the cast strip: with the external app installed, a
            // confirmation opens it on the station's tvid; otherwise the download dialog appears.
            if (PublicMethod.isAppInstalled(this, "com.idol.android")) {//打开
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("即将打开爱豆APP观看" + currentMovie.getLive_obj().getLive_title());
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JumpUtils.jumpToIdolappKoreaTv(currentMovie.getLive_obj().getTvid());
                    }
                });
                builder.show();
            } else {
                DownloadIdolDialog dialog = new DownloadIdolDialog.Builder(this).create();
                dialog.show();
            }
        } else if (view == mRlLivePre) {
            // A programme that is not live yet only shows a hint toast.
            ToastUtil.showShort(this, R.string.live_state_hint);
        } else if (view == mIvMoreDesc) {
            // The more button is made visible only when the description is longer than 36
            // characters, so the substring here always has enough characters. Tapping alternates
            // between the full text and the 36-character cut with matching icons.
            if (descHide) {
                mTvDesc.setText(currentMovie.getDesc());
                mIvMoreDesc.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_text_hide));
                descHide = false;
            } else {
                mTvDesc.setText(currentMovie.getDesc().substring(0, 36) + "...");
                mIvMoreDesc.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_text));
                descHide = true;
            }
        } else if (view == mRldownloadState) {
            // Movies download only their first subset. A NORMAL state adds that subset to the
            // download store, while any other state (queued, running or finished) opens the
            // download list. Other types choose episodes in the selection screen in FROM_DOWNLOAD
            // mode.
            if (currentType == Movie.MOVIE_TYPE_MOVIE) {
                DownloadState state = DownloadSharedPreference.getInstance().querydownloadState(currentMovie.get_id(), currentMovie.getSublist().get(0).get_id());
                //NORMAL：尚未下载，PREPARED：已加入下载
                if (state.getState() == DownloadState.NORMAL) {
                    DownloadSharedPreference.getInstance().addNew(currentMovie, currentMovie.getSublist().get(0));
                    // The button is redrawn with PREPARED directly instead of querying the stored
                    // state again.
                    initDownloadState(DownloadState.PREPARED);
                } else {
                    JumpUtils.jumpNonData(this, DownloadActivity.class);
                }
            } else {
                JumpUtils.jumpMoviesEpisodeAc(this, MoviesDetailSelecteActivity.FROM_DOWNLOAD, currentMovie);
            }
        } else if (view == mTvMore) {
            // Opens the full recommendation list; the link is visible only when there are at least
            // six related titles.
            JumpUtils.jumpToMovieRecommendAc(currentMovie.get_id());
        }
    }

    /**
     * 获取影视剧详情
     */
    private void startGetMovieDetail(String movieId) {
        // HttpRequest subscribes the observer to the request observable. All three callbacks
        // update this activity's views, so any status change the request causes goes through them.
        Observable observable = RetrofitUtil.getRetrofit().create
                (ApiService.class).getMoviesDetail(movieId);
        //   发起请求，第一个参数是：Observable, 第二个参数是：Observer
        HttpRequest.getInstance().setSubscribe(observable, new Observer<Movie>() {
            @Override
            public void onCompleted() {
                Logs.i("获取影视剧详情onCompleted()");
            }

            @Override
            public void onError(Throwable throwable) {
                Logs.i("获取影视剧详情onError()" + throwable.toString());
                // A failed request leaves currentMovie null, which onRestart and the share action
                // check for. The user can retry through onRetryClickListener.
                mMultiStatusView.showEmpty();
            }

            @Override
            public void onNext(Movie response) {
                // A null body is treated like a failure and shows the empty view.
                if (response == null)
                    mMultiStatusView.showEmpty();
                else {
                    Logs.i("获取影视剧详情onNext()" + response.getTitle());
                    // The fields must be set before the setters run. setMoviesData reads
                    // currentType and currentMovie for the download state and loads
                    // lastPlayRecord, and setSublistData then scrolls to that record, so these two
                    // calls must stay in this order.
                    currentMovie = response;
                    currentType = response.getType();
                    setMoviesData(response);
                    setPreMoviesList(response);
                    setSublistData(response);
                    setStarData(response);
                    setRelateData(response);
                    mMultiStatusView.showContent();
                }
            }
        });
    }

    /**
     * Fills the header from the response: cover, download button, notice, score, title,
     * description, update texts, live block, play record and download state.
     */
    private void setMoviesData(Movie item) {
        if (item.getScreen_img() != null && !TextUtils.isEmpty(item.getScreen_img().getThumbnail_pic()))
            GlideManager.loadCommonImg(this, item.getScreen_img().getThumbnail_pic(), mIvcover);
        Logs.i("是否可下载：" + item.getDownload_type());
        //影视下载
        if (item.getDownload_type() == 0 || item.getSublist() == null || item.getSublist().size() <= 0) {
            mRldownloadState.setVisibility(View.GONE);
        } else {
            mRldownloadState.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.getNotify_text())) {
            mTvnotify.setText(item.getNotify_text());
            mTvnotify.setVisibility(View.VISIBLE);
        } else
            mTvnotify.setVisibility(View.GONE);

        // An empty rating hides only the score caption; the score view still receives the empty
        // text.
        if (TextUtils.isEmpty(item.getRating()))
            mTvScoreDesc.setVisibility(View.GONE);
        mTvScore.setText(item.getRating());
        mTvTitle.setText(item.getTitle());

        // Description must be non-null here. Longer texts are cut: a 50-character description
        // shows its first 36 characters plus "..." and reveals the toggle button.
        if (item.getDesc().length() > 36) {
            mTvDesc.setText(item.getDesc().substring(0, 36) + "...");
            mIvMoreDesc.setVisibility(View.VISIBLE);
        } else {
            mTvDesc.setText(item.getDesc());
            mIvMoreDesc.setVisibility(View.GONE);
        }

        // When the bottom update text is non-empty, only its text is set; its visibility stays as
        // the layout defines it.
        if (TextUtils.isEmpty(item.getUpdate_text())) {
            mTvupdateStateXuanjiBottom.setVisibility(View.GONE);
        } else {
            mTvupdateStateXuanjiBottom.setText(item.getUpdate_text());
        }
        // Variety titles show only the update text. Other types append the full count, so "更新至10集"
        // and "全16集" give "更新至10集/全16集". Movies hide the header copy, but the episode-row copy
        // still gets the text.
        String updateStr;
        if (item.getType() == Movie.MOVIE_TYPE_VARIETY) {
            updateStr = item.getUpdate_desc_str();
        } else {
            updateStr = item.getUpdate_desc_str() + "/" + item.getFull_desc_str();
        }
        mTvupdateState.setText(updateStr);
        if (item.getType() == Movie.MOVIE_TYPE_MOVIE) {
            mTvupdateState.setVisibility(View.GONE);
        }
        mTvupdateStateXuanji.setText(updateStr);

        // The live block appears only when live_obj exists. isliving equal to 1 shows the on-air
        // row, and any other value shows the upcoming row.
        mRllive.setVisibility(item.getLive_obj() != null ? View.VISIBLE : View.GONE);
        if (item.getLive_obj() != null) {
            mLlLiveOn.setVisibility(item.getLive_obj().getIsliving() == 1 ? View.VISIBLE : View.GONE);
            mRlLivePre.setVisibility(item.getLive_obj().getIsliving() == 1 ? View.GONE : View.VISIBLE);
            String timeLive = item.getLive_obj().getLive_time();
            if (!TextUtils.isEmpty(timeLive)) {
                // live_time is read as a millisecond count; a non-numeric value makes
                // Long.parseLong throw NumberFormatException. The same value feeds both the
                // relative text and the bracketed date.
                String timeDetail = StringUtil.friendlyTimeAfter(Long.parseLong(timeLive), System.currentTimeMillis());
                mTvLiveTime.setText(" : " + timeDetail);
                mTvliveTimeDetail.setText(" [ " + StringUtil.longToShortDateTime(Long.parseLong(timeLive)) + " ]");
            }
            mTvliveName.setText(item.getLive_obj().getLive_title());
            mTvkoreaTvname.setText(item.getLive_obj().getLive_station());
        }
        // Variety titles hide the score and its caption even when a rating is present.
        if (item.getType() == Movie.MOVIE_TYPE_VARIETY) {
            mTvScoreDesc.setVisibility(View.GONE);
            mTvScore.setVisibility(View.GONE);
        }

        //查询是否有播放记录
        lastPlayRecord = PlayRecordSharedPreference.getInstance().queryItem(this, item.get_id());

        // Download state is looked up only for movies with at least one subset, keyed by the movie
        // id and the first subset's id, matching what the download button adds.
        if (currentType == Movie.MOVIE_TYPE_MOVIE && currentMovie.getSublist() != null && currentMovie.getSublist().size() > 0) {
            DownloadState state = DownloadSharedPreference.getInstance().querydownloadState(currentMovie.get_id(), currentMovie.getSublist().get(0).get_id());
            initDownloadState(state.getState());
        }
    }

    /**
     * Maps a stored download state to the button's icon, colour and text. Any state other than
     * NORMAL or COMPLETED, including the PREPARED value set right after adding, uses the
     * in-progress look. Called on load, after a tap and on restart.
     */
    private void initDownloadState(int state) {
        Logs.i("下载状态是：" + state);
        //NORMAL：尚未下载，COMPLETED：下载完成，其余：下载中
        if (state == DownloadState.NORMAL) {
            mIvdownloadState.setImageDrawable(getResources().getDrawable(R.mipmap.ic_download_normal));
            mTvdownloadState.setTextColor(getResources().getColor(R.color.idol_normal_color_grey));
            mTvdownloadState.setText(getResources().getString(R.string.download_state_normal));
        } else {
            if (state == DownloadState.COMPLETED) {
                mIvdownloadState.setImageDrawable(getResources().getDrawable(R.mipmap.ic_downloaded));
                mTvdownloadState.setTextColor(getResources().getColor(R.color.idol_normal_color_grey));
                mTvdownloadState.setText(getResources().getString(R.string.download_state_done));
            } else {
                mIvdownloadState.setImageDrawable(getResources().getDrawable(R.mipmap.ic_download_ing));
                mTvdownloadState.setTextColor(getResources().getColor(R.color.tvbox_red));
                mTvdownloadState.setText(getResources().getString(R.string.download_state_on));
            }
        }
    }

    private void setPreMoviesList(Movie item) {
        List<MovieSubset> preList = item.getRelate_video_list();
        // A null or empty preview list hides the whole section; otherwise the adapter gets the
        // list and the section is shown.
        if (preList == null || preList.size() <= 0) {
            Logs.i("没有抢先版数据");
            mLlprelist.setVisibility(View.GONE);
        } else {
            Logs.i("抢先版列表大小：" + item.getRelate_video_list().size());
            adapterPrelist.setNewData(preList);
            mLlprelist.setVisibility(View.VISIBLE);
        }
    }

    private void setSublistData(Movie item) {
        List<MovieSubset> sublist = item.getSublist();
        // Movies never show the strip. For other types the adapter gets the list, and the strip
        // scrolls to the record loaded by setMoviesData, or to the start when there is none.
        if (currentType == Movie.MOVIE_TYPE_MOVIE || sublist == null || sublist.size() <= 0) {
            mLlsublist.setVisibility(View.GONE);
        } else {
            adapterSublist.setNewData(sublist);
            mRecyclSublist.scrollToPosition((lastPlayRecord == -1) ? 0 : lastPlayRecord);
        }
    }

    private void setStarData(Movie item) {
        List<StarInfo> starinfoList = item.getStarlist();
        // With no cast the section is hidden; otherwise the section keeps the visibility the
        // layout gives it.
        if (starinfoList == null || starinfoList.size() <= 0)
            mLlStar.setVisibility(View.GONE);
        else
            adapterStar.setNewData(starinfoList);
    }

    private void setRelateData(Movie item) {
        List<Movie> movieList = item.getRelate_movie_list();
        if (movieList == null || movieList.size() <= 0)
            mLlRelateMovies.setVisibility(View.GONE);
        else {
            adapterRelate.setNewData(movieList);
            // The more link needs at least six related titles: five keep it hidden, and six show
            // it.
            mTvMore.setVisibility(movieList.size() >= 6 ? View.VISIBLE : View.GONE);
            mLlRelateMovies.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        // Coming back from the player or download screens may have changed stored state, so the
        // page refreshes either the movie's download button or, for other types, the play record.
        super.onRestart();
        //详情尚未加载成功
        if (currentMovie == null) {
            return;
        }
        if (currentType == Movie.MOVIE_TYPE_MOVIE) {
            if (currentMovie.getSublist() != null && currentMovie.getSublist().size() > 0) {
                DownloadState state = DownloadSharedPreference.getInstance().querydownloadState(currentMovie.get_id(), currentMovie.getSublist().get(0).get_id());
                initDownloadState(state.getState());
            }
        } else {
            //获取最新一条播放记录
            lastPlayRecord = PlayRecordSharedPreference.getInstance().queryItem(this, currentMovie.get_id());
            // Rebinding every row lets convert apply the new lastPlayRecord highlight and clear
            // the old one before the strip scrolls to it.
            adapterSublist.notifyDataSetChanged();
            mRecyclSublist.scrollToPosition((lastPlayRecord == -1) ? 0 : lastPlayRecord);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, for instance when the receiver was never registered,
        // is swallowed so destruction completes.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * 重试逻辑
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only view statuses 2 and 4 trigger a retry; other statuses ignore the tap. A retry
            // rechecks the network, then either shows loading and repeats the request with the
            // stored movieId or shows the no-network view again.
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);
            if (state == 2 || state == 4) {
                if (TvboxUtil.checkNet(MoviesDetailActivity.this)) {
                    mMultiStatusView.showLoading();
                    startGetMovieDetail(movieId);
                } else {
                    Logs.i("重试逻辑：" + state);
                    mMultiStatusView.showNoNetwork();
                }
            }
        }
    };

    /**
     * The receiver reacts only for type 1, drawing the same "done" appearance as state COMPLETED in
     * initDownloadState. Other types ignore the broadcast.
     */
    class ActivityReceiver extends BroadcastReceiver {
        /**
         * onReceive runs on the main thread, so it updates the download views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, ignoring case, even though the filter admits only this
            // one action.
            if (intent.getAction()
                    .equalsIgnoreCase("downloading_item_done")) {
                if(currentType == Movie.MOVIE_TYPE_MOVIE) {
                    mIvdownloadState.setImageDrawable(getResources().getDrawable(R.mipmap.ic_downloaded));
                    mTvdownloadState.setTextColor(getResources().getColor(R.color.idol_normal_color_grey));
                    mTvdownloadState.setText(getResources().getString(R.string.download_state_done));
                }

            }
        }
    }
}
