/*
 * Follows the app's start from the splash screen. Each test launches SplashActivity, waits for the
 * activity it starts next and checks that it is MainActivity with a "debug" extra. It then
 * launches MainActivity with that intent and reads the labels of its bottom navigation bar. With
 * the server left as AppTest prepares it, debug is 1 and four movie tabs appear; with the download
 * flag set to 0, or the server stopped, debug is 0 and three community tabs appear.
 */
package com.draradex.android;

import android.content.Intent;
import android.view.KeyEvent;

import com.draradex.android.ui.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {
    /**
     * Launches the splash screen with no intent and polls until it starts another activity; the
     * one-element array lets the lambda hand the caught intent back out.
     */
    private Intent start() throws Exception {
        launch(SplashActivity.class, null);
        final Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void downloadFlagOneGivesTheFourMovieTabs() throws Exception {
        Intent main = start();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("debug", 0));
        MainActivity activity = launch(MainActivity.class, main).get();
        assertEquals(Arrays.asList("影视", "播放记录", "直播", "缓存"),
                texts(activity.findViewById(R.id.bottom_navigation_bar)));
    }

    @Test
    public void otherFlagOrNoServerGivesTheCommunityTabs() throws Exception {
        server.setDownload(0);
        // The first start, with the flag at 0, already gives 0; the second start, after the server
        // stops, checks that getting no answer at all also gives 0.
        assertEquals(0, start().getIntExtra("debug", -1));
        server.stop();
        Intent main = start();
        assertEquals(0, main.getIntExtra("debug", -1));
        MainActivity activity = launch(MainActivity.class, main).get();
        assertEquals(Arrays.asList("首页", "热门圈子", "圈子"),
                texts(activity.findViewById(R.id.bottom_navigation_bar)));
        // the first back only warns; a second within 2 s would end the process
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exite_toast), toast());
    }
}
