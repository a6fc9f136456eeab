/*
 * Shows a paged three-column grid of movies for one type, filtered by a row of sort tabs and a row
 * of area tabs that sit in the grid's header. The type comes from the fragment arguments, and the
 * shared fields sort, area and page hold the current query. When the fragment becomes visible it
 * loads the area list, selects the entry matching area, then asks for page 1 of movies. Tab
 * clicks, pull-to-refresh and load-more all go through startGetTypeMoviesList, whose replies are
 * dropped if page has moved since the request began. A broadcast receiver stores a new area for
 * this type and sets needInit, so the reload happens on the next onVisible.
 */
package com.draradex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MoviesTypeAreas;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.manager.TvboxLoadMoreView;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * A lazy subpage: the base class drives onVisible and onInvisible, and the inherited isPrepared
 * flag is set true here once a first non-empty page of movies has been shown.
 */
public class MoviesLibSubpageFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    @BindView(R.id.pb_loading)
    ProgressBar mTypeChangeLoading;

    private RecyclerView mRecyclerViewType;
    private RecyclerView mRecyclerViewArea;
    /**
     * Sort tabs built in initData; the "new" tab starts selected so the row matches the default
     * value of sort.
     */
    private List<MoviesTypeAreas> typeList = new ArrayList<>();
    private BaseQuickAdapter<MoviesTypeAreas, BaseViewHolder> adapterType;
    private BaseQuickAdapter<MoviesTypeAreas, BaseViewHolder> adapterArea;
    private BaseQuickAdapter<Movie, BaseViewHolder> adapter;

    private String types; //影视类型
    private String sort = "new"; //排序方式 new hot rate
    private String area = "all"; //地区
    private int count = 24; //默认每页数量
    /**
     * 1-based. A first load, retry, refresh or tab change resets it to 1, load-more increments it,
     * and a failed later page decrements it again.
     */
    private int page = 1; //数据加载页码
    private View header;

    private FragmentReceiver receiver;
    /**
     * Set by the receiver when the area for this type changes, so onVisible reloads even after
     * isPrepared is true; cleared when that reload starts.
     */
    private boolean needInit;

    /**
     * The bundle is expected to carry an int under "type"; initData reads it into types.
     */
    public static MoviesLibSubpageFragment newInstance(Bundle bundle) {
        MoviesLibSubpageFragment moviesLibFragment = new MoviesLibSubpageFragment();
        moviesLibFragment.setArguments(bundle);
        return moviesLibFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_movies_subpage;
    }

    @Override
    public void finishCreateView(View view, Bundle state) {
        Logs.i("影视库子页finishCreateView");

        initBroadcast();
        initData();
        initView();
        initTypeRecyclerView();
        initRecyclerView();

        mMultiStatusView.showLoading();
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("movie_types_changed");
        receiver = new FragmentReceiver();
        // Registered on the host activity; onDestroy unregisters it.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The int is turned into a string for the requests; a bundle without "type" yields 0
            // from Bundle.getInt, giving "0".
            types = bundle.getInt("type") + "";
            Logs.i("当前类型：" + types);
        }

        typeList.add(new MoviesTypeAreas("最新", "new", true));
        typeList.add(new MoviesTypeAreas("最热", "hot", false));
        // Integer.parseInt needs types to be non-null, so arguments must be set through
        // newInstance. The variety type gets two sort tabs; every other type also gets "rate".
        if (Integer.parseInt(types) != Movie.MOVIE_TYPE_VARIETY) { //类型3以外都有‘评分’
            typeList.add(new MoviesTypeAreas("评分", "rate", false));
        }
    }

    private void initView() {
        // One header view holds both tab rows and is added to the movie adapter, so the filters
        // scroll together with the grid.
        header = LayoutInflater.from(getContext()).inflate(R.layout.header_movies_types, null);
        mRecyclerViewType = (RecyclerView) header.findViewById(R.id.recyclerview_type);
        mRecyclerViewArea = (RecyclerView) header.findViewById(R.id.recyclerview_area);
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    private void initTypeRecyclerView() {
        LinearLayoutManager linearLayoutManagerType = new LinearLayoutManager(getContext());
        linearLayoutManagerType.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager linearLayoutManagerArea = new LinearLayoutManager(getContext());
        linearLayoutManagerArea.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewType.setLayoutManager(linearLayoutManagerType);
        mRecyclerViewArea.setLayoutManager(linearLayoutManagerArea);
        // Sort row: tapping the selected tab does nothing; otherwise selection moves to the tapped
        // tab, sort takes its value and page 1 is reloaded. Example: tabs new(selected), hot,
        // rate; tapping position 1 clears all three, selects hot and sets sort to "hot".
        mRecyclerViewType.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<MoviesTypeAreas> typeList = adapter.getData();
                MoviesTypeAreas item = typeList.get(position);
                switch (view.getId()) {
                    case R.id.tv_name:
                        if (item.isSelected()) {
                            Logs.i("未切换tab");
                            return;
                        }
                        for (int i = 0; i < typeList.size(); i++) {
                            typeList.get(i).setSelected(false);
                        }
                        typeList.get(position).setSelected(true);
                        adapterType.notifyDataSetChanged();
                        sort = typeList.get(position).getValue();
                        typesChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        // Same single-selection logic for areas; updating the area field makes later refreshes and
        // load-more requests use the new area too.
        mRecyclerViewArea.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<MoviesTypeAreas> areaList = adapter.getData();
                MoviesTypeAreas item = areaList.get(position);
                switch (view.getId()) {
                    case R.id.tv_name:
                        if (item.isSelected()) {
                            Logs.i("地区未切换tab");
                            return;
                        }
                        for (int i = 0; i < areaList.size(); i++) {
                            areaList.get(i).setSelected(false);
                        }
                        areaList.get(position).setSelected(true);
                        adapterArea.notifyDataSetChanged();
                        area = areaList.get(position).getValue();
                        typesChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        adapterType = new BaseQuickAdapter<MoviesTypeAreas, BaseViewHolder>(R.layout.recyclerview_item_movies_type) {
            @Override
            protected void convert(BaseViewHolder helper, MoviesTypeAreas item) {
                setTypeAndAreaData(helper, item);
            }
        };

        adapterArea = new BaseQuickAdapter<MoviesTypeAreas, BaseViewHolder>(R.layout.recyclerview_item_movies_type) {
            @Override
            protected void convert(BaseViewHolder helper, MoviesTypeAreas item) {
                setTypeAndAreaData(helper, item);
            }
        };

        mRecyclerViewType.setAdapter(adapterType);
        adapterType.setNewData(typeList);
        // The area adapter stays empty until startGetMoviesAreas supplies the list with its "all"
        // entry.
        mRecyclerViewArea.setAdapter(adapterArea);
    }

    /**
     * Shared binder for both tab rows: a selected tab gets the red background and white text,
     * others a transparent background and the normal text colour. Padding is applied after the
     * background because setting a background drawable can replace the view's padding.
     */
    private void setTypeAndAreaData(BaseViewHolder helper, MoviesTypeAreas item) {
        helper.setText(R.id.tv_name, item.getName());
        TextView tabTv = helper.getView(R.id.tv_name);
        if (item.isSelected()) {
            tabTv.setBackgroundResource(R.drawable.btn_red);
            tabTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            tabTv.setBackgroundResource(R.drawable.bg_transparent);
            tabTv.setTextColor(getResources().getColor(R.color.tvbox_normal_text_color));
        }
        tabTv.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_8)
                , getResources().getDimensionPixelSize(R.dimen.padding_4)
                , getResources().getDimensionPixelSize(R.dimen.padding_8)
                , getResources().getDimensionPixelSize(R.dimen.padding_4));

        // Registers tv_name as a child click target; without it the OnItemChildClickListener on
        // the tab rows would never fire.
        helper.addOnClickListener(R.id.tv_name);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A tap on an item's rl_root opens the detail screen with that movie's id; rl_root is
        // registered in setMovieRecylerViewData.
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Movie item = (Movie) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_root:
                        //跳转详情
                        JumpUtils.jumpMoviesDetailAc(getContext(), item.get_id());
                        break;
                    default:
                        break;
                }
            }
        });
        adapter = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_movies_item) {
            @Override
            protected void convert(BaseViewHolder helper, Movie item) {
                setMovieRecylerViewData(helper, item);
            }
        };

        swipeRefreshLayout.setColorSchemeResources(R.color.tvbox_red);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter.setLoadMoreView(new TvboxLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        // header must already be inflated by initView here, otherwise the tab rows would not
        // appear above the grid.
        adapter.addHeaderView(header);
        adapter.setAutoLoadMoreSize(3);
        mRecyclerView.setAdapter(adapter);
    }

    private void setMovieRecylerViewData(BaseViewHolder helper, Movie item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_desc, item.getUpdate_desc_str());
        // The description is hidden only for items whose type is 1.
        helper.setVisible(R.id.tv_desc, item.getType() != 1);
        // An empty or null rating hides the score badge instead of showing blank text.
        if (TextUtils.isEmpty(item.getRating())) {
            helper.setVisible(R.id.tv_score, false);
        } else {
            helper.setText(R.id.tv_score, item.getRating());
            helper.setVisible(R.id.tv_score, true);
        }
        // An image load is started only when both the cover object and its middle picture URL are
        // present.
        if (null != item.getCover()
                && !TextUtils.isEmpty(item.getCover().getMiddle_pic())) {
            GlideManager.loadCommonImg(getContext(), item.getCover().getMiddle_pic(), (View) helper.getView(R.id.iv_movie_cover));
        }
        helper.addOnClickListener(R.id.rl_root);
    }

    /**
     * Used after a tab change. Shows the small progress bar rather than the full loading view, and
     * passes isInit false so an empty first page clears the grid instead of switching to the empty
     * state. Without network the new tab stays selected but no request is made.
     */
    private void typesChanged() {
        mTypeChangeLoading.setVisibility(View.VISIBLE);
        if (!TvboxUtil.checkNet(getContext())) {
            ToastUtil.showShort(getContext(), R.string.no_network_tips);
            mTypeChangeLoading.setVisibility(View.GONE);
            return;
        }
        page = 1;
        startGetTypeMoviesList(sort, area, false);
    }

    @Override
    protected void onVisible() {
        Logs.i("子页onVisible()");
        // Reloads when no page has been shown yet or the receiver flagged an area change. Loading
        // starts from the area list, which then chains into the movie request; without network the
        // no-network view is shown and the retry listener takes over.
        if (!isPrepared || needInit) {
            if (!TvboxUtil.checkNet(getContext())) {
                mMultiStatusView.showNoNetwork();
            } else {
                page = 1;
                needInit = false;
                startGetMoviesAreas(types);
            }
        }
    }

    @Override
    protected void onInvisible() {
        Logs.i("子页onInvisible()");
    }

    /**
     * Pull-to-refresh reloads page 1 with the current sort and area; without network the spinner
     * is stopped at once, since no request will end it.
     */
    @Override
    public void onRefresh() {
        Logs.i("下拉刷新");
        if (!TvboxUtil.checkNet(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showShort(getContext(), R.string.no_network_tips);
        } else {
            page = 1;
            startGetTypeMoviesList(sort, area, false);
        }
    }

    /**
     * The work is posted to the RecyclerView's queue. page is incremented before the request; if
     * the request fails, onError restores it and marks load-more failed so the footer can ask
     * again.
     */
    @Override
    public void onLoadMoreRequested() {
        Logs.i("上拉加载更多");
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (TvboxUtil.checkNet(getContext())) {
                    page++;
                    startGetTypeMoviesList(sort, area, false);
                } else {
                    ToastUtil.showShort(getContext(), R.string.no_network_tips);
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑："+state);
            // Only STATUS_EMPTY and STATUS_NO_NETWORK start a retry. Taps in any other status are
            // ignored.
            if (state == MultipleStatusView.STATUS_EMPTY || state == MultipleStatusView.STATUS_NO_NETWORK) {
                if (!TvboxUtil.checkNet(getContext())) {
                    Logs.i("重试逻辑："+state);
                    mMultiStatusView.showNoNetwork();
                } else {
                    mMultiStatusView.showLoading();
                    page = 1;
                    // Restarts from the area list, as onVisible does, so the area tabs are rebuilt
                    // together with page 1.
                    startGetMoviesAreas(types);
                }
            }
        }
    };

    /**
     * Fetches the area list for a type. An error or an empty list ends in the empty state, and no
     * movie request is made.
     */
    private void startGetMoviesAreas(String types) {
        HttpRequest.getInstance().getMoviesTypeAreas(types, new Observer<List<MoviesTypeAreas>>() {
            @Override
            public void onCompleted() {
                Logs.i("地区列表onCompleted()：");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("地区列表onError()：" + e.toString());
                mMultiStatusView.showEmpty();
            }

            @Override
            public void onNext(List<MoviesTypeAreas> response) {
                if (null != response && response.size() > 0) {
                    Logs.i("地区列表onNext :" + response.size());
                } else {
                    mMultiStatusView.showEmpty();
                    return;
                }
                // Prepends the "all" entry at index 0, then selects the first entry whose value
                // matches area, ignoring case. Example: area "all" selects index 0; an area
                // missing from the list leaves no tab selected and pos stays 0, so movies are
                // requested for "all".
                response.add(0, new MoviesTypeAreas("全部地区", "all", false));
                int pos = 0;
                for (int i = 0; i < response.size(); i++) {
                    if (response.get(i).getValue().equalsIgnoreCase(area)) {
                        response.get(i).setSelected(true);
                        pos = i;
                        break;
                    }
                }
                adapterArea.setNewData(response);
                // isInit true makes an empty or failed first page show the empty state with retry.
                startGetTypeMoviesList(sort, response.get(pos).getValue(), true);
            }
        });
    }

    /**
     * count, page and types are read from the fields; sort and area come in as arguments, which
     * for the area list may differ from the area field when no entry matched.
     */
    private void startGetTypeMoviesList(String sort, String area, boolean isInit) {
        // A filter change, refresh or load-more started after this request makes its reply stale.
        final int requestPage = page;
        HttpRequest.getInstance().getTypeMoviesList("https://data.example/api_moblie_television.php?action=get_television_list_v3", count, page, types, sort, area, new Observer<List<Movie>>() {
            @Override
            public void onCompleted() {
                Logs.i("具体类型列表onCompleted()：");
                swipeRefreshLayout.setRefreshing(false);
                mTypeChangeLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("具体类型列表onError()：" + e.toString());
                // onCompleted is not called after an error, so stop the indicators here
                swipeRefreshLayout.setRefreshing(false);
                mTypeChangeLoading.setVisibility(View.GONE);
                // Example: a page-2 load-more is in flight, the user switches tab so page becomes
                // 1; the late page-2 error arrives with requestPage 2 and is ignored.
                if (requestPage != page) {
                    return;
                }
                // Only a failed first load replaces the view with the empty state. Other failures
                // keep the shown movies; a failed later page can be asked for again.
                if (page <= 1 && isInit) {
                    mMultiStatusView.showEmpty();
                } else {
                    ToastUtil.showShort(getContext(), "加载失败");
                    if (page > 1) {
                        page--;
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onNext(List<Movie> response) {
                Logs.i("具体类型列表onNext :" + (null == response ? 0 : response.size()));
                if (requestPage != page) {
                    return;
                }
                if (null != response && response.size() > 0) {
                    // Page 1 replaces the grid and sets isPrepared, so later onVisible calls do
                    // not reload unless needInit is set.
                    if (page == 1) {
                        adapter.setNewData(response);
                        isPrepared = true;
                        mMultiStatusView.showContent();
                    } else {
                        // Later pages are appended and the footer is reset so the next scroll can
                        // trigger another load.
                        adapter.addData(response);
                        adapter.loadMoreComplete();
                    }
                } else {
                    // An empty page after the first ends load more, so the footer stops asking for
                    // more. An empty first page of another filter clears the grid.
                    if (page <= 1 && isInit) {
                        mMultiStatusView.showEmpty();
                    } else {
                        if (page == 1) {
                            // Clearing with null empties the grid when a new filter has no
                            // results.
                            adapter.setNewData(null);
                        }
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so destroy continues even if the receiver
        // is no longer registered.
        try {
            if (null != receiver) {
                getContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on "movie_types_changed" with a type extra equal to this fragment's type; a
     * missing type extra never matches. A new area is stored and needInit set, but nothing reloads
     * until the fragment is visible again, and the same area is ignored.
     */
    class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("movie_types_changed")) {
                String typeTemp = intent.getStringExtra("type");
                String areaTemp = intent.getStringExtra("area");
                if (types.equalsIgnoreCase(typeTemp)) {
                    Logs.i("列表类型切换typeTemp: " + typeTemp);
                    Logs.i("列表类型切换area: " + areaTemp);
                    if (area.equalsIgnoreCase(areaTemp)) {
                        Logs.i("和上次相同地区，不做刷新");
                    } else {
                        area = areaTemp;
                        needInit = true;
                    }
                }
            }
        }
    }
}
