/*
 * Hosts five tabbed pages for the film library: a recommendation page, three category pages built
 * from the same subpage class, and a schedule page. Setup runs in a fixed order, toolbar, then
 * pages, then adapter, because the adapter's count and titles read the fragments list and
 * tabTitles by index. Only the first page receives tabSelectedListener; its callbacks broadcast
 * the chosen type and area, then move the pager to the matching tab. The search button opens the
 * search screen.
 */
package com.draradex.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.ui.activity.SearchMovieActivity;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class MoviesLibFragment extends BaseLazyFragment {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.iv_search)
    ImageButton mIvSearch;

    private FragmentPagerAdapter pageAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Parallel to tabTitles: each page gets type[i] in its arguments, and the listener maps a type
     * back to tab positions through this array.
     */
    private int[] type = {0, Movie.MOVIE_TYPE_TV, Movie.MOVIE_TYPE_VARIETY, Movie.MOVIE_TYPE_MOVIE, 0};
    private String[] tabTitles = {"推荐", "电视剧", "综艺", "电影", "时间表"};

    public static MoviesLibFragment newInstance(Bundle bundle) {
        MoviesLibFragment fragment = new MoviesLibFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_movies_lib;
    }

    @Override
    public void finishCreateView(View view, Bundle savedInstanceState) {
        initToolbar();
        initFragments();
        initAdapter();
    }

    /**
     * 初始化 toolbar
     */
    private void initToolbar() {
        mToolbar.setTitle("影视");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
    }

    /**
     * 在初始化Adapter之前调用
     */
    private void initFragments() {
        // Five passes, one per entry of type and tabTitles; the switch picks the page class by
        // position.
        for (int i = 0; i < 5; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type[i]);

            switch (i) {
                case 0:
                    // Only this page is given the listener, so only it can report a type choice
                    // back to this fragment.
                    MoviesLibMainFragment fragmentMain = MoviesLibMainFragment.newInstance(bundle, tabSelectedListener);
                    fragments.add(fragmentMain);
                    break;
                case 1:
                case 2:
                case 3:
                    MoviesLibSubpageFragment fragmentSubpage = MoviesLibSubpageFragment.newInstance(bundle);
                    fragments.add(fragmentSubpage);
                    break;
                case 4:
                    MoviesScheduleFragment fragmentSchedule = MoviesScheduleFragment.newInstance(bundle);
                    fragments.add(fragmentSchedule);
                    break;
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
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
                return tabTitles[position];
            }
        };

        mViewpager.setAdapter(pageAdapter);
        // With the limit equal to the page count, all five pages stay created while the user
        // swipes.
        mViewpager.setOffscreenPageLimit(fragments.size());
        mTablayout.setupWithViewPager(mViewpager);
        // Fixed mode spreads the five tabs across the bar instead of letting them scroll.
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("影视库页onHiddenChanged hidden：" + hidden);
    }

    @OnClick(R.id.iv_search)
    public void search() {
        JumpUtils.jumpNonData(getContext(), SearchMovieActivity.class);
    }

    /**
     * Moves the pager and marks the tab together so both stay in step; pos must be a tab index
     * from 0 to 4.
     */
    public void setTabSelected(int pos) {
        mViewpager.setCurrentItem(pos);
        mTablayout.getTabAt(pos).select();
    }

    /**
     * 选中类型 监听
     */
    private TabSelectedListener tabSelectedListener = new TabSelectedListener() {
        @Override
        public void onTabSelected(int type, String area) {
            Intent intent = new Intent();
            // The type travels as a string extra alongside area, under an action string that
            // receivers must register for.
            intent.setAction("movie_types_changed");
            Bundle bundleExtara = new Bundle();
            bundleExtara.putString("type", "" + type);
            bundleExtara.putString("area", area);
            intent.putExtras(bundleExtara);
            getContext().sendBroadcast(intent);     //发送广播

            // Every index whose type matches is selected in turn, and the last match wins; the 0
            // stored at positions 0 and 4 matches both, so a type of 0 ends on position 4.
            for (int i = 0; i < MoviesLibFragment.this.type.length; i++) {
                if (MoviesLibFragment.this.type[i] == type) {
                    setTabSelected(i);
                }
            }
        }
    };

    /**
     * Tab 选中监听
     */
    public interface TabSelectedListener {
        void onTabSelected(int type, String area);
    }

}
