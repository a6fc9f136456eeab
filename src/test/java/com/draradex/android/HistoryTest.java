/*
 * Tests the main screen's play-history tab. Records are written straight into
 * PlayRecordSharedPreference, the tab is opened, and the results are checked against both the
 * adapter's data and the stored records: rows and their text, the detail intent on tap, clearing,
 * swipe to delete, and long-press reordering. Gestures are built by hand as MotionEvents
 * dispatched to the list, with simulated time advanced and the list drawn between steps. open()
 * must run before drag() and frame(), because both use the list field it sets.
 */
package com.draradex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.draradex.android.bean.Movie;
import com.draradex.android.sp.PlayRecordSharedPreference;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.fragment.PlayRecordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTest {
    /**
     * Set by open() to the history tab's RecyclerView.
     */
    private RecyclerView list;

    /**
     * Each record gets the current time as its last play time. The tests expect rows in the
     * reverse of the order records were added.
     */
    private void record(String id, int played) throws Exception {
        Movie movie = movie(id);
        movie.setPlayedIndex(played);
        movie.setLastPlayTime(System.currentTimeMillis());
        PlayRecordSharedPreference.getInstance().addItem(RuntimeEnvironment.getApplication(), movie);
    }

    /**
     * Stored record ids in stored order; a null store gives an empty list.
     */
    private static List<String> stored() {
        List<String> ids = new ArrayList<>();
        List<Movie> records = PlayRecordSharedPreference.getInstance().getPlayRecordList(RuntimeEnvironment.getApplication());
        if (records != null) {
            for (Movie movie : records) {
                ids.add(movie.get_id());
            }
        }
        return ids;
    }

    private MainActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        final MainActivity activity = launch(MainActivity.class, intent).get();
        tap(find(activity.findViewById(R.id.bottom_navigation_bar), "播放记录"));
        // Both the fragment and its view are awaited, because the tab creates them only after the
        // tap.
        await("the history", () -> history(activity) != null && history(activity).getView() != null);
        list = (RecyclerView) history(activity).getView().findViewById(R.id.recyclerview);
        return activity;
    }

    /**
     * Returns the first PlayRecordFragment the activity holds, or null, which keeps await polling.
     */
    private static PlayRecordFragment history(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayRecordFragment) {
                return (PlayRecordFragment) fragment;
            }
        }
        return null;
    }

    /** A finger moving over the list from one point of a row to another, in steps, a frame apart. */
    private void drag(View row, float fromX, float fromY, float toX, float toY, boolean longPress) {
        // All events share one down time. The 20 moves step 10 ms apart, up to +200 ms, and the UP
        // comes at +220 ms.
        long time = SystemClock.uptimeMillis();
        // The from and to y values are relative to the row; adding the row's top turns them into
        // list coordinates.
        float top = row.getTop();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, top + fromY, 0));
        if (longPress) {
            // The long click is performed right after DOWN, so the moves that follow drag the row
            // instead of swiping it.
            row.performLongClick();
        }
        for (int step = 1; step <= 20; step++) {
            // Linear interpolation: with fromY 20 and toY 20 − 1.2h, step 10 gives y = top + 20 −
            // 0.6h.
            float x = fromX + (toX - fromX) * step / 20;
            float y = top + fromY + (toY - fromY) * step / 20;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            frame();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, toX, top + toY, 0));
        // Sixty frames pass about 960 ms of simulated time, so the release animation can settle.
        for (int i = 0; i < 60; i++) {
            frame();
        }
    }

    /** A frame of the screen: time passes, then the list draws (the touch helper tidies up while drawing). */
    private void frame() {
        pass(Duration.ofMillis(16));
        // A fresh bitmap the list's size is drawn on each frame. createBitmap throws for a zero
        // width or height, so the list must be laid out first.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void listsPlayedMoviesOpensThemAndClears() throws Exception {
        // Played index 2 must show as "上次播放到第3集", which means the index is shown plus one.
        record("s1", 2);
        record("v1", 0);
        MainActivity activity = open();
        await("the rows", () -> texts(list).containsAll(Arrays.asList("周末大冒险", "春日告白", "上次播放到第3集")));
        tap(find(list, "春日告白"));
        Intent detail = nextStartedActivity();
        assertEquals(MoviesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("movieId"));
        View page = history(activity).getView();
        // Clearing must empty the store and the adapter at once and show the empty view.
        tap(page.findViewById(R.id.tv_clear));
        assertEquals(new ArrayList<String>(), stored());
        final View empty = page.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        // it hides the cleared rows behind it
        assertTrue(empty.isOpaque());
        // a movie played afterwards is listed again
        record("s3", 0);
        View tabs = activity.findViewById(R.id.bottom_navigation_bar);
        // Leaving the tab and returning makes it show the record added after clearing, with the
        // empty view hidden again.
        tap(find(tabs, "影视"));
        tap(find(tabs, "播放记录"));
        await("the new row", () -> !empty.isShown() && texts(list).contains("海港侦探"));
    }

    @Test
    public void swipeDeletesAndLongPressDragReorders() throws Exception {
        record("s1", 0);
        record("s2", 0);
        record("s3", 0);
        open();
        await("the rows", () -> list.getChildCount() == 3);
        // Newest first: s3, s2, s1, the reverse of the order they were recorded.
        assertEquals(Arrays.asList("s3", "s2", "s1"), adapterIds());
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // A long-press drag starts on the bottom row (position 2) and moves up 1.2 row heights,
        // one place up, so s1 and s2 swap.
        drag(row, 20, 20, 20, 20 - row.getHeight() * 1.2f, true);
        assertEquals(Arrays.asList("s3", "s1", "s2"), adapterIds());
        // the dragged row is swiped away: its movie leaves the records
        row = list.findViewHolderForAdapterPosition(1).itemView;
        // A swipe at half height runs from x = 10 to 5 px short of the right edge. It removes s1,
        // now at position 1, from both the adapter and the store, and the others keep their order.
        drag(row, 10, row.getHeight() / 2f, row.getWidth() - 5, row.getHeight() / 2f, false);
        await("the row to go", () -> adapterIds().size() == 2);
        assertEquals(Arrays.asList("s3", "s2"), stored());
    }

    private List<String> adapterIds() {
        List<String> ids = new ArrayList<>();
        // The adapter's data list is in display order.
        for (Object movie : ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData()) {
            ids.add(((Movie) movie).get_id());
        }
        return ids;
    }
}
