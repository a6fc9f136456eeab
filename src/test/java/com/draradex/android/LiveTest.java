/*
 * Tests the main screen's live tab. It checks a week of schedule pages with today selected,
 * today's four programmes in time order with only the current one marked, and a hint toast for
 * programmes not on air. It also checks the companion-app download with its installer intent, a
 * retry after a failed schedule load, and a programme opening in the companion app when that app's
 * launcher activity is registered with the package manager. open() sets today, which the first and
 * last tests read. onAir() computes the expected current slot from the device clock.
 */
package com.draradex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draradex.android.bean.LiveSchedule;
import com.draradex.android.constant.IdolGlobalConfig;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.fragment.LiveFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTest {
    /**
     * Set by open() to the RecyclerView of today's page.
     */
    private RecyclerView today;

    /** Opens the live tab and returns the list of today's page. */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        final MainActivity activity = launch(MainActivity.class, intent).get();
        tap(find(activity.findViewById(R.id.bottom_navigation_bar), "直播"));
        await("the live tab", () -> live(activity) != null && live(activity).getView() != null);
        final View page = live(activity).getView();
        final TabLayout tabs = (TabLayout) page.findViewById(R.id.tablayout);
        await("the week", () -> tabs.getTabCount() == 7);
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 maps Sunday to tab 0 and Saturday to
        // tab 6. The tab selected on opening must be that one.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(day, tabs.getSelectedTabPosition());
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // The page is shown without animation, then its fragment is taken from the adapter, and
        // the test waits for that fragment's view.
        pager.setCurrentItem(day, false);
        final Fragment list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(day);
        await("today's page", () -> list.getView() != null);
        today = (RecyclerView) list.getView().findViewById(R.id.recyclerview);
        await("today's programmes", () -> today.getChildCount() == 4);
    }

    private static LiveFragment live(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveFragment) {
                return (LiveFragment) fragment;
            }
        }
        return null;
    }

    /** Index of the programme on air now: 00:00, 06:00, 12:00, 18:00 slots. */
    private static int onAir() {
        // For example, 14:30 gives 14 / 6 = 2, the 12:00 slot, and 23:59 gives 3.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;
    }

    @Test
    public void showsTheWeekInTimeOrderMarksTheProgrammeOnAirAndOffersTheCompanionApp() throws Exception {
        open();
        List<String> begins = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter) today.getAdapter()).getData()) {
            begins.add(((LiveSchedule) item).getXbegintime());
        }
        assertEquals(Arrays.asList("00:00", "06:00", "12:00", "18:00"), begins);
        for (int i = 0; i < 4; i++) {
            View row = today.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == onAir(), row.findViewById(R.id.tv_live_state).getVisibility() == View.VISIBLE);
        }
        // (onAir() + 1) % 4 picks a programme not on air, wrapping from slot 3 to 0. Tapping it
        // shows the hint toast instead of a dialog.
        tap(today.findViewHolderForAdapterPosition((onAir() + 1) % 4).itemView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_state_hint), toast());

        tap(today.findViewHolderForAdapterPosition(onAir()).itemView);
        // Tapping the on-air programme opens a dialog; its download button saves the companion
        // package under FILE_DOWNLOAD_PATH and then starts an installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        final File apk = new File(IdolGlobalConfig.FILE_DOWNLOAD_PATH + "/IDOLAPK/idol.apk");
        final Intent[] install = new Intent[1];
        await("the installer", () -> (install[0] = nextStartedActivity()) != null);
        // The installer intent is ACTION_VIEW with the Android package MIME type, and its data
        // path is the saved file. The file's content must match the server's response.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertEquals("companion app package placeholder", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedScheduleOffersARetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        final MainActivity activity = launch(MainActivity.class, intent).get();
        // The server is taken down before the tab is first opened, so the schedule load fails and
        // the retry text appears. After serverUp, tapping that text loads all seven tabs.
        serverDown();
        tap(find(activity.findViewById(R.id.bottom_navigation_bar), "直播"));
        await("the retry", () -> live(activity) != null && live(activity).getView() != null
                && find(live(activity).getView(), "暂无内容，点击重试") != null);
        serverUp();
        tap(find(live(activity).getView(), "暂无内容，点击重试"));
        final TabLayout tabs = (TabLayout) live(activity).getView().findViewById(R.id.tablayout);
        await("the week", () -> tabs.getTabCount() == 7);
    }

    @Test
    public void withTheCompanionAppInstalledTheProgrammeOpensThere() throws Exception {
        // Registering a launcher activity for the companion package makes the app treat it as
        // installed. The on-air programme then offers a dialog whose positive button starts an
        // intent carrying the companion app's tv link.
        ComponentName main = new ComponentName("com.idol.android", "com.idol.android.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        open();
        tap(today.findViewHolderForAdapterPosition(onAir()).itemView);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent tv = nextStartedActivity();
        assertTrue(tv.getData().toString(), tv.getData().toString().startsWith("idolapp://app.example/tv?action=tv&tvid="));
    }
}
