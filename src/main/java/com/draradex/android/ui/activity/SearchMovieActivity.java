/*
 * Lets the user type a keyword, runs a paged movie search request, and lists the results with a
 * load-more footer. search() resets page to 1 and starts the request, and onLoadMoreRequested()
 * increments page and requests again. The result observer reads the shared page field to decide
 * whether to replace or append rows, and it steps page back when a later page fails. Each row is
 * bound by setMovieData, which picks a type label and colour and an available or unavailable
 * layout. It hands the episode strip to handSublistZongyi for variety shows or to handSublistElse
 * for the other types.
 */
package com.draradex.android.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.manager.BaseAdapterHelper;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.MyViewHolder;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.StringUtil;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

/**
 * 搜索影视页
 */
public class SearchMovieActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Switches between the loading, content and empty layouts; search results drive it through
     * showLoading, showContent and showEmpty.
     */
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView; //多布局切换
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.ll_search)
    LinearLayout mLlsearch;
    @BindView(R.id.et_search)
    EditText mEdtSearch;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;


    /**
     * Built in initRecyclerView; it must exist before any search result arrives, because the
     * observer and the load-more path call it directly.
     */
    private BaseQuickAdapter<Movie, BaseViewHolder> adapter;

    /**
     * The last trimmed query; load-more requests reuse it, and setMovieData highlights titles
     * against it, so every bound row is highlighted with the most recent query.
     */
    private String key;
    /**
     * One-based page index shared by the request, the load-more path and the result callbacks;
     * search() resets it to 1 and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Page size sent with each request; a first page shorter than this ends load-more at once,
     * e.g. 7 results against 10 calls loadMoreEnd.
     */
    private int count = 10;

    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only reads the current status and logs it; no request is repeated here.
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_movie;
    }

    @Override
    public void initViews() {
        // The toolbar and the editor listener are set up before the list, and the keyboard is
        // opened last so typing can start at once.
        initToolbar();
        initRecyclerView();
        //打开软键盘
        PublicMethod.openInputMethod(mEdtSearch);
    }

    private void initToolbar() {
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Any editor action from the keyboard runs a search, whatever the actionId; returning true
        // consumes the event.
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logs.i("回车:" + actionId + "_");
                search();
                return true;
            }
        });

        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @OnClick(R.id.tv_search)
    public void searchClick() {
        search();
    }

    private void search() {
        // Trimmed so that a query of only spaces counts as empty and shows the empty-search toast
        // instead of sending a request.
        key = mEdtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            if (TvboxUtil.checkNet(this)) {
                mMultiStatusView.showLoading();
                mEmptyView.setVisibility(View.GONE);
                // Reset before the request so that onNext sees page 1 and replaces the old rows
                // instead of appending to them.
                page = 1;
                startSearchTask(key);
            } else {
                //显示无网络
                ToastUtil.showShort(this, R.string.no_network_tips);
            }
        } else {
            //显示搜索为空
            ToastUtil.showShort(this, R.string.search_empty_tips);
        }
    }


    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        // The work is posted to the view's queue, so it runs on the UI thread after this callback
        // has returned.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (TvboxUtil.checkNet(SearchMovieActivity.this)) {
                    // Incremented before the request; onError decrements it for a failed later
                    // page, so the next retry asks for the same page again.
                    page++;
                    startSearchTask(key);
                } else {
                    ToastUtil.showShort(SearchMovieActivity.this, R.string.no_network_tips);
                    // Without a network no request is made and page is unchanged; loadMoreFail
                    // lets the footer offer another attempt.
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read from the adapter data by position; only rl_info clicks are
                // handled, and those are registered in setMovieData.
                Movie item = (Movie) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_info:
                        // Unavailable items only show a toast, and all other items open the detail
                        // page by id.
                        if (!TextUtils.isEmpty(item.getStatus()) && item.getStatus().equals(Movie.MOVIE_UNAVAILABLE)) {
                            ToastUtil.showShort(SearchMovieActivity.this, R.string.movie_unavailable);
                            Logs.i("版权问题，不能播放");
                        } else {
                            JumpUtils.jumpMoviesDetailAc(SearchMovieActivity.this, item.get_id());
                            Logs.i("跳转影视详情id：" + item.get_id());
                            Logs.i("跳转影视详情：" + item.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        adapter = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_search_movie) {
            @Override
            protected void convert(BaseViewHolder helper, Movie item) {
                setMovieData(helper, item);
            }
        };
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        // Sets how near the end of the list the adapter library fires onLoadMoreRequested.
        adapter.setAutoLoadMoreSize(3);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Rows are recycled, so each visibility this method touches is set in every branch, and later
     * steps may override earlier ones: the movie case hides the episode count and the update
     * progress again, and the last check hides rl_sublist for movies.
     */
    private void setMovieData(BaseViewHolder helper, Movie item) {
        //影视名称查找字符串高亮显示
        if (item.getTitle() != null) {
            try {
                // If highlighting throws, the exception is printed and the title is not set in
                // this pass.
                SpannableStringBuilder stringTitle = StringUtil.highlight(item.getTitle(), key);
                TextView titleTextView = helper.getView(R.id.tv_movie_title);
                titleTextView.setText(stringTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //总集数 综艺类不显示
        if (item.getType() == Movie.MOVIE_TYPE_VARIETY || item.getType() == Movie.MOVIE_TYPE_PROGRAM) {
            helper.setVisible(R.id.tv_episode_count, false);
        } else {
            // E.g. an episode count of 30 shows as "/共30集"; variety shows and programs hide this
            // view.
            helper.setText(R.id.tv_episode_count, "/共" + item.getEpisode_count() + "集");
            helper.setVisible(R.id.tv_episode_count, true);
        }
        //获取更新进度字符串
        SpannableStringBuilder stringUpdate = StringUtil.highlightForNum(item.getUpdate_desc_str());
        TextView updateDescTextView = helper.getView(R.id.tv_update_progress);
        updateDescTextView.setVisibility(View.VISIBLE);
        if (stringUpdate != null) {
            updateDescTextView.setText(stringUpdate);
        } else {
            updateDescTextView.setVisibility(View.INVISIBLE);
        }
        //主演
        if ((!TextUtils.isEmpty(item.getStars_str()))) {
            helper.setText(R.id.tv_stars, "主演：" + item.getStars_str());
            helper.setVisible(R.id.tv_stars, true);
        } else {
            helper.setVisible(R.id.tv_stars, false);
        }
        //播放次数
        helper.setText(R.id.tv_views, StringUtil.formatNum2(item.getView()));
        helper.setVisible(R.id.tv_views, true);
        //图片
        GlideManager.loadCommonImg(this, item.getCover().getMiddle_pic(), (View) helper.getView(R.id.iv_movie_cover));
        // 类型：电影、电视剧、动漫、综艺、节目、其他
        String type;
        //颜色
        int color = getResources().getColor(R.color.color_movie_type_program);
        switch (item.getType()) {
            case Movie.MOVIE_TYPE_MOVIE:
                color = getResources().getColor(R.color.color_movie_type_movie);
                type = "电影";
                //电影无更新进度、无总集数
                helper.setVisible(R.id.tv_update_progress, false);
                helper.setVisible(R.id.tv_episode_count, false);
                break;
            case Movie.MOVIE_TYPE_TV:
                type = "电视剧";
                color = getResources().getColor(R.color.color_movie_type_tv);
                break;
            case Movie.MOVIE_TYPE_VARIETY:
                type = "综艺";
                color = getResources().getColor(R.color.color_movie_type_zongyi);
                break;
            case Movie.MOVIE_TYPE_ANIMATION:
                type = "动漫";
                break;
            case Movie.MOVIE_TYPE_PROGRAM:
                type = "节目";
                break;
            default:
                type = "其他";
                break;
        }
        helper.setText(R.id.tv_score, item.getRating());
        // The rating is hidden when it is null, empty or the literal text "null" in any case;
        // setText runs before this check either way.
        if (item.getRating() == null || item.getRating().equalsIgnoreCase("") || item.getRating().equalsIgnoreCase("null")) {
            helper.setVisible(R.id.tv_score, false);
        } else {
            helper.setVisible(R.id.tv_score, true);
        }
        helper.setText(R.id.tv_type_cover, type);
        helper.getView(R.id.tv_type_cover).setBackgroundColor(color);
        //状态 2：暂不能播放  1或null 都可以播放
        if (!TextUtils.isEmpty(item.getStatus()) && item.getStatus().equals(Movie.MOVIE_UNAVAILABLE)) {
            //布局修改
            helper.setVisible(R.id.tv_movie_unavailable, true);
            // The unavailable layout hides the detail block, the publish line and every episode
            // strip, leaving only the unavailable marks.
            helper.setVisible(R.id.rl_movie_cover_unavailable, true);
            helper.setVisible(R.id.ll_movie_detail, false);
            helper.setVisible(R.id.tv_publish, false);
            helper.setVisible(R.id.gridview, false);
            helper.setVisible(R.id.rl_zongyi, false);
            helper.setVisible(R.id.rl_sublist, false);
        } else {
            helper.setVisible(R.id.tv_movie_unavailable, false);
            helper.setVisible(R.id.rl_movie_cover_unavailable, false);
            helper.setVisible(R.id.ll_movie_detail, true);
            helper.setVisible(R.id.tv_publish, true);
            //电影不显示剧集列表
            if (item.getType() != Movie.MOVIE_TYPE_MOVIE) {
                // Movies never turn the grid on here; the sublist checks below may still hide it
                // or switch to the variety strip.
                helper.setVisible(R.id.gridview, true);
            }
            helper.setVisible(R.id.rl_zongyi, true);
            helper.setVisible(R.id.rl_sublist, true);
            List<MovieSubset> sublist = item.getSublist();
            // An empty or missing sublist hides both the grid and the variety strip, leaving no
            // episode strip.
            if (sublist == null || sublist.size() == 0) {
                helper.setVisible(R.id.gridview, false);
                helper.setVisible(R.id.rl_zongyi, false);
            } else {
                if (item.getType() == Movie.MOVIE_TYPE_VARIETY) {
                    handSublistZongyi(helper, item, helper.getPosition(), sublist);
                } else {
                    handSublistElse(helper, item, helper.getPosition(), sublist);
                }
            }
        }
        // Applied after the availability branch, so movies never show the sublist area in either
        // state.
        if (item.getType() == Movie.MOVIE_TYPE_MOVIE) {
            helper.setVisible(R.id.rl_sublist, false);
        }
        // Registers rl_info with the adapter so that its clicks reach the child-click listener set
        // in initRecyclerView.
        helper.addOnClickListener(R.id.rl_info);
    }

    /**
     * 开始影片搜索接口
     */
    private void startSearchTask(final String key) {
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every request, load-more pages included.
        imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
        // The map step strips the HttpData wrapper so the observer receives only the movie list
        // for this page.
        Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class).getMovieSearchData(key, page, count)
                .map(new Func1<HttpData<List<Movie>>, List<Movie>>() {
                    @Override
                    public List<Movie> call(HttpData httpdata) {
                        return (List<Movie>) httpdata.getList();
                    }
                });
        HttpRequest.setSubscribe(observable, new Observer<List<Movie>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取搜索结果onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取搜索结果onError:" + e.toString());
                // A failed first page shows the empty state. A failed later page shows a toast,
                // leaves the loaded rows in place and lets the footer ask for the same page again.
                if (page <= 1) {
                    mMultiStatusView.showEmpty();
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showShort(SearchMovieActivity.this, "加载失败");
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onNext(List<Movie> response) {
                // A non-empty first page replaces the data and shows the content layout; a
                // non-empty later page is appended and the footer is reset with loadMoreComplete.
                if (response != null && response.size() > 0) {
                    if (page == 1) {
                        adapter.setNewData(response);
                        mMultiStatusView.showContent();
                        // A short first page means there is nothing more to fetch, e.g. 4 results
                        // with count 10.
                        if (response.size() < count) {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        adapter.addData(response);
                        adapter.loadMoreComplete();
                    }
                } else {
                    // An empty or null result on the first page shows the empty state; on a later
                    // page it only ends load-more and keeps the rows already shown.
                    Logs.i("获取搜索结果onNext:" + (response == null ? 0 : response.size()));
                    if (page <= 1) {
                        //显示为空
                        mMultiStatusView.showEmpty();
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * 处理综艺 三组显示
     */
    private void handSublistZongyi(BaseViewHolder viewHolder, final Movie item, final int position, List<MovieSubset> sublist) {
        // Shows up to two episode titles and an "all" link. For example, 1 item shows slot one, 2
        // items show both slots without the link, and 3 or more show both slots plus the link. The
        // caller passes only non-empty lists, so slot one always gets a title.
        viewHolder.setVisible(R.id.gridview, false);
        viewHolder.setVisible(R.id.rl_zongyi, true);
        if (sublist.size() >= 1) {
            viewHolder.setVisible(R.id.tv_zongyi_one, true);
            viewHolder.setText(R.id.tv_zongyi_one, sublist.get(0).getTitle());
        }
        if (sublist.size() >= 2) {
            viewHolder.setVisible(R.id.tv_zongyi_two, true);
            viewHolder.setText(R.id.tv_zongyi_two, sublist.get(1).getTitle());
            if (sublist.size() > 2) {
                viewHolder.setVisible(R.id.tv_zongyi_all, true);
            } else {
                viewHolder.setVisible(R.id.tv_zongyi_all, false);
            }
        } else {
            viewHolder.setVisible(R.id.tv_zongyi_two, false);
            viewHolder.setVisible(R.id.tv_zongyi_all, false);
        }
        //添加监听
        viewHolder.setOnClickListener(R.id.tv_zongyi_one, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two slots pass player indices 0 and 1, matching sublist positions 0 and 1
                // used for their titles.
                JumpUtils.jumpToPlayerAc(0, item, SearchMovieActivity.this);
            }
        });
        viewHolder.setOnClickListener(R.id.tv_zongyi_two, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpToPlayerAc(1, item, SearchMovieActivity.this);
            }
        });
        //全部跳转至详情页
        viewHolder.setOnClickListener(R.id.tv_zongyi_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpMoviesDetailAc(SearchMovieActivity.this, item.get_id());
            }
        });
    }

    private void handSublistElse(BaseViewHolder viewHolder, final Movie item, final int position, final List<MovieSubset> sublist) {
        // Callers reach this only for non-variety types; movies never switch the grid on here.
        if (item.getType() != Movie.MOVIE_TYPE_MOVIE) {
            viewHolder.setVisible(R.id.gridview, true);
        }
        viewHolder.setVisible(R.id.rl_zongyi, false);
        GridView gridView = viewHolder.getView(R.id.gridview);
        // A zero colour is fully transparent, so the grid shows no cache tint and no selection
        // highlight.
        gridView.setCacheColorHint(0);
        gridView.setSelector(new ColorDrawable(0));
        // Picks at most five cells: the first three and the last two when there are more than
        // five. For example, 8 episodes give indices 0, 1, 2, 6 and 7, and the third cell is later
        // drawn as an ellipsis.
        ArrayList<MovieSubset> sublistArr = new ArrayList<MovieSubset>();
        boolean moreThanFive = true;
        if (sublist.size() > 5) {
            sublistArr.add(sublist.get(0));
            sublistArr.add(sublist.get(1));
            sublistArr.add(sublist.get(2));
            sublistArr.add(sublist.get(sublist.size() - 2));
            sublistArr.add(sublist.get(sublist.size() - 1));
        } else {
            moreThanFive = false;
            for (int i = 0; i < sublist.size(); i++) {
                sublistArr.add(sublist.get(i));
            }
        }
        // A final copy, so the adapter's anonymous subclass can read the flag.
        final boolean showEllipsis = moreThanFive;
        BaseAdapterHelper<MovieSubset> adapter = new BaseAdapterHelper<MovieSubset>(this, sublistArr, R.layout.list_item_search_movies_sublist) {
            @Override
            public void convert(MyViewHolder viewHolder, MovieSubset sublist, int position) {
                // 超过五集时第三格显示为省略号
                if (position == 2 && showEllipsis) {
                    viewHolder.setText(R.id.tv_episode, "...");
                } else {
                    viewHolder.setText(R.id.tv_episode, sublist.getEpisode());
                    viewHolder.setText(R.id.tv_episode_empty, sublist.getEpisode());
                }
                // Cells marked empty show the placeholder layout instead of the episode text,
                // except the ellipsis cell, which keeps its text and hides the placeholder.
                if (sublist.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                    if (position == 2 && showEllipsis) {
                        viewHolder.setVisibility(R.id.rl_episode_empty, View.INVISIBLE);
                        viewHolder.setVisibility(R.id.tv_episode, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.rl_episode_empty, View.VISIBLE);
                        viewHolder.setVisibility(R.id.tv_episode, View.INVISIBLE);
                    }
                } else {
                    viewHolder.setVisibility(R.id.rl_episode_empty, View.INVISIBLE);
                }

                viewHolder.setOnClickListener(R.id.tv_episode, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ellipsis cell opens the detail page, an empty episode shows a toast,
                        // and any other cell plays index episode minus one, e.g. episode "3" plays
                        // index 2.
                        if (position == 2 && showEllipsis) {
                            JumpUtils.jumpMoviesDetailAc(SearchMovieActivity.this, item.get_id());
                        } else {
                            if (sublist.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                                ToastUtil.showShort(SearchMovieActivity.this, R.string.movie_episode_empty_tips);
                            } else {
                                JumpUtils.jumpToPlayerAc(Integer.parseInt(sublist.getEpisode()) - 1, item, SearchMovieActivity.this);
                            }
                        }
                    }
                });
                viewHolder.setOnClickListener(R.id.rl_episode_empty, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder shows the same empty-episode toast as tapping an empty
                        // episode cell.
                        ToastUtil.showShort(SearchMovieActivity.this, R.string.movie_episode_empty_tips);
                    }
                });
            }
        };
        // A new adapter is set on every bind, so a recycled grid always reflects the current row's
        // episodes.
        gridView.setAdapter(adapter);
    }
}
