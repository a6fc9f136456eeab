/*
 * Shows a three-column grid of movies recommended for one movie id, fetched page by page from a
 * remote endpoint and opened in a detail screen on tap. initViews reads the id, builds the toolbar
 * and list, then shows loading and either requests page 1 or shows the no-network state. The
 * shared page counter drives every request: retry resets it to 1, load-more increments it before
 * fetching, and a failed later page decrements it again. onNext uses the page to choose between
 * replacing the grid, appending to it, showing the empty state or ending load-more.
 */
package com.draradex.android.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Movie;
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

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class RecommendMoviesActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * One-based page index sent with each request; page 1 means the response replaces the grid,
     * any higher page means it is appended.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int count = 12;

    private BaseQuickAdapter<Movie, BaseViewHolder> adapter;
    /**
     * Read once from the "movieid" intent extra and sent unchanged in every request;
     * getStringExtra yields null when the extra is absent.
     */
    private String movieid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_movies;
    }

    @Override
    public void initViews() {
        // Order matters: startGetRecommentList reads movieid, and the response callbacks use the
        // adapter, so both must exist before the first request.
        initData();
        initToolbar();
        initRecyclerView();

        mMultiStatusView.showLoading();
        if (TvboxUtil.checkNet(this)) {
            startGetRecommentList();
        } else {
            mMultiStatusView.showNoNetwork();
        }
    }

    private void initData() {
        movieid = getIntent().getStringExtra("movieid");
    }

    private void initToolbar() {
        mToolbar.setTitle("相关推荐");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The listener field is already assigned here, because field initializers run during
        // construction, before initViews.
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);
            // Retry only from the empty (2) or no-network (4) states
            if (state == 2 || state == 4) {
                if (TvboxUtil.checkNet(RecommendMoviesActivity.this)) {
                    mMultiStatusView.showLoading();
                    // Resetting to 1 makes a successful response go through setNewData and
                    // showContent rather than appending.
                    page = 1;
                    startGetRecommentList();
                } else {
                    Logs.i("重试逻辑：" + state);
                    mMultiStatusView.showNoNetwork();
                }
            }
        }
    };

    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // The network check and request run in a later main-thread message instead of directly
        // inside the adapter's load-more callback.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (TvboxUtil.checkNet(RecommendMoviesActivity.this)) {
                    // Incremented before the request; if it fails, onError decrements it, so a
                    // failed page 3 leaves page at 2 and the next load-more asks for page 3 again.
                    page++;
                    startGetRecommentList();
                } else {
                    ToastUtil.showShort(RecommendMoviesActivity.this, R.string.no_network_tips);
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped Movie by position in the adapter's data; only taps on
                // rl_root, the one child registered in convert, open the detail screen.
                Movie item = (Movie) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_root:
                        JumpUtils.jumpMoviesDetailAc(RecommendMoviesActivity.this, item.get_id());
                        break;
                }
            }
        });


        adapter = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_movies_relate) {
            @Override
            protected void convert(BaseViewHolder helper, Movie item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_desc, item.getUpdate_desc_str());
                // The update description is shown for every type except plain movies.
                helper.setVisible(R.id.tv_desc, item.getType() != Movie.MOVIE_TYPE_MOVIE);
                // Both branches set visibility because row views are recycled and would otherwise
                // keep the previous row's score state.
                if(TextUtils.isEmpty(item.getRating())){
                    helper.setVisible(R.id.tv_score, false);
                }else{
                    helper.setText(R.id.tv_score, item.getRating());
                    helper.setVisible(R.id.tv_score, true);
                }
                if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getMiddle_pic())) {
                    GlideManager.loadCommonImg(RecommendMoviesActivity.this, item.getCover().getMiddle_pic(), (View) helper.getView(R.id.iv_movie_cover));
                }
                // Sets the type badge text and colour; any type other than the three known ones
                // gets the program label.
                switch (item.getType()){
                    case Movie.MOVIE_TYPE_MOVIE:
                        helper.setBackgroundColor(R.id.tv_type, RecommendMoviesActivity.this.getResources().getColor(R.color.color_movie_type_movie));
                        helper.setText(R.id.tv_type, "电影");
                        break;
                    case Movie.MOVIE_TYPE_TV:
                        helper.setBackgroundColor(R.id.tv_type, RecommendMoviesActivity.this.getResources().getColor(R.color.color_movie_type_tv));
                        helper.setText(R.id.tv_type, "电视剧");
                        break;
                    case Movie.MOVIE_TYPE_VARIETY:
                        helper.setBackgroundColor(R.id.tv_type, RecommendMoviesActivity.this.getResources().getColor(R.color.color_movie_type_zongyi));
                        helper.setText(R.id.tv_type, "综艺");
                        break;
                    default:
                        helper.setBackgroundColor(R.id.tv_type, RecommendMoviesActivity.this.getResources().getColor(R.color.color_movie_type_program));
                        helper.setText(R.id.tv_type, "节目");
                        break;
                }
                helper.addOnClickListener(R.id.rl_root);
            }
        };
        // This activity receives load-more callbacks, which advance the page counter and fetch the
        // next page.
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        adapter.setAutoLoadMoreSize(3);
        mRecyclerView.setAdapter(adapter);
    }

    private void startGetRecommentList() {
        // The request carries the fixed endpoint, movieid, the current page and count; the map
        // step unwraps the list from HttpData, which may be null and is handled in onNext.
        Observable<List<Movie>> observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getMovieRecommendList("https://data.example/api_moblie_television.php?action=get_television_related_movie_list", movieid, page, count)
                .map(new Func1<HttpData<List<Movie>>, List<Movie>>() {
                    @Override
                    public List<Movie> call(HttpData<List<Movie>> listHttpData) {
                        return listHttpData.getList();
                    }
                });

        HttpRequest.setSubscribe(observable, new Observer<List<Movie>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取推荐onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取推荐onError:" + e.toString());
                // A first-page failure goes to STATUS_EMPTY, which the retry listener
                // accepts. A later-page failure toasts, keeps the loaded items and lets the footer
                // ask for the same page again.
                if (page <= 1) {
                    mMultiStatusView.showEmpty();
                } else {
                    ToastUtil.showShort(RecommendMoviesActivity.this, "加载失败");
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onNext(List<Movie> response) {
                // Worked cases: page 1 with items replaces the data and shows content; page 3 with
                // 12 items appends them and resets the footer; page 3 with an empty or null list
                // calls loadMoreEnd so the footer stops requesting; page 1 with nothing shows the
                // empty state, from which retry is allowed.
                if (response != null && response.size() > 0) {
                    if (page == 1) {
                        adapter.setNewData(response);
                        mMultiStatusView.showContent();
                    } else {
                        adapter.addData(response);
                        adapter.loadMoreComplete();
                    }
                } else {
                    Logs.i("获取推荐onNext:" + (response == null ? 0 : response.size()));
                    if (page <= 1) {
                        mMultiStatusView.showEmpty();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

}
