/*
 * Robolectric tests for the recommendations grid, search, the episode screen and the feedback
 * form. Each test launches one activity directly with the extras it reads, then checks the items
 * its adapter holds, the toasts it shows and the Intents it starts. titles() reads adapter data
 * rather than laid-out rows, so the counts it gives include items scrolled out of view. The
 * awaited counts show how paged loading adds items. Server and network state are set through the
 * AppTest helpers before the action they should affect.
 */
package com.draradex.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draradex.android.bean.Movie;
import com.draradex.android.player.PlayerActivity;
import com.draradex.android.ui.activity.DownloadActivity;
import com.draradex.android.ui.activity.FeedbackActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.activity.MoviesDetailSelecteActivity;
import com.draradex.android.ui.activity.RecommendMoviesActivity;
import com.draradex.android.ui.activity.SearchMovieActivity;
import com.draradex.android.utils.SPUtils;
import com.draradex.android.widget.MultipleStatusView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MovieScreensTest extends AppTest {
    /**
     * Collects titles straight from the BaseQuickAdapter's data, so it counts every loaded item,
     * not only bound rows. An item that is not a Movie is cast to MovieSubset, so any other item
     * type throws ClassCastException.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            titles.add(item instanceof Movie ? ((Movie) item).getTitle() : ((com.draradex.android.bean.MovieSubset) item).getTitle());
        }
        return titles;
    }

    @Test
    public void recommendationsListRelatedMoviesPageByPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendMoviesActivity.class).putExtra("movieid", "f2");
        RecommendMoviesActivity activity = launch(RecommendMoviesActivity.class, intent).get();
        // 31 items arrive as 12 + 12 + 7, so the wait below passes only after a third, short page
        // has loaded.
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 12 a page, loaded as the end shows
        await("every page", () -> titles(grid).size() == 31);
        // films first, best rated first
        assertEquals(Arrays.asList("雪夜列车", "最后一局"), titles(grid).subList(0, 2));
        // The tap must open the detail of the tapped film, f1, not of f2, the movie the screen was
        // opened for.
        tap(find(grid, "雪夜列车"));
        Intent detail = nextStartedActivity();
        assertEquals(MoviesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("f1", detail.getStringExtra("movieId"));
    }

    @Test
    public void searchFindsTitlesAndRefusesAnEmptyKey() throws Exception {
        wifi();
        SearchMovieActivity activity = launch(SearchMovieActivity.class, null).get();
        EditText key = (EditText) activity.findViewById(R.id.et_search);
        // Searching with an empty field is refused and only shows the empty-key toast.
        tap(activity.findViewById(R.id.tv_search));
        assertEquals(activity.getString(R.string.search_empty_tips), toast());
        key.setText("春日");
        // Sends the keyboard's search action straight to the field, as the keyboard would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.recyclerview);
        await("the results", () -> titles(results).equals(Arrays.asList("春日告白")));
        // The first laid-out row is the only result here.
        View row = results.getChildAt(0);
        // eight episodes: 1, 2, ..., 7, 8
        assertEquals(Arrays.asList("1", "2", "...", "7", "8"), texts(row.findViewById(R.id.gridview)));
        // The label "7" sits after the ellipsis, at grid position 3, yet the click must still send
        // 6, the 0-based index of episode 7.
        find(row.findViewById(R.id.gridview), "7").performClick();
        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(6, player.getIntExtra("playIndex", -1));
        // Tapping the row outside its episode grid opens the detail for s1.
        tap(row.findViewById(R.id.rl_info));
        assertEquals("s1", nextStartedActivity().getStringExtra("movieId"));

        // a variety show's two newest episodes: each link plays the one it shows
        key.setText("周末");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the show", () -> titles(results).equals(Arrays.asList("周末大冒险")));
        // For each link, the title at playIndex in the sent movie's sublist must equal the link's
        // text, so the index matches the episode that was shown.
        for (int id : new int[]{R.id.tv_zongyi_one, R.id.tv_zongyi_two}) {
            TextView link = (TextView) results.getChildAt(0).findViewById(id);
            tap(link);
            player = nextStartedActivity();
            Movie show = (Movie) player.getSerializableExtra("movie");
            assertEquals(link.getText().toString(), show.getSublist().get(player.getIntExtra("playIndex", -1)).getTitle());
        }

        // a search that fails ends its spinner in the empty state
        serverDown();
        key.setText("夜");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final MultipleStatusView status = (MultipleStatusView) activity.findViewById(R.id.multi_state_view);
        // A failed search must settle in the empty state rather than keep loading.
        await("the failure", () -> status.getViewStatus() == MultipleStatusView.STATUS_EMPTY);
    }

    /**
     * A 250dp-tall screen keeps the end of the first page out of view, so the grid holds exactly
     * 12 items before loadMoreFailsAndRetries runs. 24 is the count after one more page of 12.
     */
    @Test
    @Config(qualifiers = "+h250dp")
    public void aLaterPageThatFailsIsAskedForAgain() throws Exception {
        wifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendMoviesActivity.class).putExtra("movieid", "f2");
        final RecyclerView grid = (RecyclerView) launch(RecommendMoviesActivity.class, intent).get().findViewById(R.id.recyclerview);
        await("the first page", () -> titles(grid).size() == 12);
        loadMoreFailsAndRetries(grid, 24);

        // The episode screen gets the movie itself, whose 20 episodes are present before any page
        // loads; one more page brings the total to 24.
        intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailSelecteActivity.class)
                .putExtra("from", MoviesDetailSelecteActivity.FROM_PLAY).putExtra("movie", movie("v1"));
        final RecyclerView list = (RecyclerView) launch(MoviesDetailSelecteActivity.class, intent).get().findViewById(R.id.recyclerview_zongyi);
        await("the show's episodes", () -> titles(list).size() == 20);
        loadMoreFailsAndRetries(list, 24);
    }

    @Test
    public void feedbackNeedsBothFieldsAndReachesTheServer() throws Exception {
        // The form is checked before anything is sent: content alone is refused with the contact
        // tip.
        FeedbackActivity activity = launch(FeedbackActivity.class, null).get();
        View send = activity.findViewById(R.id.tv_send);
        ((EditText) activity.findViewById(R.id.edt_content)).setText("字幕不同步");
        send.performClick();
        assertEquals(activity.getString(R.string.feedback_contact_tip), toast());
        ((EditText) activity.findViewById(R.id.edt_contact)).setText("me@example.org");
        send.performClick();
        // The screen closes only after the send, so the server's record is checked after this
        // wait.
        await("the screen to close", activity::isFinishing);
        // Exactly one submission reaches the server, and it carries both fields unchanged.
        assertEquals(1, server.getFeedback().size());
        assertEquals("字幕不同步", server.getFeedback().get(0).get("text"));
        assertEquals("me@example.org", server.getFeedback().get(0).get("contact"));
        assertEquals(activity.getString(R.string.feedback_commit_done), toast());
    }

    @Test
    public void episodeScreenPagesVarietyAndSavesTheDownloadQuality() throws Exception {
        wifi();
        // Opened in FROM_PLAY mode, the screen keeps the download-manager link hidden, as checked
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailSelecteActivity.class)
                .putExtra("from", MoviesDetailSelecteActivity.FROM_PLAY).putExtra("movie", movie("v1"));
        MoviesDetailSelecteActivity activity = launch(MoviesDetailSelecteActivity.class, intent).get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_zongyi);
        // the 20 the show came with, then the next page as their end shows (the screen is tall)
        await("both pages", () -> titles(list).size() == 24);
        // The list runs newest first: index 0 is episode 24, index 19 is episode 5 (the last of
        // the 20 the show came with), and index 23 is episode 1 from the added page.
        assertEquals("周末大冒险 第24期", titles(list).get(0));
        assertEquals("周末大冒险 第5期", titles(list).get(19));
        assertEquals("周末大冒险 第1期", titles(list).get(23));
        list.scrollToPosition(0);
        await("the newest episode", () -> find(list, "周末大冒险 第24期") != null);
        tap(find(list, "周末大冒险 第24期"));
        // The newest episode is playIndex 0, matching the list's newest-first order.
        assertEquals(0, nextStartedActivity().getIntExtra("playIndex", -1));
        assertFalse(activity.findViewById(R.id.rl_download_manage).isShown());

        // putExtra replaces the earlier from value, so the same Intent now opens the screen in
        // download mode.
        intent.putExtra("from", MoviesDetailSelecteActivity.FROM_DOWNLOAD);
        activity = launch(MoviesDetailSelecteActivity.class, intent).get();
        // the link to the downloads list
        final View downloads = activity.findViewById(R.id.rl_download_manage);
        await("the link to the downloads", downloads::isShown);
        tap(downloads);
        assertEquals(DownloadActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The read gives 3 although 0 is the fallback passed, so a stored value of 3 exists before
        // any choice is made here.
        assertEquals(3, SPUtils.get(activity, "download_definition", 0));
        activity.findViewById(R.id.tv_download_definition).performClick();
        // The choices live in a popup window, taken as the latest one the application shadow
        // recorded.
        final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await("the choices", () -> find(popup, "高清") != null);
        find(popup, "高清").performClick();
        // Picking 高清 stores 2 and updates the label, so the stored value and the shown label
        // change together.
        assertEquals(2, SPUtils.get(activity, "download_definition", 0));
        assertEquals("高清", ((android.widget.TextView) activity.findViewById(R.id.tv_download_definition)).getText().toString());
    }
}
