/*
 * Fetches the movie schedule through the API service and shows it as one tab and page per day.
 * onVisible starts the request unless an earlier load succeeded. The reply's list is taken out of
 * its HttpData wrapper, each day becomes a MoviesScheduleListFragment carrying that day's movies,
 * and the day strings become the tab titles. The status view moves from loading to content, empty
 * or no-network, and its retry button reruns the request only from the empty or no-network states.
 * The fragments list is shared between page building and the pager adapter, which reads it on each
 * call.
 */
package com.draradex.android.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.draradex.android.R;
import com.draradex.android.bean.HttpData;
import com.draradex.android.bean.MoviesSchedule;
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

/**
 * 描述：电影时间表fragment
 */

public class MoviesScheduleFragment extends BaseLazyFragment {

	@BindView(R.id.tablayout)
	TabLayout mTablayout;
	@BindView(R.id.viewpager)
	ViewPager mViewpager;
	@BindView(R.id.multi_state_view)
	MultipleStatusView mMultiStatusView;

	private FragmentPagerAdapter         pageAdapter;
	/**
	 * Holds one page per day in reply order. The adapter's count and items come straight from it,
	 * so it is filled before the adapter is set.
	 */
	private List<Fragment>               fragments = new ArrayList<>();

	public static MoviesScheduleFragment newInstance(Bundle bundle) {
		MoviesScheduleFragment fragment = new MoviesScheduleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_movies_schedule;
	}

	@Override
	public void finishCreateView(View view, Bundle state) {
		// Loading shows until a reply or network check replaces it. The retry listener is wired
		// here so the empty and no-network states can start a new request.
		mMultiStatusView.showLoading();
		mMultiStatusView.setOnRetryClickListener(onRetryClickListener);
	}


	/**
	 * 重试按钮的处理逻辑
	 */
	private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int state = mMultiStatusView.getViewStatus();
			Logs.i("重试逻辑：" + state);
			// A click in any other state, such as loading or content, is ignored, so retry cannot
			// start a second request while one is shown as loading.
			if (state == MultipleStatusView.STATUS_EMPTY || state == MultipleStatusView.STATUS_NO_NETWORK) {
				if (TvboxUtil.checkNet(getContext())) {
					mMultiStatusView.showLoading();
					startGetMoviesSchedule();
				} else {
					Logs.i("重试逻辑：" + state);
					mMultiStatusView.showNoNetwork();
				}
			}
		}
	};


	@Override
	protected void onVisible() {
		//防止重复获取数据
		if (!isPrepared) {
			// isPrepared is set true only after a non-empty reply. Becoming visible after a
			// failure or an empty reply therefore tries again, while a loaded schedule is not
			// fetched twice.
			if (!TvboxUtil.checkNet(getContext())) {
				mMultiStatusView.showNoNetwork();
			} else {
				startGetMoviesSchedule();
			}
		}
	}

	@Override
	protected void onInvisible() {

	}

	private void initFragments(List<MoviesSchedule> moviesSchedule) {
		// Cleared so a second reply replaces the pages instead of appending to them.
		fragments.clear();
		for (int i = 0; i < moviesSchedule.size(); i++) {
			Bundle bundle = new Bundle();
			// Each day's movies reach its page under the key "movies", which the list fragment
			// reads back. The cast to ArrayList lets the list go into the Bundle as Serializable.
			bundle.putSerializable("movies", (ArrayList) moviesSchedule.get(i).getList());
			MoviesScheduleListFragment fragmentList = MoviesScheduleListFragment.newInstance(bundle);
			fragments.add(fragmentList);
		}

	}

	private void initAdapter(final String[] tabTitles) {
		// The child fragment manager is used because the pages are nested inside this fragment.
		pageAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
				// Titles share positions with fragments, so tabTitles needs one entry per page, as
				// startGetMoviesSchedule builds it.
				return tabTitles[position];
			}
		};
		mViewpager.setAdapter(pageAdapter);
		mViewpager.setOffscreenPageLimit(fragments.size());
		// setupWithViewPager builds one tab per page from getPageTitle, so it has to come after
		// setAdapter.
		mTablayout.setupWithViewPager(mViewpager);
		mTablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
	}


	private void startGetMoviesSchedule() {
		Observable observable = RetrofitUtil.getRetrofit().create(ApiService.class).getMoviesSchedule()
									.map(new Func1<HttpData<List<MoviesSchedule>>, List<MoviesSchedule>>() {
										@Override
										public List<MoviesSchedule> call(HttpData httpData) {
											// Unwraps the HttpData envelope, leaving only the list
											// of days for onNext.
											return (List<MoviesSchedule>) httpData.getList();
										}
									});

		HttpRequest.setSubscribe(observable, new Observer<List<MoviesSchedule>>() {
			@Override
			public void onCompleted() {
				Logs.i("获取时间表onCompleted()");
			}

			@Override
			public void onError(Throwable e) {
				Logs.i("获取时间表onError()"+e.toString());
				// Any request failure shows the empty state, from which retry can fetch again.
				mMultiStatusView.showEmpty();
			}

			@Override
			public void onNext(List<MoviesSchedule> response) {
				if (response != null && response.size() > 0) {
					Logs.i("获取时间表onNext()"+response.size());
					// For a reply of 7 days, tabTitles gets 7 date strings, with index i naming
					// day i and matching page i.
					String[] tabTitles = new String[response.size()];
					for (int i = 0; i < response.size(); i++) {
						tabTitles[i] = response.get(i).getDate();
					}
					// The pages are built first, so the adapter keeps all of them alive. It is
					// refreshed with notifyDataSetChanged as it reads fragments live.
					initFragments(response);
					initAdapter(tabTitles);
					pageAdapter.notifyDataSetChanged();
					setTabSelected(tabTitles);
					mMultiStatusView.showContent();
					// Marks the load as done so later onVisible calls skip the fetch.
					isPrepared = true;
				} else {
					mMultiStatusView.showEmpty();
				}
			}
		});
	}


	/**
	 * 具体的哪个tab被选中由当前星期几决定
	 */
	public void setTabSelected(String[] tabTitles) {
		for (int i = 0; i < tabTitles.length; i++) {
			// Selects the first tab whose date text contains the current weekday string from
			// StringUtil. If none matches, no tab is selected here and the pager keeps its current
			// page.
			if (tabTitles[i].contains(StringUtil.getCurrentWeek())) {
				mViewpager.setCurrentItem(i);
				mTablayout.getTabAt(i).select();
				break;
			}
		}
	}

}
