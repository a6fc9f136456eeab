package com.draradex.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draradex.android.bean.Movie;
import com.draradex.android.downloader.DownloadVideoService;
import com.draradex.android.downloader.HttpDownloadManager;
import com.draradex.android.manager.ACache;
import com.draradex.android.utils.TvboxUtil;
import com.draradex.android.retrofit.RetrofitUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test runs the app under Robolectric against its own stand-in content
 * server, to which RetrofitUtil's setting points the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ContentServer server;

    /** The phone's shared storage: mounted, with 2 GB of its 4 GB free. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(0, 1);
        server.start();
        System.setProperty(RetrofitUtil.SERVER_PROPERTY, server.baseUrl());
    }

    private int port;

    /** Takes the server down: requests to it fail until serverUp. */
    public void serverDown() {
        port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        server.stop();
    }

    /** A new server on the port of the one taken down. */
    public void serverUp() throws Exception {
        server = new ContentServer(port, 1);
        server.start();
    }

    /**
     * Scrolls list to its end offline, then asks again with the server down: each time the footer
     * fails, and a tap on it asks for the page again, which loads once the server is back, making
     * size items.
     */
    public void loadMoreFailsAndRetries(final RecyclerView list, final int size) throws Exception {
        final String failed = "加载失败，点击重试";
        final List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        offline();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await("the footer to fail offline", () -> find(list, failed) != null);
        wifi();
        serverDown();
        tap(find(list, failed));
        await("the footer to fail", () -> "加载失败".equals(toast()) && find(list, failed) != null);
        serverUp();
        tap(find(list, failed));
        await("the page", () -> data.size() == size);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(RetrofitUtil.SERVER_PROPERTY);
    }

    /** The app's process ends with each test: its singletons go (Robolectric keeps the classes loaded). */
    @After
    public void endProcess() throws Exception {
        HttpDownloadManager.getInstance().stopDown();
        for (Class<?> type : new Class<?>[]{DownloadVideoService.class, HttpDownloadManager.class, ACache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field throttle = TvboxUtil.class.getDeclaredField("lastClickTimes");
        throttle.setAccessible(true);
        ((Map<?, ?>) throttle.get(null)).clear();
    }

    /** The movie as the server gives it, as the detail screen hands it on. */
    public Movie movie(String id) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/television_v2/" + id + ".json").openStream(), "UTF-8")) {
            return new Gson().fromJson(in, Movie.class);
        }
    }

    /** Lets time pass on the main looper (the app's timers and the player's clock). */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Puts the phone on Wi-Fi (the player then starts without asking about mobile data). */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Takes the phone off every network. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clicks the dialog button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, as the app's own threads post to it, until condition holds (10 s at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // A frame's worth of time lets the views lay out and posted work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A finger's tap on view, delivered through its window as a touch. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under root whose text is text. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
