/*
 * Drives the app's download features end to end under Robolectric, against the `server` inherited
 * from AppTest. The scenarios are a film saved as one file, a series saved as playlists with
 * segment files, pausing and resuming, deleting in edit mode from the manager and from the main
 * screen's downloads tab, and refusal on low storage. Each test starts a download from a screen,
 * then polls the lists DownloadSharedPreference keeps, read through done() and downloading(); each
 * video in them holds its parts as DownloadBean entries. Saved files are compared byte for byte
 * with the server's response, fetched again by fetch(). managerPage needs a launched
 * DownloadActivity, since it reads the pager of that activity's first fragment.
 */
package com.draradex.android;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draradex.android.downloader.DownloadBean;
import com.draradex.android.downloader.DownloadBeanVideo;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.downloader.DownloadState;
import com.draradex.android.player.PlayerActivity;
import com.draradex.android.player.PlayerView;
import com.draradex.android.ui.activity.DownloadActivity;
import com.draradex.android.ui.activity.DownloadedDetActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.activity.MoviesDetailSelecteActivity;
import com.draradex.android.ui.fragment.DownloadFragmentMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppTest {
    /**
     * Finished videos as the app stored them. A null from the store becomes an empty list, so the
     * size() and isEmpty() checks inside await conditions never throw.
     */
    private static List<DownloadBeanVideo> done() {
        List<DownloadBeanVideo> list = DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(RuntimeEnvironment.getApplication());
        return list == null ? new ArrayList<DownloadBeanVideo>() : list;
    }

    /**
     * Same as done(), for the list of videos not yet finished: downloading, paused or refused.
     */
    private static List<DownloadBeanVideo> downloading() {
        List<DownloadBeanVideo> list = DownloadSharedPreference.getInstance().getDownloadItemOnArrayList(RuntimeEnvironment.getApplication());
        return list == null ? new ArrayList<DownloadBeanVideo>() : list;
    }

    /**
     * Reads the whole response from the URL the app downloaded, so the saved file can be checked
     * against it byte for byte.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens the film's detail and taps its download button. */
    private MoviesDetailActivity downloadFilm() throws Exception {
        // The film id goes in the "movieId" extra. The download row is tapped only once it becomes
        // visible, because it appears only after the detail has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailActivity.class).putExtra("movieId", "f1");
        final MoviesDetailActivity detail = launch(MoviesDetailActivity.class, intent).get();
        await("the film", () -> detail.findViewById(R.id.rl_download_state).getVisibility() == View.VISIBLE);
        tap(detail.findViewById(R.id.rl_download_state));
        return detail;
    }

    /** The page of the download manager at index (0 downloaded, 1 downloading), shown. */
    private static View managerPage(DownloadActivity activity, int index) throws Exception {
        // The manager's content is taken to be the first fragment the activity holds; its
        // ViewPager holds both pages.
        final Fragment manager = activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) manager.getView().findViewById(R.id.viewpager);
        // Passing false switches pages without the scroll animation, so no frames need to pass
        // first.
        pager.setCurrentItem(index, false);
        // The page fragment comes from the adapter for the same index. The method returns only
        // once that fragment's view exists and is shown.
        final Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        await("the page", () -> page.getView() != null && page.getView().isShown());
        return page.getView();
    }

    @Test
    public void aFilmDownloadsAsOneFileIsMarkedDoneAndPlaysFromTheList() throws Exception {
        wifi();
        final MoviesDetailActivity detail = downloadFilm();
        // A film is one part, so a finished film is one video with one bean. The later check that
        // downloading() is empty shows the entry moved between the lists rather than being kept in
        // both.
        await("the download", () -> done().size() == 1);
        DownloadBean bean = done().get(0).getDownloadBeanList().get(0);
        assertEquals(DownloadState.COMPLETED, bean.getBean_downloadState());
        assertTrue(bean.getBean_originalurl().endsWith("/media/f1/1_low.mp4"));
        assertArrayEquals(fetch(bean.getBean_originalurl()), Files.readAllBytes(new File(bean.getM3u8Filepath()).toPath()));
        assertTrue(downloading().isEmpty());
        final TextView state = (TextView) detail.findViewById(R.id.tv_download_state);
        // The detail screen is still open, and its state label must switch to the done text once
        // the download finishes.
        await("the detail's state", () -> state.getText().toString().equals(detail.getString(R.string.download_state_done)));

        DownloadActivity manager = launch(DownloadActivity.class, null).get();
        // Page 0 lists downloaded items; the row is found by the film's title. Tapping it must
        // start the player with the saved file path in "videoUrl".
        tap(find(managerPage(manager, 0), "雪夜列车"));
        Intent play = nextStartedActivity();
        assertEquals(bean.getM3u8Filepath(), play.getStringExtra("videoUrl"));
        // Robolectric records started intents instead of starting them, so the captured intent is
        // launched by hand.
        final PlayerView view = (PlayerView) launch(PlayerActivity.class, play).get().findViewById(R.id.player_view);
        await("local playback", view::isPlaying);
        // The served film lasts 12 s. After 13 s of simulated time, playback has reached the end
        // and the position stays at 12_000 ms instead of running past it.
        assertEquals(12_000, view.getDuration());
        pass(Duration.ofSeconds(13));
        assertEquals(12_000, view.getCurrentPosition());
    }

    @Test
    public void episodesQueueOneAtATimeAndADownloadedPlaylistPlaysFromDisk() throws Exception {
        wifi();
        // The episode screen is opened in download mode for series "s3", so tapping an episode
        // queues its download rather than playing it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailSelecteActivity.class)
                .putExtra("from", MoviesDetailSelecteActivity.FROM_DOWNLOAD).putExtra("movie", movie("s3"));
        MoviesDetailSelecteActivity episodes = launch(MoviesDetailSelecteActivity.class, intent).get();
        final RecyclerView grid = (RecyclerView) episodes.findViewById(R.id.recyclerview_tv);
        // The test waits for the label "2" so that both episodes exist before either is tapped.
        await("the episodes", () -> find(grid, "2") != null);
        tap(find(grid, "1"));
        tap(find(grid, "2"));
        // Both episodes must end up under one video entry holding two beans, not as two separate
        // videos.
        await("both episodes", () -> done().size() == 1 && done().get(0).getDownloadBeanList().size() == 2);
        for (DownloadBean bean : done().get(0).getDownloadBeanList()) {
            // the quality the episode screen saved (super by default)
            assertTrue(bean.getBean_originalurl().endsWith("_super.m3u8"));
            // File.length() returns 0 for a missing file, so the check on each segment line fails
            // whether a segment is absent or empty. Segment names are resolved against the
            // playlist's own folder.
            File playlist = new File(bean.getM3u8Filepath());
            List<String> lines = Files.readAllLines(playlist.toPath(), StandardCharsets.UTF_8);
            assertEquals("#EXTM3U", lines.get(0));
            int segments = 0;
            for (String line : lines) {
                if (!line.startsWith("#")) {
                    segments++;
                    assertTrue(new File(playlist.getParentFile(), line).length() > 0);
                }
            }
            assertEquals(3, segments);
        }

        DownloadActivity manager = launch(DownloadActivity.class, null).get();
        View downloaded = managerPage(manager, 0);
        // Unlike the single film, a series row opens DownloadedDetActivity, the episode list,
        // instead of the player.
        tap(find(downloaded, "海港侦探"));
        Intent det = nextStartedActivity();
        assertEquals(DownloadedDetActivity.class.getName(), det.getComponent().getClassName());
        DownloadedDetActivity detail = launch(DownloadedDetActivity.class, det).get();
        final ListView list = (ListView) detail.findViewById(R.id.listview);
        await("the episodes", () -> list.getChildCount() == 2);
        tap(list.getChildAt(0).findViewById(R.id.rl_root));
        Intent play = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The "local" extra set to true marks playback from disk.
        assertTrue(play.getBooleanExtra("local", false));
        PlayerActivity player = launch(PlayerActivity.class, play).get();
        final PlayerView view = (PlayerView) player.findViewById(R.id.player_view);
        await("local playback", view::isPlaying);
        // the rewritten playlist gives each segment 10 s
        assertEquals(30_000, view.getDuration());

        // the series' screen deletes an episode with its files, and closes with the last
        final File first = new File(done().get(0).getDownloadBeanList().get(0).getM3u8Filepath()).getParentFile();
        // Edit mode is entered, the first episode is tapped to select it, and delete is pressed.
        // The folder holding that episode's playlist must then disappear.
        tap(detail.findViewById(R.id.tv_edit));
        tap(list.getChildAt(0).findViewById(R.id.rl_root));
        tap(detail.findViewById(R.id.rl_delete));
        await("the episode's files to go", () -> !first.exists());
        assertEquals(1, done().get(0).getDownloadBeanList().size());
        // The remaining episode is "2", so the delete removed only the selected first row.
        assertEquals("2", done().get(0).getDownloadBeanList().get(0).getEpisode());
        tap(detail.findViewById(R.id.tv_select_all));
        tap(detail.findViewById(R.id.rl_delete));
        // Deleting the last episode with select all finishes the screen at once. That check comes
        // before the wait for the store to empty.
        assertTrue(detail.isFinishing());
        await("the series to go", () -> done().isEmpty());
    }

    @Test
    public void pauseAllAndResumeContinueFromWhereTheyStopped() throws Exception {
        wifi();
        // The media delay keeps the download in progress while the manager opens. It is set back
        // to 0 before resuming, so the rest can finish.
        server.setMediaDelay(1000);
        downloadFilm();
        DownloadActivity manager = launch(DownloadActivity.class, null).get();
        final View page = managerPage(manager, 1);
        // The test waits until the single downloading part has a record with at least 1024 bytes
        // read, so the pause lands on a partly written file. The size and null guards keep the
        // lambda from throwing before the entry is stored.
        await("some bytes", () -> {
            List<DownloadBeanVideo> list = downloading();
            List<com.draradex.android.downloader.DownloadRecord> records = list.size() == 1 ? list.get(0).getDownloadBeanList().get(0).getRecordList() : null;
            return records != null && !records.isEmpty() && records.get(0).getReadLength() >= 1024;
        });
        tap(page.findViewById(R.id.tv_pause_all));
        DownloadBean paused = downloading().get(0).getDownloadBeanList().get(0);
        assertEquals(DownloadState.PAUSED, paused.getBean_downloadState());
        // A read length strictly between 0 and the record's total shows the download stopped
        // partway.
        long read = paused.getRecordList().get(0).getReadLength();
        assertTrue(read > 0 && read < paused.getRecordList().get(0).getCountLength());
        await("the row to say paused", () -> find(page, manager.getString(R.string.downloading_state_pause)) != null);

        server.setMediaDelay(0);
        // Tapping the row's bar resumes the download. The finished file must still equal the
        // server's bytes exactly, so the resumed bytes continued from the stopped offset without
        // gaps or repeats.
        tap(((ListView) page.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.rl_bar));
        await("the download", () -> done().size() == 1);
        DownloadBean bean = done().get(0).getDownloadBeanList().get(0);
        assertArrayEquals(fetch(bean.getBean_originalurl()), Files.readAllBytes(new File(bean.getM3u8Filepath()).toPath()));
    }

    @Test
    public void editModeDeletesTheSelectedDownloadWithItsFiles() throws Exception {
        wifi();
        downloadFilm();
        await("the download", () -> done().size() == 1);
        // The path is captured before deleting, because done() no longer has the entry afterwards.
        File file = new File(done().get(0).getDownloadBeanList().get(0).getM3u8Filepath());
        assertTrue(file.exists());
        DownloadActivity manager = launch(DownloadActivity.class, null).get();
        View page = managerPage(manager, 0);
        tap(manager.findViewById(R.id.tv_edit));
        tap(((ListView) page.findViewById(R.id.listview)).getChildAt(0));
        tap(manager.findViewById(R.id.rl_delete));
        // Deleting removes the whole folder of the download, not only the file.
        await("the files to go", () -> !file.getParentFile().exists());
        assertTrue(done().isEmpty());
    }

    @Test
    public void theDownloadsTabListsDownloadsAndHidesTheTabBarWhileEditing() throws Exception {
        wifi();
        downloadFilm();
        await("the download", () -> done().size() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 1);
        final MainActivity main = launch(MainActivity.class, intent).get();
        final View bar = main.findViewById(R.id.bottom_navigation_bar);
        // The tab labelled "缓存" opens the downloads tab; the wait looks for the film's title
        // anywhere in the window.
        tap(find(bar, "缓存"));
        await("the downloads tab", () -> find(main.getWindow().getDecorView(), "雪夜列车") != null);
        View tab = null;
        // The tab's view is found by fragment type. If several fragments match, the last one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFragmentMain) {
                tab = fragment.getView();
            }
        }
        tap(tab.findViewById(R.id.tv_edit));
        // Entering edit mode hides the bottom bar (GONE) and shows the edit panel; pressing edit
        // again brings the bar back.
        await("the bar to hide", () -> bar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_edit).getVisibility());
        tap(tab.findViewById(R.id.tv_edit));
        await("the bar to return", () -> bar.getVisibility() == View.VISIBLE);

        // back from another tab, the page in sight still marks, selects and deletes
        final File file = new File(done().get(0).getDownloadBeanList().get(0).getM3u8Filepath());
        // Switching to the "影视" tab and back must leave the visible page working. Edit mode must
        // still show the selection mark on its first row, and select all plus delete must remove
        // the download.
        tap(find(bar, "影视"));
        tap(find(bar, "缓存"));
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        View page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        tap(tab.findViewById(R.id.tv_edit));
        assertEquals(View.VISIBLE, ((ListView) page.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.iv_selecte).getVisibility());
        tap(tab.findViewById(R.id.tv_select_all));
        tap(tab.findViewById(R.id.rl_delete));
        await("the files to go", () -> !file.getParentFile().exists());
        assertTrue(done().isEmpty());
    }

    @Test
    public void lowStorageIsRefused() throws Exception {
        wifi();
        // External storage is reported with 1 << 20 (1,048,576) blocks, 1000 of them free and
        // available. The download is refused with the memory toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1000, 1000);
        downloadFilm();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_download_memory_error), toast());
        // The refused entry stays in the downloading list, in the MEMORY_NOT_ENOUGH state.
        await("the refusal", () -> downloading().get(0).getDownloadBeanList().get(0).getBean_downloadState() == DownloadState.MEMORY_NOT_ENOUGH);
    }
}
