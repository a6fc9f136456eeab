/*
 * Shows the movie library home screen: a vertical list of modules, each holding a three-column
 * grid of movies, under a banner header. finishCreateView builds the header and lists, shows the
 * loading state, then either shows the no-network state or starts the home-data request. The
 * request's observer fills the banner and bannerIdList, hands the modules to the outer adapter and
 * shows the content. Pull-to-refresh and the status view's retry button run the same request
 * again. Errors stop the spinner and turn a still-loading screen into the empty state, which retry
 * accepts.
 */
package com.draradex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MoviesLibHomeData;
import com.draradex.android.bean.MoviesLibLunbo;
import com.draradex.android.bean.MoviesLibMainItem;
import com.draradex.android.manager.GlideImageLoader;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Description: 影视库首页
 */
public class MoviesLibMainFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Banner header view, inflated in initView and attached to the outer adapter in
     * initRecyclerView, so initView has to run first.
     */
    private View header;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    private BaseQuickAdapter<MoviesLibMainItem, BaseViewHolder> adapter;
    private BaseQuickAdapter<Movie, BaseViewHolder> adapterInner;
    private Banner mBanner;
    /**
     * Ids kept parallel to the banner images: entry i is the id opened by banner i. It is cleared
     * and refilled only when a response carries a non-empty banner list.
     */
    private List<String> bannerIdList = new ArrayList<>();
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    private int[] type = {0, 2, 3, 1, 0};
    /**
     * Static, so every instance shares one listener and the most recent newInstance call decides
     * which one receives "more" clicks.
     */
    private static MoviesLibFragment.TabSelectedListener mTabSelectedListener;

    /**
     * The listener is kept in a static field, not in the arguments bundle, so only the bundle
     * travels with the fragment's arguments.
     */
    public static MoviesLibMainFragment newInstance(Bundle bundle, MoviesLibFragment.TabSelectedListener listener) {
        MoviesLibMainFragment fragment = new MoviesLibMainFragment();
        fragment.setArguments(bundle);
        mTabSelectedListener = listener;
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_movies_main;
    }

    @Override
    public void finishCreateView(View rootView, Bundle savedInstanceState) {
        // initView must come before initRecyclerView because the header it inflates is added to
        // the adapter there.
        initView();
        initRecyclerView();
        mMultiStatusView.showLoading();
        // When offline, the loading state is replaced at once by the no-network state, which the
        // retry listener accepts.
        if (!TvboxUtil.checkNet(getContext())) {
            mMultiStatusView.showNoNetwork();
        } else {
            startGetMoviesLibHomeData();
        }
    }

    private void initView() {
        // Inflated without a parent; initBanner later gives the banner explicit RelativeLayout
        // params.
        header = LayoutInflater.from(getContext()).inflate(R.layout.header_lunbotu, null);
        mBanner = (Banner) header.findViewById(R.id.banner);
        mBanner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is reduced by one to index bannerIdList, so position 1 opens
                // the first id.
                JumpUtils.jumpMoviesDetailAc(getContext(), bannerIdList.get(position - 1));
            }
        });

        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the tv_more child is handled; it forwards the module's type and area to the
                // shared tab listener.
                MoviesLibMainItem item = (MoviesLibMainItem) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_more:
                        mTabSelectedListener.onTabSelected(item.getType(), item.getArea());
                        break;

                }
            }
        });

        // Each module row loads its logo and title, then fills its nested grid with the module's
        // movies.
        adapter = new BaseQuickAdapter<MoviesLibMainItem, BaseViewHolder>(R.layout.recyclerview_item_movies_main) {
            @Override
            protected void convert(BaseViewHolder helper, MoviesLibMainItem item) {
                GlideManager.loadCommonImg(getContext(), item.getLogo(), (View) helper.getView(R.id.iv_title));
                helper.setText(R.id.tv_title, item.getTitle());
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerview);
                // Each bind creates a new inner adapter and layout manager, so a recycled row
                // shows the newly bound module's movies.
                initInnerRecylerView(recyclerView, item.getList(), getContext());

                // Registering tv_more here is what lets the child-click listener above receive
                // clicks on it.
                helper.addOnClickListener(R.id.tv_more);
            }
        };
        adapter.addHeaderView(header);

        //设置刷新圆圈颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.tvbox_red);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setAdapter(adapter);


    }

    private void initInnerRecylerView(RecyclerView recyclerView, List<Movie> item, Context context) {
        adapterInner = new BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.recyclerview_item_movies_main_item) {
            @Override
            protected void convert(BaseViewHolder helper, Movie item) {
                setInnerRecylerViewData(helper, item);
            }
        };

        recyclerView.setHasFixedSize(true);//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        // Three columns, so for example seven movies fill three rows, the last holding one.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapterInner);

        adapterInner.setNewData(item);

    }

    /**
     * Binds one movie cell: title, update text, rating, cover and the click that opens its detail
     * page.
     */
    private void setInnerRecylerViewData(BaseViewHolder helper, final Movie item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_desc, item.getUpdate_desc_str());
        // The update description is hidden for MOVIE_TYPE_MOVIE.
        helper.setVisible(R.id.tv_desc, item.getType() != Movie.MOVIE_TYPE_MOVIE);
        // The rating badge is hidden when the rating is null or empty and shown again otherwise,
        // since cells are reused.
        if (TextUtils.isEmpty(item.getRating())) {
            helper.setVisible(R.id.tv_score, false);
        } else {
            helper.setText(R.id.tv_score, item.getRating());
            helper.setVisible(R.id.tv_score, true);
        }
        // The cover loads only when a cover with a middle picture exists; otherwise the image view
        // is left as it is.
        if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getMiddle_pic())) {
            GlideManager.loadCommonImg(getContext(), item.getCover().getMiddle_pic(), (View) helper.getView(R.id.iv_movie_cover));
        }

        // The listener is set again on each bind, so it always refers to the movie currently bound
        // to this cell.
        helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.i("点击的位置：" + String.valueOf(item) + " 剧集：" + item.getTitle());
                JumpUtils.jumpMoviesDetailAc(getContext(), item.get_id());


            }
        });
    }

    /**
     * images and titles are expected in the same order as bannerIdList so clicks map to the right
     * id.
     */
    private void initBanner(List images, List titles) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Banner height is a quarter of the display height, for example 1920 px gives a 480 px
        // banner.
        int height = wm.getDefaultDisplay().getHeight();
        mBanner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 4));
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(images);
        //设置标题集合（当banner样式有显示title时）
        mBanner.setBannerTitles(titles);
        mBanner.setIndicatorGravity(7);
        mBanner.setBannerStyle(4);
        //设置轮播时间
        mBanner.setDelayTime(5000);
        //可用Transformer.xxx, xxx均是翻页效果
        mBanner.setBannerAnimation(Transformer.Default);
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
    }

    /**
     * Fetches the home data; onNext fills the screen, and onCompleted or onError ends the
     * pull-to-refresh spinner.
     */
    private void startGetMoviesLibHomeData() {
        HttpRequest.getInstance().getMoviesLibHomeData(new Observer<MoviesLibHomeData>() {
            @Override
            public void onCompleted() {
                Logs.i("onCompleted()：");
                // Ends the spinner whether the request came from the first load, a retry or a
                // refresh.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("onError()：" + e.toString());
                swipeRefreshLayout.setRefreshing(false);
                // A failed first load shows the empty view, which accepts retry.
                if (mMultiStatusView.getViewStatus() == MultipleStatusView.STATUS_LOADING) {
                    mMultiStatusView.showEmpty();
                }
            }

            @Override
            public void onNext(MoviesLibHomeData response) {
                // Banner data is optional; without it the previous banner and ids stay unchanged.
                Logs.i("获取影视库首页信息onNext :" + response.getModule().size());
                if (response.getLunbotu() != null && response.getLunbotu().getList() != null) {
                    Logs.i("获取影视库首页信息onNext :" + response.getLunbotu().getList().size());
                    List<MoviesLibLunbo> lunbos = response.getLunbotu().getList();
                    if (lunbos != null && lunbos.size() > 0) {
                        List<String> images = new ArrayList<>();
                        List<String> titles = new ArrayList<>();
                        // Cleared here, inside the non-empty branch, so ids stay aligned with the
                        // new image list.
                        bannerIdList.clear();
                        for (int i = 0; i < lunbos.size(); i++) {
                            Logs.i("轮播数据：" + lunbos.get(i).toString());
                            images.add(lunbos.get(i).getImage_url());
                            titles.add(lunbos.get(i).getTitle());
                            // The movie id is whatever follows the fixed prefix, cut by the
                            // prefix's length; a url of that prefix followed by "4567" yields
                            // "4567".
                            bannerIdList.add(lunbos.get((i)).getWeb_url().substring("tvapp://media.example/start?action=television&tv_collectionid=".length()));
                        }
                        initBanner(images, titles);
                    } else {
                        Logs.i("无轮播数据 :");
                    }

                }

                // Replaces all module rows; content is shown even if the module list is empty.
                adapter.setNewData(response.getModule());
                mMultiStatusView.showContent();
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("影视库类型页onHiddenChanged hidden：" + hidden);
        // Autoplay pauses while the fragment is hidden and resumes when it is shown again.
        if (hidden) {
            mBanner.stopAutoPlay();
        } else {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onRefresh() {
        Logs.i("下拉刷新");
        // Offline refresh only stops the spinner and shows a toast; the status view keeps its
        // state.
        if (!TvboxUtil.checkNet(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showShort(getContext(), R.string.no_network_tips);
        } else {
            startGetMoviesLibHomeData();
        }
    }

    /**
     * Retry acts only in the empty or no-network state; any other state ignores the click.
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);

            if (state == MultipleStatusView.STATUS_EMPTY
                    || state == MultipleStatusView.STATUS_NO_NETWORK
                    ) {
                //断网或者网络请求失败时，点击重试
                if (TvboxUtil.checkNet(getContext())) {
                    // Loading is shown before the request so a failure passes onError's loading
                    // check and shows the empty state again.
                    mMultiStatusView.showLoading();
                    startGetMoviesLibHomeData();
                } else {
                    mMultiStatusView.showNoNetwork();
                }
            }
        }
    };

}
