/*
 * Robolectric tests of PlayerActivity playing episodes from the test server. They cover resuming
 * saved positions, moving to the next episode, keeping play records, switching definition and
 * handling a source that fails. play() builds the same extras the other screens send, sets the
 * shared activity and player fields, and returns the controller so a test can drive the activity's
 * lifecycle. saved() reads the position kept in ACache under an episode's subset id, and the tests
 * let playback time run on through pass().
 */
package com.draradex.android;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draradex.android.bean.Movie;
import com.draradex.android.manager.ACache;
import com.draradex.android.player.PlayerActivity;
import com.draradex.android.player.PlayerView;
import com.draradex.android.sp.PlayRecordSharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends AppTest {
    private PlayerActivity activity;
    private PlayerView player;

    private ActivityController<PlayerActivity> play(Movie movie, int index) throws Exception {
        // The URL is the chosen episode's url_source, and playIndex is that episode's index in the
        // movie's sublist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("movieId", movie.get_id()).putExtra("videoUrl", movie.getSublist().get(index).getUrl_source())
                .putExtra("videoName", movie.getTitle()).putExtra("movie", movie).putExtra("playIndex", index);
        ActivityController<PlayerActivity> controller = launch(PlayerActivity.class, intent);
        activity = controller.get();
        player = (PlayerView) activity.findViewById(R.id.player_view);
        return controller;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString();
    }

    private static int saved(String subsetId) {
        // Positions are stored as strings keyed by subset id, such as s3_1 for the first episode
        // of s3, and are parsed back to milliseconds.
        return Integer.parseInt(ACache.get(RuntimeEnvironment.getApplication()).getAsString(subsetId));
    }

    @Test
    public void playsTheServersPlaylistSavesResumesAndMovesToTheNextEpisode() throws Exception {
        wifi();
        Movie movie = movie("s3");
        ActivityController<PlayerActivity> first = play(movie, 0);
        await("playback", player::isPlaying);
        assertEquals("海港侦探 第1集", title());
        // Episode 1 of s3 lasts 12 000 ms.
        assertEquals(12_000, player.getDuration());
        // the player reads the server's stream itself
        assertTrue(player.getPlayUrl().startsWith(server.baseUrl()));
        pass(Duration.ofSeconds(5));
        // After 5 s of playback, the saved position must be at least 4000 ms.
        assertTrue(saved("s3_1") >= 4000);
        List<Movie> history = PlayRecordSharedPreference.getInstance().getPlayRecordList(activity);
        // The newest record comes first in the list.
        assertEquals("s3", history.get(0).get_id());
        assertEquals(0, history.get(0).getPlayedIndex());

        pass(Duration.ofSeconds(8));
        // 5 s + 8 s = 13 s passes the 12 s end, so the episode's saved position is back to 0 and
        // the next episode starts.
        assertEquals(0, saved("s3_1"));
        await("the second episode", () -> title().equals("海港侦探 第2集") && player.isPlaying());
        assertEquals(1, PlayRecordSharedPreference.getInstance().getPlayRecordList(activity).get(0).getPlayedIndex());
        pass(Duration.ofSeconds(3));
        // The first activity is ended after 3 s of episode 2, and at least 2000 ms must then be
        // saved for s3_2.
        first.pause().stop().destroy();

        int position = saved("s3_2");
        assertTrue(position >= 2000);
        play(movie, 1);
        await("playback", player::isPlaying);
        // A new player for episode 2 resumes at or past the saved position, not from 0.
        assertTrue(player.getCurrentPosition() >= position);
    }

    @Test
    public void aSeriesWithAnEmptyEpisodePlaysAndRecordsTheChosenOne() throws Exception {
        wifi();
        // the fourth episode has no source, so the fifth stands fourth in the player's list
        play(movie("s2"), 4);
        await("playback", player::isPlaying);
        assertEquals("深夜食堂的来客 第5集", title());
        Movie played = PlayRecordSharedPreference.getInstance().getPlayRecordList(activity).get(0);
        // The record's playedIndex indexes the movie's full sublist, empty episode included, so it
        // resolves to episode "5" and not to a position in the player's shortened list.
        assertEquals("5", played.getSublist().get(played.getPlayedIndex()).getEpisode());
    }

    @Test
    public void theDefinitionChangesAtTheSamePosition() throws Exception {
        wifi();
        play(movie("s5"), 0);
        await("playback", player::isPlaying);
        // Playback starts on the high stream, labelled 高清.
        assertTrue(player.getPlayUrl().endsWith("/media/s5/1_high.m3u8"));
        pass(Duration.ofSeconds(4));
        long position = player.getCurrentPosition();
        TextView definition = (TextView) activity.findViewById(R.id.tv_definition);
        assertEquals("高清", definition.getText().toString());
        // One tap steps from 高清 to 超清 and switches the stream to the super file.
        tap(definition);
        assertEquals("超清", definition.getText().toString());
        assertTrue(player.getPlayUrl().endsWith("/media/s5/1_super.m3u8"));
        await("playback", player::isPlaying);
        // The new stream resumes at or after the position reached before the switch.
        assertTrue(player.getCurrentPosition() >= position);

        // a change that fails, retried at its position; a later change starts where playback is then
        pass(Duration.ofSeconds(4));
        serverDown();
        tap(definition);
        final View error = activity.findViewById(R.id.rl_error);
        // While the server is down, the change fails and the error view shows.
        await("the error view", () -> error.getVisibility() == View.VISIBLE);
        serverUp();
        // The retry resumes the failed change at its position.
        tap(activity.findViewById(R.id.tv_retry));
        await("playback", player::isPlaying);
        // far enough from the 12 s episode's end that the next change is seen playing before it ends
        pass(Duration.ofSeconds(2));
        position = player.getCurrentPosition();
        tap(definition);
        await("playback", player::isPlaying);
        // The later change starts from where playback had reached by then, not from the failed
        // change's position.
        assertTrue(player.getCurrentPosition() >= position);
    }

    @Test
    public void anUnreadableSourceShowsTheErrorReportsItAndRetries() throws Exception {
        wifi();
        Movie movie = movie("s4");
        String missing = server.baseUrl() + "/media/nothing/1_low.m3u8";
        // Both the source and the high playlist entry point at a path the server lacks, so no
        // playable stream is found whichever of the two the player reads.
        movie.getSublist().get(0).setUrl_source(missing);
        movie.getSublist().get(0).getPlaylist().setHigh(missing);
        play(movie, 0);
        final View error = activity.findViewById(R.id.rl_error);
        await("the error view", () -> error.getVisibility() == View.VISIBLE);
        await("the report", () -> server.getPlayerErrors().size() == 1);
        // The report carries the collection id and the episode's subset id.
        assertEquals("s4", server.getPlayerErrors().get(0).get("tv_collection_id"));
        assertEquals("s4_1", server.getPlayerErrors().get(0).get("tv_collection_sub_id"));
        // clicked without running the main looper, so the retry's own quick failure cannot show the
        // error again before it is checked
        activity.findViewById(R.id.tv_retry).performClick();
        assertTrue(error.getVisibility() != View.VISIBLE);
        // the episode has not played yet, so its next error is reported too
        await("the second report", () -> server.getPlayerErrors().size() == 2);
        await("the error view again", () -> error.getVisibility() == View.VISIBLE);
    }
}
