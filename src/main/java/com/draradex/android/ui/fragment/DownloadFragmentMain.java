/*
 * Hosts two child pages of cached videos behind a tab bar and drives one edit mode shared by both.
 * finishCreateView runs the toolbar, the two child fragments, the pager adapter and the edit bar
 * in that order, because the adapter reads the fragment list built just before it. Commands go out
 * to the pages as app-wide broadcasts for select-all, delete and edit-mode changes. The pages call
 * back through the EditeStateChangeListener they receive at creation to update the select-all
 * label, the delete button and the edit button. The edit bar's visibility and mAllSelected hold
 * the shared edit state.
 */
package com.draradex.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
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

public class DownloadFragmentMain extends BaseLazyFragment implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.tv_edit)
    TextView mTvEdit;
    @BindView(R.id.view_edit)
    View mViewEdit;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    private TextView mTvSelecteAll;
    private RelativeLayout mRlDelete;
    private TextView mTvDelete;
    private FragmentStatePagerAdapter pageAdapter;
    /**
     * Mirrors the select-all label. It is true while the label offers to clear the selection, and
     * only selecteAllBtnState writes it.
     */
    private boolean mAllSelected = false;

    /**
     * These are the two values of the "from" argument. It decides whether the toolbar gets an up
     * arrow, and it travels with the select-all and delete broadcasts.
     */
    public static final int FROM_MAIN_TAB = 0;
    public static final int FROM_DOWNLOAD_MANAGE = 1;
    private int from;

    /**
     * Holds two pages after initFragments. Index 0 is the downloaded page and index 1 the
     * downloading page, matching tabTitles by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles = new String[]{"已缓存", "正在缓存"};

    public static DownloadFragmentMain newInstance(Bundle bundle) {
        DownloadFragmentMain fragment = new DownloadFragmentMain();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_download;
    }

    @Override
    public void finishCreateView(View view, Bundle state) {
        initData();
        initToolbar();
        initFragments();
        initAdapter();
        initEditView(mViewEdit);
    }

    private void initData() {
        // Bundle.getInt returns 0 for an absent key, so a bundle without "from" behaves as
        // FROM_MAIN_TAB.
        from = getArguments().getInt("from");
    }

    private void initToolbar() {
        mToolbar.setTitle("缓存");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The up arrow is shown only when opened from download management. From the main tab the
        // toolbar has no navigation icon.
        if (from == FROM_DOWNLOAD_MANAGE) {
            mToolbar.setNavigationIcon(R.mipmap.ic_navbar_up);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the host to DownloadActivity and finishes it if the fragment is still
                // attached.
                DownloadActivity ac = (DownloadActivity) getActivity();
                if (ac != null) {
                    ac.finish();
                }
            }
        });
    }

    private void initEditView(View view) {
        mTvSelecteAll = (TextView) view.findViewById(R.id.tv_select_all);
        mRlDelete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
        mTvEdit.setOnClickListener(this);
        mTvSelecteAll.setOnClickListener(this);
        mRlDelete.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("缓存页onHiddenChanged hidden：" + hidden);
        if (!hidden) {
            // Because getItemPosition returns POSITION_NONE, this re-adds both pages each time the
            // fragment is shown again. They come back hidden from the user, and the pager keeps the
            // same primary page, so the page in sight is given its visible hint back.
            pageAdapter.notifyDataSetChanged();
            fragments.get(mViewpager.getCurrentItem()).setUserVisibleHint(true);
        }
    }

    private void initFragments() {
        // listener is a field initialised when this fragment is constructed, so it is already set
        // when each page receives it here.
        MyDownloadedFragmentMain downloadedFragment = MyDownloadedFragmentMain.newInstance(null, listener);
        fragments.add(downloadedFragment);
        MyDownloadingFragmentMain downloadingFragment = MyDownloadingFragmentMain.newInstance(null, listener);
        fragments.add(downloadingFragment);
    }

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

            //动态数据更改需要重写重新计算位置
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logs.i("onScrollChange........" + position);
                // Switching tabs leaves edit mode, and edit(false) also broadcasts a select-all of
                // false before the other page is used.
                edit(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewpager.setAdapter(pageAdapter);
        // A limit equal to the page count (2) keeps both pages retained while either one is shown,
        // so swiping does not destroy the other.
        mViewpager.setOffscreenPageLimit(fragments.size());
        mTablayout.setupWithViewPager(mViewpager);
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvEdit) {
            // The edit bar's visibility is the edit-mode flag, so the edit button toggles it: a
            // tap while the bar is visible turns edit mode off.
            boolean curVisible = mViewEdit.getVisibility() == View.VISIBLE;
            edit(!curVisible);
        } else if (v == mTvSelecteAll) {
            // Every step here reads the old flag. With mAllSelected false, it broadcasts
            // selectAll=true, enables delete, and selecteAllBtnState(true) leaves the clear-all
            // label and sets the flag to true. The next tap runs the reverse.
            selectAll(!mAllSelected);
            mTvSelecteAll.setText(mAllSelected ? "全选" : "全不选");
            deleteBtnState(!mAllSelected);
            selecteAllBtnState(!mAllSelected);
        } else if (v == mRlDelete) {
            deleteItem();
            // After a delete request, the delete button is drawn disabled again.
            deleteBtnState(false);
        }
    }

    private void selectAll(boolean selectAll) {
        Intent intent = new Intent();
        intent.setAction("selected_state_chnaged");
        intent.putExtra("selectAll", selectAll);
        intent.putExtra("from", from);
        // Sent through the application context, so any receiver registered for the action gets it
        // whether or not this fragment is on screen.
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    private void deleteItem() {
        Intent intent = new Intent();
        intent.setAction("delete_selected_item");
        intent.putExtra("from", from);
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    private void editState(boolean visible) {
        Intent intent = new Intent();
        intent.setAction("edit_state_change");
        intent.putExtra("edit", visible);
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Single switch for edit mode, reached from the edit button, from tab changes and from the
     * pages' listener. Turning it off also disables delete, resets the select-all label and flag,
     * and broadcasts a select-all of false.
     */
    private void edit(boolean visible) {
        mViewEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvEdit.setText(visible ? " 取消" : "编辑");
        editState(visible);
        if (!visible) {
            deleteBtnState(false);
            selecteAllBtnState(false);
            selectAll(false);
        }

    }

    private void editInvisible(boolean invisible) {
        Logs.i("改变编辑按钮状态from：" + from);
        // GONE removes the edit button from the layout rather than only hiding it.
        mTvEdit.setVisibility(invisible ? View.GONE : View.VISIBLE);
    }

    private void deleteBtnState(boolean enable) {
        // Returns before touching any view while the fragment isn't visible, so calls arriving
        // through the listener while hidden change nothing.
        if (!isVisible()) {
            return;
        } else {
            if (enable) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_film_delete);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic minimum size first.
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

    private void selecteAllBtnState(boolean selected) {
        mTvSelecteAll.setText(selected ? "全不选" : "全选");
        mAllSelected = selected;
    }

    /**
     * Handed to both pages. Each callback forwards to the host method of the same name, and
     * setDownloadedVideoNum does nothing here.
     */
    private EditeStateChangeListener listener = new EditeStateChangeListener() {
        @Override
        public void selecteAllBtnState(boolean selected) {
            DownloadFragmentMain.this.selecteAllBtnState(selected);
        }

        @Override
        public void deleteBtnState(boolean selected) {
            DownloadFragmentMain.this.deleteBtnState(selected);
        }

        @Override
        public void editInvisible(boolean invisible) {
            DownloadFragmentMain.this.editInvisible(invisible);
        }

        @Override
        public void setDownloadedVideoNum() {

        }

        @Override
        public void edit(boolean visible) {
            DownloadFragmentMain.this.edit(visible);
        }
    };

}
