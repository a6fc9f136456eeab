/*
 * Builds a circle home screen with an auto-playing image banner on top and a four-column grid of
 * circles below, both loaded from the server through Retrofit observables. Loading runs as a
 * chain: the banner request starts first, and only its success sends the grid request, whose
 * result replaces the grid data. MultipleStatusView holds the screen state across loading,
 * content, empty and no-network, and its retry restarts the chain from the banner. lunboList keeps
 * the last non-empty banner list so a banner click can map back to its item.
 */
package com.draradex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.LunboQuanzi;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.bean.QuanziHomeData;
import com.draradex.android.manager.GlideImageLoader;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;

public class QuanziFragment extends BaseLazyFragment {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.banner)
    Banner mBanner;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;


    private BaseQuickAdapter<Quanzi, BaseViewHolder> adapter;
    /**
     * Kept in the same order as the image and title lists handed to the banner, so a banner
     * position maps to an entry here.
     */
    private List<LunboQuanzi> lunboList = new ArrayList<>();

    public static QuanziFragment newInstance(Bundle bundle) {
        QuanziFragment fragment = new QuanziFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_quanzi;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        // The loading view shows first and is replaced by the no-network view when offline;
        // otherwise the banner request starts the chain.
        initToolbar();
        initRecyclerView();
        mMultiStatusView.showLoading();
        if (!TvboxUtil.checkNet(getContext())) {
            mMultiStatusView.showNoNetwork();
        } else {
            startGetQuanziLunbo();
        }
    }

    private void initToolbar() {
        mToolbar.setTitle(getResources().getString(R.string.home_korea_quan));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    /**
     * Called only with non-empty image URL and title lists that match index for index. The banner
     * height is a quarter of the display height, so a 1920 px display gives 480 px, and the banner
     * advances every 5000 ms.
     */
    private void initBanner(List<String> urlImages, List<String> titles) {
        mBanner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is taken as 1-based, so position 1 opens lunboList entry 0.
                JumpUtils.jumpToHuatiDetail(lunboList.get(position - 1).getMessage());
            }
        });
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 4));
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(urlImages);
        mBanner.setBannerTitles(titles);
        mBanner.setIndicatorGravity(7);
        mBanner.setBannerStyle(4);
        mBanner.setDelayTime(5000);
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.start();

    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Each cell shows the circle's title and logo, and tapping the cell root opens that
        // circle's detail.
        adapter = new BaseQuickAdapter<Quanzi, BaseViewHolder>(R.layout.recyclerview_item_quanzi_gridview) {
            @Override
            protected void convert(BaseViewHolder helper, final Quanzi item) {
                helper.setText(R.id.tv_title, item.getTitle());
                GlideManager.loadCommonImg(QuanziFragment.this.getContext(), item.getImg(), (View) helper.getView(R.id.iv_logo));
                helper.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtils.jumpToQuanziDetail(item);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * The response carries the banner data; the grid list is requested separately from onNext.
     */
    private void startGetQuanziLunbo() {
        Observable<QuanziHomeData> observable = RetrofitUtil
                .getRetrofit()
                .create(ApiService.class)
                .getQuanziLunbo();
        HttpRequest.getInstance().setSubscribe(observable, new Observer<QuanziHomeData>() {

            @Override
            public void onCompleted() {
                Logs.i("首页数据onCompleted()：");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("首页数据onError()：" + e.toString());
                mMultiStatusView.showEmpty();
            }

            @Override
            public void onNext(QuanziHomeData response) {
                Logs.i("获取圈子首页数据onNext :" + response.toString());
                // The grid is fetched only after the banner succeeds. A banner error shows the
                // empty view, whose retry starts from the banner again.
                startGetQuanziList();
                // showContent is called here whatever the grid request started above yields.
                handleLunboData(response.getLunbotu());
                mMultiStatusView.showContent();
            }
        });
    }

    /**
     * The wrapper's list is unwrapped by map, so the observer receives the bare list of circles.
     */
    private void startGetQuanziList() {
        Observable<List<Quanzi>> observable = RetrofitUtil
                .getRetrofit()
                .create(ApiService.class)
                .getQuanziList(5)
                .map(new Func1<HttpData<List<Quanzi>>, List<Quanzi>>() {
                    @Override
                    public List<Quanzi> call(HttpData httpdata) {
                        return (List<Quanzi>) httpdata.getList();
                    }
                });
        HttpRequest.setSubscribe(observable, new Observer<List<Quanzi>>() {

            @Override
            public void onCompleted() {
                Logs.i("获取圈子列表Completed()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取圈子列表onError:" + e.toString());
                // A grid error shows the empty view, and its retry restarts from the banner
                // request.
                mMultiStatusView.showEmpty();
            }

            @Override
            public void onNext(List<Quanzi> response) {
                // A non-empty list has its first entry dropped before display, so five entries
                // give four cells. A null or empty list is only logged, which leaves whatever
                // state the banner step set.
                if (response != null && response.size() > 0) {
                    response.remove(0);
                    adapter.setNewData(response);
                    mMultiStatusView.showContent();
                } else {
                    Logs.i("获取圈子列表onNext:" + (response == null ? 0 : response.size()));
                }

            }
        });
    }

    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewStatus = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + viewStatus);
            // Retry acts only in STATUS_EMPTY or STATUS_NO_NETWORK and ignores other states. It
            // restarts from the banner request, which in turn refetches the grid.
            if (viewStatus == MultipleStatusView.STATUS_EMPTY || viewStatus == MultipleStatusView.STATUS_NO_NETWORK) {
                if (TvboxUtil.checkNet(getContext())) {
                    mMultiStatusView.showLoading();
                    startGetQuanziLunbo();
                } else {
                    mMultiStatusView.showNoNetwork();
                }

            }
        }
    };

    /**
     * Unwraps the banner list through a one-item observable subscribed on the spot. A null or
     * empty list leaves lunboList and the banner untouched. Otherwise the URLs and titles are
     * built index for index, so a banner position and its lunboList entry stay aligned.
     */
    private void handleLunboData(HttpData<List<LunboQuanzi>> data) {
        Observable.just(data)
                .map(new Func1<HttpData<List<LunboQuanzi>>, List<LunboQuanzi>>() {
                    @Override
                    public List<LunboQuanzi> call(HttpData data) {
                        return (List<LunboQuanzi>) data.getList();
                    }
                }).subscribe(new Action1<List<LunboQuanzi>>() {
            @Override
            public void call(List<LunboQuanzi> lunbos) {
                if (lunbos != null && lunbos.size() > 0) {
                    lunboList = lunbos;
                    List<String> urls = new ArrayList<String>();
                    List<String> titles = new ArrayList<String>();
                    for (int i = 0; i < lunbos.size(); i++) {
                        urls.add(lunbos.get(i).getImage_url());
                        titles.add(lunbos.get(i).getTitle());
                    }
                    initBanner(urls, titles);
                }
            }
        });
    }

}
