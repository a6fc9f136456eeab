/*
 * Shows a weekly live schedule as seven swipeable tabs, Sunday through Saturday. After the view is
 * created, a network check decides between a no-network state and a request for the schedule. Each
 * non-empty response is split by its day field into seven LiveListFragment pages, which replace
 * the adapter's pages through notifyDataSetChanged. The status view is the shared state: the retry
 * listener acts only in its empty or no-network states, and onError changes it only while it still
 * shows loading. Becoming visible again refetches the schedule without first showing the loading
 * state.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.LiveSchedule;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.StringUtil;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.widget.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class LiveFragment extends BaseLazyFragment {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    @BindView(R.id.multi_state_view)
    MultipleStatusView mMultiStatusView;
    /**
     * Starts true so that only the first successful load jumps to today's tab; setTabSelected
     * clears it, so later reloads keep whichever tab the user picked.
     */
    private boolean needSelectTab = true;
    private FragmentStatePagerAdapter pageAdapter;
    /**
     * Index i is both the tab position and the day value "i" that dataSegmentation matches, so
     * index 0, Sunday, collects entries whose day is "0".
     */
    private String[] tabTitles = {"日", "一", "二", "三", "四", "五", "六"};
    private List<Fragment> fragments = new ArrayList<>();

    public static LiveFragment newInstance(Bundle bundle) {
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_live;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        initToolbar();
        initAdapter();

        // Loading is set before any request, so onError can tell a first load from a later refresh
        // by this state.
        mMultiStatusView.showLoading();
        if (!TvboxUtil.checkNet(getContext())) {
            mMultiStatusView.showNoNetwork();
        } else {
            startGetLiveSchedule();
        }
    }

    /**
     * 初始化 toolbar
     */
    private void initToolbar() {
        mToolbar.setTitle("直播");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
    }

    /**
     * 初始化子页面
     */
    private void initFragments(List<LiveSchedule> response) {
        // Old pages are dropped so each response rebuilds exactly seven pages instead of appending
        // to the previous set.
        if (fragments.size() > 0) {
            fragments.clear();
        }
        for (int i = 0; i < 7; i++) {
            Bundle bundle = new Bundle();
            // The cast holds because dataSegmentation builds an ArrayList; the bundle stores it as
            // Serializable, and the page reads it back under the same "liveList" key.
            ArrayList<LiveSchedule> liveList = (ArrayList<LiveSchedule>) dataSegmentation(response, "" + i);
            bundle.putSerializable("liveList", liveList);
            LiveListFragment fragmentSubpage = LiveListFragment.newInstance(bundle);
            fragments.add(fragmentSubpage);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        pageAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes the pager discard its current pages on
                // notifyDataSetChanged and call getItem again, so freshly built fragments replace
                // the old ones.
                return POSITION_NONE;//只在notifyDataSetChanged时调用
            }
        };

        mViewpager.setAdapter(pageAdapter);
        mViewpager.setOffscreenPageLimit(fragments.size());
        // setupWithViewPager builds the tabs from getPageTitle, so each tab's label comes from
        // tabTitles by page position.
        mTablayout.setupWithViewPager(mViewpager);
        mTablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("直播页onHiddenChanged hidden：" + hidden);

        // Unlike the first load, this refresh does not switch the status view to loading, so a
        // failed refresh leaves the current content in place.
        if (!hidden && TvboxUtil.checkNet(getContext())) {  //开始直播时间表数据
            startGetLiveSchedule();
        }
    }

    /**
     * 开始获取直播时间表数据
     */
    private void startGetLiveSchedule() {
        // The map step unwraps the list from the HttpData envelope, so the observer receives the
        // bare schedule list.
        rx.Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class)
                .getLiveSchedule()
                .map(new Func1<HttpData<List<LiveSchedule>>, List<LiveSchedule>>() {
                    @Override
                    public List<LiveSchedule> call(HttpData httpdata) {
                        return (List<LiveSchedule>) httpdata.getList();
                    }
                });

        HttpRequest.getInstance().setSubscribe(observable, new Observer<List<LiveSchedule>>() {
            @Override
            public void onCompleted() {
                Logs.i("获取直播时间表onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                Logs.i("获取直播时间表onError()" + e.toString());
                // A failed first load shows the empty view, which accepts retry.
                if (mMultiStatusView.getViewStatus() == MultipleStatusView.STATUS_LOADING) {
                    mMultiStatusView.showEmpty();
                }
            }

            @Override
            public void onNext(List<LiveSchedule> response) {
                // A null or empty list counts as no schedule: the pages stay as they were and the
                // empty view is shown, which the retry listener accepts.
                if (response != null && response.size() > 0) {
                    Logs.i("获取直播时间表onNext()" + response.size());
                    // Pages are rebuilt before notifyDataSetChanged so the adapter reads the new
                    // fragments list when it queries getCount and getItem again.
                    initFragments(response);
                    pageAdapter.notifyDataSetChanged();     //更新数据
                    if (needSelectTab) {
                        setTabSelected();
                    }

                    mMultiStatusView.showContent();         //成功
                } else {
                    mMultiStatusView.showEmpty();
                }
            }
        });
    }

    /**
     * 根据 day 分割数据
     */
    private List<LiveSchedule> dataSegmentation(List<LiveSchedule> response, String day) {
        // Scans the whole response once per day and keeps entries whose day string equals the
        // given one, ignoring case. A day with no entries yields an empty list, not null.
        List<LiveSchedule> liveList = new ArrayList<>();
        for (int i = 0; i < response.size(); i++) {
            if (response.get(i).getDay().equalsIgnoreCase(day)) {
                liveList.add(response.get(i));
            }
        }
        Logs.i("分割时间表周 " + day + " 数据大小：" + liveList.size());
        return liveList;
    }

    /**
     * 重试点击监听
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = mMultiStatusView.getViewStatus();
            Logs.i("重试逻辑：" + state);
            // Retry acts only in the empty or no-network states, so taps while loading or while
            // content is shown do nothing; without network the view stays on no-network.
            if (state == MultipleStatusView.STATUS_EMPTY || state == MultipleStatusView.STATUS_NO_NETWORK) { // 重试
                if (TvboxUtil.checkNet(getContext())) {
                    mMultiStatusView.showLoading();
                    startGetLiveSchedule();
                } else {
                    Logs.i("重试逻辑：" + state);
                    mMultiStatusView.showNoNetwork();
                }
            }
        }
    };

    /**
     * tablayout 选中
     */
    public void setTabSelected() {
        // Cleared before the search, so even when no title matches the current week value, the
        // jump is not tried again.
        needSelectTab = false;
        for (int i = 0; i < tabTitles.length; i++) {
            // Selects the first tab whose title equals StringUtil.getCurrentWeek(); if none
            // matches, the pager stays on its current page.
            if (StringUtil.getCurrentWeek().equals(tabTitles[i])) {
                mViewpager.setCurrentItem(i);
                mTablayout.getTabAt(i).select();
                break;
            }
        }
    }

}
