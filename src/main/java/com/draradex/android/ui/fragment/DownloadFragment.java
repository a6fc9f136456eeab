/*
 * Download management screen with two tabs, finished downloads and downloads in progress, shown as
 * child fragments in a ViewPager linked to a TabLayout, plus an edit bar with select-all and
 * delete. Commands go from here to the tabs as broadcasts sent through the application:
 * edit_state_change, selected_state_chnaged and delete_selected_item, with the last two also
 * carrying the from value. The tabs report back through the EditeStateChangeListener field, which
 * forwards to private methods that update the edit button, the select-all label and the delete
 * button. finishCreateView sets things up in a fixed order, because later steps read state that
 * earlier steps create.
 */
package com.draradex.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.interfaces.EditeStateChangeListener;
import com.draradex.android.ui.activity.DownloadActivity;
import com.draradex.android.ui.base.BaseLazyFragment;
import com.draradex.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * These are the values of the from argument. Only FROM_DOWNLOAD_MANAGE gets a toolbar up
     * arrow, and the value is sent along with the select-all and delete broadcasts.
     */
    public static final int FROM_MAIN_TAB = 0;
    public static final int FROM_DOWNLOAD_MANAGE = 1;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_edit)
    TextView mTvEdit;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.view_edit)
    View mViewEdit;

    private TextView mTvSelecteAll;
    private RelativeLayout mRlDelete;
    private TextView mTvDelete;
    /**
     * Records whether every item is selected. Only selecteAllBtnState sets it, and the select-all
     * click reads it to decide which way to toggle.
     */
    private boolean mAllSelected = false;
    private int from;//当前页面的来源1：缓存管理列表页 0：我的页面的缓存项
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles are looked up by page position, so their order must match the order in which
     * initFragments adds the two child fragments.
     */
    private String[] tabTitles = {"已缓存", "正在缓存"};


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance(Bundle bundle) {
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_download;
    }

    /**
     * initData must run first because initToolbar reads from. initFragments must fill the list
     * before initAdapter, which takes its page count and offscreen limit from the list's size.
     */
    @Override
    public void finishCreateView(View view, Bundle state) {
        //获取参数
        initData();
        //填充toolbar
        initToolbar();
        //初始化viewpager展示页面
        initFragments();
        //设置viewpager的adapter
        initAdapter();
        //引入编辑页面
        initEditView(mViewEdit);
    }

    private void initData() {
        from = getArguments().getInt("from");
    }

    /**
     * DESC:填充toolbar
     */
    private void initToolbar() {
        mToolbar.setTitle("缓存");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        if (from == FROM_DOWNLOAD_MANAGE) {
            mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // The navigation click closes the host activity, which this handler casts to
        // DownloadActivity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity ac = ((DownloadActivity) getActivity());
                if (ac != null) {
                    ac.finish();
                }
            }
        });
    }

    /**
     * DESC: 初始化编辑页面
     *
     * @param view
     */
    private void initEditView(View view) {
        // The edit bar's child views are found by hand inside mViewEdit, rather than bound by
        // annotation.
        mTvSelecteAll = view.findViewById(R.id.tv_select_all);
        mRlDelete = view.findViewById(R.id.rl_delete);
        mTvDelete = view.findViewById(R.id.tv_delete);
        mTvEdit.setOnClickListener(this);
        mTvSelecteAll.setOnClickListener(this);
        mRlDelete.setOnClickListener(this);

    }

    /**
     * DESC:重新显示时刷新ViewPager的页面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("缓存页onHiddenChanged hidden：" + hidden);
        if (!hidden) {
            // Because getItemPosition returns POSITION_NONE, this removes both pages and calls
            // getItem again. getItem returns the same two fragment instances from the list, so
            // each tab's view is recreated.
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * DESC: 初始化viewpager的Fragment
     */
    private void initFragments() {
        MyDownloadedFragment downloadedFragment = MyDownloadedFragment.newInstance(null,listener);
        fragments.add(downloadedFragment);
        MyDownloadingFragment downloadingFragment = MyDownloadingFragment.newInstance(null,listener);
        fragments.add(downloadingFragment);
    }

    /**
     * This listener is created by a field initializer, so it already exists when initFragments
     * passes it to both child fragments.
     */
    private EditeStateChangeListener listener = new EditeStateChangeListener() {
        @Override
        public void selecteAllBtnState(boolean selected) {
            DownloadFragment.this.selecteAllBtnState(selected);
        }

        @Override
        public void deleteBtnState(boolean able) {
            DownloadFragment.this.deleteBtnState(able);
        }

        @Override
        public void editInvisible(boolean invisible) {
            DownloadFragment.this.editInvisible(invisible);
        }

        @Override
        public void edit(boolean isEdite) {
            DownloadFragment.this.edit(isEdite);
        }

        @Override
        public void setDownloadedVideoNum() {

        }
    };
    private FragmentStatePagerAdapter pageAdapter;

    /**
     * DESC:设置PagerAdapter及设置TabLayout与ViewPager关联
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

            //返回POSITION_NONE，使notifyDataSetChanged()时重建页面
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        /**
         * 监听ViewPage 的滑动事件
         */
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logs.i("onScrollChange........" + position);
                //切换页面时，退出编辑状态
                edit(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewpager.setAdapter(pageAdapter);
        // With two fragments the limit is 2, so neither tab is destroyed when the user switches to
        // the other.
        mViewpager.setOffscreenPageLimit(fragments.size());
        // 将TabLayout与ViewPager绑定在一起，在ViewPager设置Adapter之后
        mTablayout.setupWithViewPager(mViewpager);
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvEdit) {
            //编辑
            edit(mViewEdit.getVisibility() != View.VISIBLE);
        } else if (v == mTvSelecteAll) {
            // With nothing selected, a tap broadcasts select-all, enables delete, sets
            // mAllSelected to true and shows the label 全不选; a second tap reverses all of these.
            // The label set on the next line is replaced by the one selecteAllBtnState sets.
            selectAll(!mAllSelected);
            mTvSelecteAll.setText(mAllSelected ? "全选" : "全不选");
            deleteBtnState(!mAllSelected);
            selecteAllBtnState(!mAllSelected);
        } else if (v == mRlDelete) {
            // After the delete broadcast nothing is selected, so the delete button goes back to
            // its disabled look.
            deleteItem();
            deleteBtnState(false);
        }
    }

    /**
     * desc：全选
     */
    private void selectAll(boolean isSelect) {
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("selected_state_chnaged");//设置Intent action属性
        intent.putExtra("selectAll", isSelect);//添加要传递的数据
        intent.putExtra("from", from);
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * desc：删除条目
     */
    private void deleteItem() {
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("delete_selected_item");//设置Intent action属性
        intent.putExtra("from", from);
        TvboxApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * desc:更改编辑状态
     */
    private void editState(boolean isEdit) {
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("edit_state_change");//设置Intent action属性
        intent.putExtra("edit", isEdit);//添加要传递的数据
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Leaving edit mode also disables delete, resets the select-all label and broadcasts a
     * deselect-all, so no selection carries into the next edit session. onPageSelected relies on
     * this when the user switches tabs.
     */
    private void edit(boolean isEdit) {
        mViewEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mTvEdit.setText(isEdit ? " 取消" : "编辑");
        editState(isEdit);
        if (!isEdit) {
            deleteBtnState(false);
            selecteAllBtnState(false);
            selectAll(false);
        }
    }

    private void editInvisible(boolean noDownloaded) {
        Logs.i("改变编辑按钮状态from：" + from);
        // Hides the edit button when a tab reports that it has nothing to edit.
        mTvEdit.setVisibility(noDownloaded ? View.GONE : View.VISIBLE);
    }

    private void deleteBtnState(boolean able) {
        // Calls made while this fragment is not visible are ignored, and the delete button keeps
        // its previous look.
        if (isVisible()) {
            if (able) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_film_delete);
                // setCompoundDrawables draws each drawable within its own bounds, so the bounds
                // are first set to the drawable's minimum size. Without them the icon would not
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvDelete.setCompoundDrawables(drawable, null, null, null);
                mTvDelete.setTextColor(getResources().getColor(R.color.tvbox_red));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_film_non_delete);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvDelete.setCompoundDrawables(drawable, null, null, null);
                mTvDelete.setTextColor(getResources().getColor(R.color.tvbox_hint_text_color_ccc));
            }
        }
    }

    private void selecteAllBtnState(boolean isAllSelected) {
        // The label names what the next tap will do: 全不选 while everything is selected, 全选
        // otherwise.
        mTvSelecteAll.setText(isAllSelected ? "全不选" : "全选");
        mAllSelected = isAllSelected;
    }
}
