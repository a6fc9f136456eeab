/*
 * Robolectric tests of the main screen's library: the recommended home with its banner and
 * sections, the per-type pages reached through the pager, and the schedule page of dated tabs.
 * They also cover how these behave offline, on failure and after recreation. Every launch passes
 * the debug extra 1 to MainActivity. page() finds a pager page's fragment by matching it against
 * the pager adapter, and gridTitles() reads the adapter data of the grid on the shown page, so
 * tests switch pages with setCurrentItem and then wait on those counts. forgetStoredData() empties
 * the HttpRequest cache directory so that a test's loads depend on the server alone.
 */
package com.draradex.android;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draradex.android.bean.Movie;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.activity.SearchMovieActivity;
import com.draradex.android.utils.StringUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MoviesLibTest extends AppTest {
    private MainActivity activity;
    private View root;

    /**
     * Sets the shared activity and root fields and waits for the hot-series section label, which
     * marks the recommended home as loaded.
     */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        activity = launch(MainActivity.class, intent).get();
        root = activity.getWindow().getDecorView();
        await("the recommended sections", () -> find(root, "热播电视剧") != null);
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    /** The view of the pager's page at index. */
    private View page(int index) {
        // Pages are looked up among the child fragments of the activity's first fragment.
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            // Matching by identity relies on getItem returning the fragment instance already
            // attached for that index. Fragments without arguments are passed over, and when
            // nothing matches the method returns null.
            if (page.getArguments() != null && page == ((FragmentPagerAdapter) pager().getAdapter()).getItem(index)) {
                return page.getView();
            }
        }
        return null;
    }

    /** The movies listed by the grid on the shown page of the pager. */
    private List<String> gridTitles() {
        // The grid is found inside the current page, so after a page switch the titles come from
        // the newly shown page.
        RecyclerView grid = (RecyclerView) page(pager().getCurrentItem()).findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (Object movie : ((BaseQuickAdapter) grid.getAdapter()).getData()) {
            titles.add(((Movie) movie).getTitle());
        }
        return titles;
    }

    /** Drops what earlier tests stored, so that nothing stands in for the server. */
    private static void forgetStoredData() throws Exception {
        // cacheDirectory is a static field, so it is read with a null instance once made
        // accessible. Only the files inside it are deleted, not the directory.
        Field cache = HttpRequest.class.getDeclaredField("cacheDirectory");
        cache.setAccessible(true);
        for (File stored : ((File) cache.get(null)).listFiles()) {
            stored.delete();
        }
    }

    @Test
    public void recommendedHomeShowsBannerAndSectionsAndOpensMovies() throws Exception {
        open();
        Banner banner = (Banner) root.findViewById(R.id.banner);
        assertNotNull(find(banner, "春日告白"));
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("热播电视剧", "海港侦探", "精选电影")));
        tap(find(root, "海港侦探"));
        Intent detail = nextStartedActivity();
        assertEquals(MoviesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s3", detail.getStringExtra("movieId"));
        // Tapping the banner opens the detail of the slide it shows, s1.
        tap(banner);
        assertEquals("s1", nextStartedActivity().getStringExtra("movieId"));
        tap(activity.findViewById(R.id.iv_search));
        assertEquals(SearchMovieActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreSwitchesToTheTypePageWhichFiltersSortsAndPages() throws Exception {
        open();
        // the variety section's "more"
        ViewGroup section = (ViewGroup) find(root, "热门综艺").getParent();
        tap(section.findViewById(R.id.tv_more));
        // Variety is pager item 2, and the wait also needs its two items to have loaded.
        await("the variety page", () -> pager().getCurrentItem() == 2 && gridTitles().size() == 2);
        assertEquals(java.util.Arrays.asList("周末大冒险", "好声音练习室"), gridTitles());

        // Series is item 1; passing false to setCurrentItem switches without smooth scrolling.
        pager().setCurrentItem(1, false);
        // 24 a page: the second page loads as the end of the first shows (the screen is tall)
        await("both pages of series", () -> gridTitles().size() == 27);
        // newest first
        assertEquals("宫廷画师", gridTitles().get(5));
        tap(find(page(1), "最热"));
        // The count must come back to 27 after the sort, so both pages are reloaded in the new
        // order.
        await("the most viewed first", () -> gridTitles().get(0).equals("春日告白") && gridTitles().size() == 27);
        tap(find(page(1), "内地"));
        // The area filter leaves 3 series, fewer than one page, so no second page follows.
        await("the series from that area", () -> gridTitles().size() == 3);
        assertEquals(java.util.Arrays.asList("深夜食堂的来客", "宫廷画师", "山城往事"), gridTitles());
    }

    @Test
    public void offlineTheRecommendedHomeRetriesAndTheCacheStandsInForTheServer() throws Exception {
        // offline() is set before the launch, so the first load fails and the retry label is
        // already there to be found.
        offline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        activity = launch(MainActivity.class, intent).get();
        root = activity.getWindow().getDecorView();
        // The retry view is taken before going back online, so the tap exercises the retry rather
        // than a fresh launch.
        View retry = find(root, "网络异常，点击重试");
        wifi();
        tap(retry);
        await("the recommended sections", () -> find(root, "热播电视剧") != null);
        // the server goes away: the cached home data is shown
        server.stop();
        // open() launches a new MainActivity, whose home must come from data stored during this
        // test's earlier successful load.
        open();
        assertTrue(texts(root).contains("精选电影"));
    }

    @Test
    public void failedFirstLoadsOfferARetry() throws Exception {
        // Clearing the cache first keeps stored data from earlier tests from filling the pages, so
        // both first loads really fail.
        forgetStoredData();
        serverDown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        activity = launch(MainActivity.class, intent).get();
        root = activity.getWindow().getDecorView();
        // Home (page 0) and schedule (page 4) each show their own retry label.
        await("the home's retry", () -> find(page(0), "暂无内容，点击重试") != null);
        pager().setCurrentItem(4, false);
        await("the schedule's retry", () -> find(page(4), "暂无内容，点击重试") != null);
        serverUp();
        // Only the retried page reloads: home still shows its label until it is tapped below.
        tap(find(page(4), "暂无内容，点击重试"));
        final TabLayout tabs = (TabLayout) page(4).findViewById(R.id.tablayout);
        // Seven tabs, one per date, show that the schedule has loaded.
        await("the dates", () -> tabs.getTabCount() == 7);
        pager().setCurrentItem(0, false);
        tap(find(page(0), "暂无内容，点击重试"));
        await("the recommended sections", () -> find(root, "热播电视剧") != null);
    }

    /**
     * The short screen keeps the end of the first page out of view, so only 24 series load before
     * the helper runs; 27 is the total once the failed request has been asked for again.
     */
    @Test
    @Config(qualifiers = "+h250dp")
    public void aLaterPageThatFailsIsAskedForAgain() throws Exception {
        forgetStoredData();
        open();
        pager().setCurrentItem(1, false);
        await("the first page of series", () -> gridTitles().size() == 24);
        loadMoreFailsAndRetries((RecyclerView) page(1).findViewById(R.id.recyclerview), 27);
    }

    @Test
    public void aRecreatedScreenHoldsOneTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        // recreate() rebuilds the activity, which restores its fragments from saved state.
        ActivityController<MainActivity> controller = launch(MainActivity.class, intent).recreate();
        int tabs = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Fragments placed in framelayout are the tabs; recreation must not add a second one
            // beside the restored one.
            tabs += fragment.getId() == R.id.framelayout ? 1 : 0;
        }
        assertEquals(1, tabs);
    }

    @Test
    public void scheduleHasOneTabPerDateWithTodaySelected() throws Exception {
        open();
        pager().setCurrentItem(4, false);
        final TabLayout tabs = (TabLayout) page(4).findViewById(R.id.tablayout);
        await("the dates", () -> tabs.getTabCount() == 7);
        String today = tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
        // The selected tab's text must end with 周 and the current weekday from StringUtil, so the
        // schedule opens on today.
        assertTrue(today, today.endsWith("周" + StringUtil.getCurrentWeek()));
        final ViewPager days = (ViewPager) page(4).findViewById(R.id.viewpager);
        assertEquals(tabs.getSelectedTabPosition(), days.getCurrentItem());
        // More than two texts in the day pager means its movies have loaded, not just its pages.
        await("the day's movies", () -> days.getChildCount() > 0 && texts(days).size() > 2);
        View row = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            View child = days.getChildAt(i);
            // A ViewPager lays its pages side by side and scrolls to the shown one, so the child
            // whose left edge equals scrollX is the page on screen.
            if (child.getLeft() == days.getScrollX()) {
                row = child.findViewById(R.id.rl_root);
            }
        }
        tap(row);
        assertEquals(MoviesDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
