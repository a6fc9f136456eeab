/*
 * Hosts the bottom navigation bar and swaps tab fragments inside the R.id.framelayout container.
 * initViews builds one of two tab sets, chosen by the "debug" intent extra. Each set follows the
 * same order: add the bar items, build a fragment list in the same order, add fragment 0, then
 * attach a listener that adds or shows the chosen fragment and hides the one left behind. A
 * receiver for the "edit_state_change" broadcast hides or restores the bar. The back key needs two
 * presses within 2 seconds to end the process.
 */
package com.draradex.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.draradex.android.R;
import com.draradex.android.ui.base.BaseActivity;
import com.draradex.android.ui.fragment.DownloadFragmentMain;
import com.draradex.android.ui.fragment.HomeFragment;
import com.draradex.android.ui.fragment.LiveFragment;
import com.draradex.android.ui.fragment.MoviesLibFragment;
import com.draradex.android.ui.fragment.PlayRecordFragment;
import com.draradex.android.ui.fragment.QuanziFragment;
import com.draradex.android.ui.fragment.QuanziListFragment;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * Tab that either bar highlights when it is initialised.
     */
    private static final int DEFAULT_PAGE = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast, since the current clock is far more than 2000 ms past
     * zero.
     */
    private long firstTime = 0;
    /**
     * One fragment per tab, in bar order; both listeners index it by tab position, so a bar item
     * added without a matching fragment is skipped by the size check in onTabSelected.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Kept so onDestroy can unregister this same instance.
     */
    private ActivityReceiver receiver;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // An extra of 1 gives the four-tab set from initBottomNavigationView; a missing extra
        // reads as 0 and gives the three-tab set. The receiver is registered after the bar is set
        // up, since it hides and shows mBottomNavBar.
        if (getIntent().getIntExtra("debug", 0) == 1) {
            initBottomNavigationView();
        } else {
            initBottomNavigationViewDebug();
        }
        initBroadcast();
    }

    /**
     * Filters for the single "edit_state_change" action; registration goes through
     * TvboxUtil.registerAppReceiver.
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edit_state_change");
        receiver = new ActivityReceiver();
        TvboxUtil.registerAppReceiver(this, receiver, intentFilter);
    }

    /**
     * Inner, non-static class so onReceive can reach the activity's mBottomNavBar.
     */
    class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("edit_state_change")) {
                // true hides the bar; false or a missing extra shows it.
                boolean gone = intent.getBooleanExtra("edit", false);

                if (gone) {
                    mBottomNavBar.hide();
                    // hide() runs first, and 300 ms later the view is set GONE so it stops taking
                    // layout space.
                    mBottomNavBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomNavBar.setVisibility(View.GONE);
                        }
                    }, 300);
                } else {
                    // Made visible again before unHide so the bar is back in the layout when it is
                    // restored.
                    mBottomNavBar.setVisibility(View.VISIBLE);
                    mBottomNavBar.unHide();
                }
            }
        }
    }

    /**
     * Three-tab set used when the "debug" extra is not 1; its items match initFragmentsDebug in
     * order.
     */
    private void initBottomNavigationViewDebug() {
        mBottomNavBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavBar.setInActiveColor(R.color.black);
        mBottomNavBar.addItem(new BottomNavigationItem(R.mipmap.ic_home_on, getResources().getString(R.string.home_home)).setInactiveIconResource(R.mipmap.ic_home_off))
                .addItem(new BottomNavigationItem(R.mipmap.ic_quan_korea_on, getResources().getString(R.string.home_korea_quan)).setInactiveIconResource(R.mipmap.ic_quan_korea_off))
                .addItem(new BottomNavigationItem(R.mipmap.ic_korea_on, getResources().getString(R.string.home_korea)).setInactiveIconResource(R.mipmap.ic_korea_off))
                .setFirstSelectedPosition(DEFAULT_PAGE)
                .initialise();

        // Built before setDefaultFragment, which reads index 0 of this list.
        fragments = initFragmentsDebug();
        setDefaultFragment();
        mBottomNavBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (fragments != null) {
                    // Positions past the end of the list are ignored rather than throwing.
                    if (position < fragments.size()) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment fragment = fragments.get(position);
                        // Each fragment is added to the container once, on its first selection,
                        // and afterwards is only shown or hidden, so it keeps its view and state
                        // across tab switches.
                        if (fragment.isAdded()) {
                            ft.show(fragment);
                        } else {
                            ft.add(R.id.framelayout, fragment);
                        }
                        // Unlike commit(), commitAllowingStateLoss does not throw when the
                        // activity's state is already saved; the change may then be lost if the
                        // activity is recreated.
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The tab being left has its fragment hidden in a separate transaction, so
                // together with onTabSelected only the chosen fragment stays visible.
                Fragment fragment = fragments.get(position);
                ft.hide(fragment);

                ft.commitAllowingStateLoss();
            }

            // Reselecting the current tab changes nothing.
            @Override
            public void onTabReselected(int position) {

            }
        });


    }

    /**
     * Four-tab set used when the "debug" extra is 1; its item order matches initFragments: movie
     * library, play record, live, downloading.
     */
    private void initBottomNavigationView() {
        mBottomNavBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavBar.setInActiveColor(R.color.black);
        mBottomNavBar.addItem(new BottomNavigationItem(R.mipmap.ic_movies_lib_on, getResources().getString(R.string.home_movies_lib)).setInactiveIconResource(R.mipmap.ic_movies_lib))
                .addItem(new BottomNavigationItem(R.mipmap.ic_play_record_on, getResources().getString(R.string.home_play_record)).setInactiveIconResource(R.mipmap.ic_play_record))
                .addItem(new BottomNavigationItem(R.mipmap.ic_live_on, getResources().getString(R.string.home_live)).setInactiveIconResource(R.mipmap.ic_live))
                .addItem(new BottomNavigationItem(R.mipmap.ic_downlading_on, getResources().getString(R.string.home_downloading)).setInactiveIconResource(R.mipmap.ic_downloading))
                .setFirstSelectedPosition(DEFAULT_PAGE)
                .initialise();

        fragments = initFragments();
        setDefaultFragment();
        mBottomNavBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (fragments != null) {
                    if (position < fragments.size()) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment fragment = fragments.get(position);
                        if (fragment.isAdded()) {
                            ft.show(fragment);
                            Logs.i("已经添加，show");
                        } else {
                            ft.add(R.id.framelayout, fragment);
                            Logs.i("未添加，add");
                        }
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);
                ft.hide(fragment);

                ft.commitAllowingStateLoss();
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

    }

    /**
     * 设置默认的
     */
    private void setDefaultFragment() {
        // The listener is attached after initialise(), so the first tab's fragment is added here
        // instead. Index 0 must match DEFAULT_PAGE. Tab fragments restored with a recreated
        // activity are removed first, as the new list replaces them.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only fragments placed in R.id.framelayout are removed; any others the manager holds are
        // left in place, and the new first fragment is added in the same transaction.
        for (Fragment restored : fm.getFragments()) {
            if (restored.getId() == R.id.framelayout) {
                transaction.remove(restored);
            }
        }
        transaction.add(R.id.framelayout, fragments.get(0));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Order must match the three items of initBottomNavigationViewDebug; each fragment gets an
     * empty Bundle.
     */
    private ArrayList<Fragment> initFragmentsDebug() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance(new Bundle()));
        fragments.add(QuanziFragment.newInstance(new Bundle()));
        fragments.add(QuanziListFragment.newInstance(new Bundle()));
        return fragments;
    }

    /**
     * Order must match the four items of initBottomNavigationView.
     */
    private ArrayList<Fragment> initFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(MoviesLibFragment.newInstance(new Bundle()));
        fragments.add(PlayRecordFragment.newInstance(new Bundle()));
        fragments.add(LiveFragment.newInstance(new Bundle()));
        // DownloadFragmentMain is the only fragment given arguments, with "from" set to FROM_MAIN_TAB.
        Bundle bundle = new Bundle();
        bundle.putInt("from", DownloadFragmentMain.FROM_MAIN_TAB);
        fragments.add(DownloadFragmentMain.newInstance(bundle));
        return fragments;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Example: with firstTime at 0, a press at 10000 ms gives a gap of 10000 > 2000,
                // so the toast shows and firstTime becomes 10000. A press at 11500 then gives 1500
                // and exits, while one at 13000 gives 3000 and shows the toast again.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
                    ToastUtil.showShort(this, R.string.exite_toast);
                    firstTime = secondTime;
                    // Returning true consumes the key, so super.onKeyUp never sees this back
                    // press.
                    return true;                                                         //不会退出程序
                } else {                                                                     //两次按键小于2秒时，退出应用
                    // Ends the whole process at once rather than finishing the activity.
                    System.exit(0);
                }
            }
            break;
        }


        // Every other key gets the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so destruction still completes if the
        // receiver is no longer registered.
        try {
            if (receiver != null) {
                this.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }
}
