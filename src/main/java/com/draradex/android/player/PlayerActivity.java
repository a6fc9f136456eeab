/*
 * Full-screen landscape player screen. It reads its playlist from the launching Intent, drops
 * empty entries and hands the list to the PlayerController, which is wired into the PlayerView. A
 * connectivity receiver is registered on the application context in onCreate and unregistered in
 * onDestroy. Playback pauses and resumes with the activity unless the controller is showing its
 * error view or its web-jump view.
 */
package com.draradex.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.Definition;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Starts from the "local" extra, default false. initData also forces local mode on when the
     * URL has no "http".
     */
    private boolean local;
    /**
     * The receiver is registered on the application context, not on this activity, so it lives
     * until unRegistReceiver removes it.
     */
    private WifiStateReceiver receiver;// 网络监听
    private PlayerView mPlayerView;
    private PlayerController mPlayerController;
    private ArrayList<MovieSubset> sublist;
    private String videoId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        registReceiver();
        initViews();
    }

    private void initViews() {
        // initView must run first, because initData calls methods on mPlayerView and
        // mPlayerController, which are null until findViewById assigns them.
        initView();
        initData();
        Logs.i("onCreate");
    }

    private void initView() {
        mPlayerView = (PlayerView) findViewById(R.id.player_view);
        mPlayerController = (PlayerController) findViewById(R.id.player_controller);
        mPlayerController.setActivity(this);
        mPlayerController.setClickListener(new PlayerController.ControllerClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        mPlayerView.setmPlayerController(mPlayerController);
    }

    private void initData() {
        videoId = getIntent().getStringExtra("movieId");
        local = getIntent().getBooleanExtra("local", false);
        String url = getIntent().getStringExtra("videoUrl");
        String videoTitle = getIntent().getStringExtra("videoName");
        int playIndex = getIntent().getIntExtra("playIndex", 0);
        Movie movie = (Movie) getIntent().getSerializableExtra("movie");
        if (movie != null) {
            // Assumes getSublist returns an ArrayList; the cast throws if it returns any other
            // List type.
            sublist = (ArrayList<MovieSubset>) movie.getSublist();
        }
        // With no movie, or a movie with no sublist, this builds a one-entry list from the url,
        // title and id extras. All three definitions point at the same URL, so the controller
        // always gets a non-null list.
        if (sublist == null) {
            Logs.i("sublist == null 构造单个TelevisionSublist");
            sublist=new ArrayList<>();
            MovieSubset movieSubset=new MovieSubset();
            movieSubset.setUrl_source(url);
            movieSubset.setTitle(videoTitle);
            movieSubset.set_id(videoId);
            Definition definition=new Definition();
            definition.setLow(url);
            definition.setHigh(url);
            definition.setSp(url);
            movieSubset.setPlaylist(definition);
            sublist.add(movieSubset);
        }
        mPlayerView.setLocal(local);
        Logs.i("local是否本地资源:" + local);
        Logs.i("videoId:" + videoId);
        Logs.i("url:" + url);
        Logs.i("去空前资源大小：" + sublist.size());
        // 移除空资源
        java.util.Iterator<MovieSubset> it = sublist.iterator();
        while (it.hasNext()) {
            MovieSubset subset = it.next();
            if (subset.getIsempty() == MovieSubset.SUBSET_ISEMPTY) {
                it.remove();
            }
        }
        Logs.i("去空后资源大小：" + sublist.size());
        // playIndex, movie (possibly null) and the raw url are passed exactly as read from the
        // Intent.
        mPlayerController.initdata(sublist, videoId, movie, url, playIndex);
        // A non-empty URL without "http" anywhere in it counts as a local file, whatever the extra
        // said. For example, "/sdcard/a.mp4" turns on local mode and the local controller.
        if (!TextUtils.isEmpty(url) && !url.contains("http")) {
            mPlayerView.setLocal(true);
            mPlayerController.showLocalController();
        }
    }

    /**
     * 注册网络监听
     */
    private void registReceiver() {
        receiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        TvboxApplication.getInstance().registerReceiver(receiver, intentFilter);
    }

    /**
     * 取消网络监听
     */
    public void unRegistReceiver() {
        // Only skips when registReceiver never ran.
        if (receiver != null) TvboxApplication.getInstance().unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the player view is null-checked; the controller is assumed to exist. Playback is
        // left alone while the error or web-jump view is up.
        if (null != mPlayerView && !mPlayerController.isErrorViewShow() &&
                !mPlayerController.isWebJumpViewShow()) mPlayerView.pause(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logs.i("onRestart");
        // Runs only when the activity comes back from the stopped state. It resumes unless one of
        // the same two views is showing, matching the onPause check.
        if (mPlayerController.isWebJumpViewShow() || mPlayerController.isErrorViewShow()) {
        } else mPlayerView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Exceptions are logged so that super.onDestroy still runs. If release throws,
        // unregistering is skipped.
        try {
            mPlayerController.release();
            unRegistReceiver();
        } catch (Exception e) {
            Logs.i("onDetroy: " + e.toString());
        }
        super.onDestroy();
    }

    /**
     * 网络状态
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logs.i("", "网络状态改变：");
                // 连接状态改变
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkInfo returns null for a network type the device doesn't support, so a
                // device without mobile data always takes the error branch.
                if (null != cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) && null != cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
                    // wifi网络
                    NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    // 手机网络
                    NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    // Wi-Fi down with mobile up shows the mobile-data toast. Wi-Fi up with mobile
                    // down is only logged. Both down shows the no-network toast. Both up matches
                    // no branch.
                    if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED ==
                            mobile) {
                        // 手机网络连接成功(wifi断开，手机网络连接)
                        Logs.i("", "手机网络连接成功！：");
                        ToastUtil.showShort(TvboxApplication.getInstance(), R.string.moblie_network_tips);
                    } else if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED == wifi && NetworkInfo.State
                            .CONNECTED != mobile) {
                        // 无线网络连接成功(wifi连接，手机流量断开)
                        Logs.i("", "无线网络连接成功！：");
                    } else if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State
                            .CONNECTED != mobile) {
                        // 手机没有任何网络.
                        Logs.i("", "手机没有任何网络..：");
                        ToastUtil.showShort(TvboxApplication.getInstance(), R.string.no_network_tips);
                    }
                } else {// 网络状态改变获取出错
                    Logs.i("", "网络状态改变获取出错：");
                }
            }
        }
    }
}
