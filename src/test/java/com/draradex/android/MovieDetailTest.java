/*
 * Robolectric tests of the movie detail screen. Each test launches MoviesDetailActivity with a
 * movieId extra, then checks the texts it shows and the Intents it starts when its views or menu
 * items are tapped. open() sets the shared activity and root fields and waits for the loaded
 * detail, so a test calls it before reading either field. The network helpers (wifi(),
 * serverDown(), serverUp()) are called before the launch whose loading they should affect.
 */
package com.draradex.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draradex.android.player.PlayerActivity;
import com.draradex.android.ui.activity.FeedbackActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.activity.MoviesDetailSelecteActivity;
import com.draradex.android.ui.activity.RecommendMoviesActivity;
import com.draradex.android.bean.Movie;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MovieDetailTest extends AppTest {
    private MoviesDetailActivity activity;
    private View root;

    /**
     * Builds the launch Intent from the application context, so the screen gets only the movieId
     * extra. The decor view is kept as the root for text searches.
     */
    private void open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailActivity.class).putExtra("movieId", id);
        activity = launch(MoviesDetailActivity.class, intent).get();
        root = activity.getWindow().getDecorView();
        // Either section label counts as loaded, so a detail that shows only its episode strip or
        // only its recommendations still ends the wait.
        await("the movie", () -> find(root, "选集") != null || find(root, "相关推荐") != null);
    }

    @Test
    public void showsTheMovieAndPlaysAnEpisode() throws Exception {
        wifi();
        open("s1");
        assertTrue(texts(root).containsAll(Arrays.asList("春日告白", "9.1", "更新至8集/全8集", "金多恩", "朴俊浩", "春日告白 预告片", "KBS")));
        // The strip is searched on its own so that "1" and "2" match episode labels and not digits
        // elsewhere on the screen.
        assertTrue(texts(activity.findViewById(R.id.recyclerview_sublist)).containsAll(Arrays.asList("1", "2")));
        tap(find(activity.findViewById(R.id.recyclerview_sublist), "2"));
        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Episode labels count from 1 and playIndex from 0, so tapping "2" must send index 1.
        assertEquals(1, player.getIntExtra("playIndex", -1));
        assertEquals("s1", ((Movie) player.getSerializableExtra("movie")).get_id());
        // Only the end of the path is compared, which leaves the server's base URL out of the
        // check; that end names movie s1 and episode 2's low stream.
        assertTrue(player.getStringExtra("videoUrl").endsWith("/media/s1/2_low.m3u8"));

        tap(activity.findViewById(R.id.tv_more));
        Intent recommend = nextStartedActivity();
        assertEquals(RecommendMoviesActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals("s1", recommend.getStringExtra("movieid"));
        tap(activity.findViewById(R.id.rl_selecte_episode));
        Intent episodes = nextStartedActivity();
        assertEquals(MoviesDetailSelecteActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(0, episodes.getIntExtra("from", -1));
    }

    @Test
    public void onMobileDataThePlayerWaitsForConsent() throws Exception {
        // Unlike the test above, this one does not call wifi(), which is what leaves playback
        // waiting for the user's consent.
        open("s2");
        final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recyclerview_sublist);
        // A RecyclerView binds only the rows near its position, so the strip is scrolled and
        // awaited before find can see episode 4.
        strip.scrollToPosition(3);
        await("the fourth episode", () -> find(strip, "4") != null);
        tap(find(strip, "4"));
        // Episode 4 of s2 has no source, so tapping it only shows the empty-episode toast and
        // starts nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.movie_episode_empty_tips), toast());
        strip.scrollToPosition(0);
        await("the first episode", () -> find(strip, "1") != null);
        tap(find(strip, "1"));
        // The first tap starts nothing; only the dialog's positive button lets the player open.
        assertNull(nextStartedActivity());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PlayerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareCopiesTheLinkAndFeedbackOpensItsScreen() throws Exception {
        // nothing to share while the detail has not loaded
        serverDown();
        // The activity is launched directly rather than through open(), whose wait looks for
        // labels that a failed load never shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailActivity.class).putExtra("movieId", "v1");
        final MoviesDetailActivity failed = launch(MoviesDetailActivity.class, intent).get();
        await("the failure", () -> find(failed.getWindow().getDecorView(), "暂无内容，点击重试") != null);
        shadowOf(failed).clickMenuItem(R.id.action_share);
        // With no loaded detail, the share item opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        serverUp();
        open("v1");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        chooser.clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries v1, the collection id from the launch Intent.
        assertEquals("tvapp://media.example/start?action=television&tv_collectionid=v1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.share_copy_links_done), toast());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
