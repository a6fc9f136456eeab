/*
 * Shows a single-column list of circles fetched from the server. Each row has a title, a topic
 * count, a description and an image, and a tap opens the circle's detail. On creation the screen
 * shows loading and then either fetches the list or shows the no-network view. The fetch result
 * decides between content and the empty view. Retry from the empty or no-network view repeats the
 * network check and the fetch.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.manager.GlideManager;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class QuanziListFragment extends BaseLazyFragment {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;


    private BaseQuickAdapter<Quanzi, BaseViewHolder> adapter;

    public static QuanziListFragment newInstance(Bundle bundle) {
        QuanziListFragment fragment = new QuanziListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_quanzilist;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        // initToolbar registers the retry listener, so it runs before any status switch that could
        // offer a retry.
        initToolbar();
        initRecyclerView();
        mMultiStatusView.showLoading();
        if (TvboxUtil.checkNet(getContext())) {
            startGetQuanziList();
        } else {
            mMultiStatusView.showNoNetwork();
        }

    }

    private void initToolbar() {
        mToolbar.setTitle(getResources().getString(R.string.home_korea));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }


    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<Quanzi, BaseViewHolder>(R.layout.recyclerview_item_quanzi) {
            @Override
            protected void convert(BaseViewHolder helper, final Quanzi item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // Concatenating with an empty string turns the count into text, so setText
                // receives a String.
                helper.setText(R.id.tv_huati_nums, item.getMessage_num() + "");
                helper.setText(R.id.tv_desc, item.getDesc());
                GlideManager.loadCommonImg(QuanziListFragment.this.getContext(), item.getImg(), (View) helper.getView(R.id.iv_quanzi));
                helper.setOnClickListener(R.id.rl_root, new View.OnClickListener() {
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
     * Unlike the home grid, this list is shown whole with no entry dropped. map unwraps the
     * wrapper's list before the observer sees it.
     */
    private void startGetQuanziList() {

        Observable<List<Quanzi>> observable = RetrofitUtil
                .getRetrofit()
                .create(ApiService.class)
                .getQuanziList(1)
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
                // An error shows the empty view, from which retry fetches the list again.
                mMultiStatusView.showEmpty();
            }

            @Override
            public void onNext(List<Quanzi> response) {
                // Any entries fill the list and show content. A null or empty result shows the
                // empty view, which offers a retry.
                if (response != null && response.size() > 0) {
                    adapter.setNewData(response);
                    mMultiStatusView.showContent();
                } else {
                    Logs.i("获取话题列表onNext:" + (response == null ? 0 : response.size()));
                    mMultiStatusView.showEmpty();
                }

            }
        });
    }

    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewStatus = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + viewStatus);
            // Retry acts only in STATUS_EMPTY or STATUS_NO_NETWORK. It shows loading again and
            // refetches the list, or shows no-network when still offline.
            if (viewStatus == MultipleStatusView.STATUS_EMPTY || viewStatus == MultipleStatusView.STATUS_NO_NETWORK) {
                if (TvboxUtil.checkNet(getContext())) {
                    mMultiStatusView.showLoading();
                    startGetQuanziList();
                } else {
                    Logs.i("重试逻辑：" + viewStatus);
                    mMultiStatusView.showNoNetwork();
                }

            }
        }
    };

}
