package com.draradex.android;

import android.app.Activity;
import android.content.Intent;

import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import contentserver.ContentServer;

/**
 * The start command: starts the stand-in content server (download flag from the first argument,
 * 1 by default; "none" starts no server), points the app at it, launches the launcher activity
 * under the manifest's application in Robolectric, and prints the activity it reached and the tab
 * labels shown.
 */
public class LaunchApp extends AppTest {
    /** Robolectric loads the test class afresh, so the flag travels as a system property. */
    private static final String FLAG = "launch.download";

    public static void main(String[] args) {
        System.setProperty(FLAG, args.length > 0 ? args[0] : "1");
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Override
    public void startServer() throws Exception {
        super.startServer();
        String flag = System.getProperty(FLAG, "1");
        if (flag.equals("none")) {
            server.stop();
        } else {
            server.setDownload(Integer.parseInt(flag));
        }
    }

    @Test
    public void launch() throws Exception {
        Activity splash = launch(SplashActivity.class, null).get();
        System.out.println("Launched: " + splash.getClass().getName() + " (server: " + System.getProperty(RetrofitUtil.SERVER_PROPERTY)
                + ", download flag " + System.getProperty(FLAG) + ")");
        final Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = nextStartedActivity()) != null);
        MainActivity main = launch(MainActivity.class, next[0]).get();
        System.out.println("Reached: " + main.getClass().getName());
        System.out.println("Tabs: " + texts(main.findViewById(R.id.bottom_navigation_bar)));
    }
}
