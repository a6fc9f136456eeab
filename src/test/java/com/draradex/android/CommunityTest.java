/*
 * Drives the community screens end to end against the content server the base class starts: the
 * home feed and its paging, the circle tabs, a circle's topic orders and publish lock, a topic's
 * comments, and publishing. Each test launches an activity and waits on the main looper until list
 * data or shown texts match. It then checks the intents the app started, or re-reads the server to
 * see a write land.
 */
package com.draradex.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draradex.android.bean.Comment;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.ui.activity.HuatiDetailActivity;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.activity.PublishActivity;
import com.draradex.android.ui.activity.QuanziActivity;
import com.draradex.android.ui.fragment.QuanziFragment;
import com.draradex.android.ui.fragment.QuanziListFragment;
import com.google.gson.Gson;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends AppTest {
    /**
     * The id of the circle the home feed's topics belong to, also opened directly as a circle
     * screen.
     */
    private static final String HOME = "5620b28d79b91c87efd64008";

    private static List<Object> data(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    private static List<String> topicTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object topic : data(list)) {
            titles.add(((Huati) topic).getTitle());
        }
        return titles;
    }

    private MainActivity community() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("debug", 0);
        return launch(MainActivity.class, intent).get();
    }

    private static View tab(MainActivity activity, Class<?> type) {
        // Returns the view of the first fragment of that type, or null while none is added;
        // callers therefore re-check inside await.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void homeFeedPagesTheCircleAndOpensATopic() throws Exception {
        final MainActivity activity = community();
        final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // the first page, then the next one as its end shows (the screen is tall)
        await("both pages", () -> data(feed).size() == 24);
        // newest first
        assertEquals("春日告白第一集太好哭了", topicTitles(feed).get(0));
        // Index 23 is the last of the 24 loaded, the fourth item of the second page.
        assertEquals("今年的年度好剧投票", topicTitles(feed).get(23));
        feed.scrollToPosition(0);
        await("the top", () -> find(feed, "春日告白第一集太好哭了") != null);
        ((View) find(feed, "春日告白第一集太好哭了").getParent().getParent()).performClick();
        // The click is made on the title's grandparent, so the test relies on the title sitting
        // two levels below the view that opens the topic; nextStartedActivity then pops that
        // launch.
        Intent detail = nextStartedActivity();
        assertEquals(HuatiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The topic handed to the detail screen belongs to the HOME circle.
        assertEquals(HOME, ((Huati) detail.getSerializableExtra("huati")).getQzid());
    }

    /**
     * The 250 dp height keeps the first 20 topics from reaching the end of the screen, so unlike
     * the tall-screen test the second page waits for loadMoreFailsAndRetries to scroll.
     */
    @Test
    @Config(qualifiers = "+h250dp")
    public void aLaterPageThatFailsIsAskedForAgainAndAFailedRefreshStops() throws Exception {
        final MainActivity activity = community();
        final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recyclerview);
        await("the first page", () -> data(feed).size() == 20);
        loadMoreFailsAndRetries(feed, 24);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        serverDown();
        // setRefreshing does not call the refresh listener, so the test calls onRefresh itself on
        // each fragment that listens; with the server down the refresh fails and the spinner must
        // stop.
        swipe.setRefreshing(true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
        await("the spinner to stop", () -> !swipe.isRefreshing());
        // The server comes back before the circle screen opens, so its first page loads.
        serverUp();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanziActivity.class).putExtra("quanzi", circle(HOME, 0));
        final RecyclerView topics = (RecyclerView) launch(QuanziActivity.class, intent).get().findViewById(R.id.recyclerview);
        await("the circle's first page", () -> data(topics).size() == 20);
        // The circle screen pages the same way: 20 topics, then 24 after the failed and retried
        // footer.
        loadMoreFailsAndRetries(topics, 24);
    }

    @Test
    public void circlesShowBannerGridAndListAndOpenTheirPages() throws Exception {
        final MainActivity activity = community();
        // a failed first load offers a retry
        serverDown();
        // With the server down, the circles tab's first load fails and shows the retry text that
        // MultipleStatusView's empty view uses.
        tap(find(activity.findViewById(R.id.bottom_navigation_bar), "热门圈子"));
        // tab is null until the fragment is added, hence the null check inside the condition.
        await("the retry", () -> tab(activity, QuanziFragment.class) != null
                && find(tab(activity, QuanziFragment.class), "暂无内容，点击重试") != null);
        serverUp();
        tap(find(tab(activity, QuanziFragment.class), "暂无内容，点击重试"));
        await("the circles", () -> tab(activity, QuanziFragment.class) != null
                && find(tab(activity, QuanziFragment.class), "音乐现场") != null);
        View circles = tab(activity, QuanziFragment.class);
        // the grid leaves out the first circle
        assertEquals(null, find(circles.findViewById(R.id.recyclerview), "追剧广场"));
        Banner banner = (Banner) circles.findViewById(R.id.banner);
        // A tap on the banner opens a topic screen; a tap in the circle grid then opens a circle
        // screen carrying that circle's bean.
        tap(banner);
        Intent topic = nextStartedActivity();
        assertEquals(HuatiDetailActivity.class.getName(), topic.getComponent().getClassName());
        tap(find(circles, "综艺迷"));
        Intent circle = nextStartedActivity();
        assertEquals(QuanziActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("c2", ((Quanzi) circle.getSerializableExtra("quanzi")).get_id());

        tap(find(activity.findViewById(R.id.bottom_navigation_bar), "圈子"));
        await("the list", () -> tab(activity, QuanziListFragment.class) != null
                && find(tab(activity, QuanziListFragment.class), "官方公告") != null);
        View list = tab(activity, QuanziListFragment.class);
        // find returns only shown views, so null means this tab shows no view with that text.
        assertEquals(null, find(list, "音乐现场"));
        tap(find(list, "电影夜"));
        assertEquals("c3", ((Quanzi) nextStartedActivity().getSerializableExtra("quanzi")).get_id());
    }

    /**
     * Scrolls list to its footer and waits for its end, so that no page of this order is still on
     * its way when the order is switched.
     */
    private void toTheEnd(final RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await("the end of the list", () -> find(list, "没有更多了") != null);
    }

    private Quanzi circle(String id, int lock) {
        // Only _id and lock come from the JSON; the other fields stay as the bean leaves them.
        Quanzi quanzi = new Gson().fromJson("{\"_id\":\"" + id + "\",\"lock\":" + lock + "}", Quanzi.class);
        return quanzi;
    }

    @Test
    public void aCircleOrdersItsTopicsAndPublishingRespectsTheLock() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanziActivity.class).putExtra("quanzi", circle(HOME, 0));
        QuanziActivity activity = launch(QuanziActivity.class, intent).get();
        final RecyclerView topics = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // With the default screen both pages load without scrolling; the first order shown is kept
        // as byReply.
        await("the topics", () -> data(topics).size() == 24);
        final List<String> byReply = topicTitles(topics);
        toTheEnd(topics);
        tap(activity.findViewById(R.id.tv_new_publish));
        // Both conditions are needed: the list differs from byReply as soon as it starts
        // refilling, before all 24 of the new order are in.
        await("the newest posts", () -> !topicTitles(topics).equals(byReply) && data(topics).size() == 24);
        assertEquals("春日告白第一集太好哭了", topicTitles(topics).get(0));
        toTheEnd(topics);
        tap(activity.findViewById(R.id.tv_reply));
        // Switching back yields exactly the first order again.
        await("the newest replies", () -> topicTitles(topics).equals(byReply));

        shadowOf(activity).clickMenuItem(R.id.action_publish);
        Intent publish = nextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(HOME, publish.getStringExtra("qzid"));

        // The same intent now carries circle c4 with lock 1, for which publishing only shows the
        // locked tip.
        intent.putExtra("quanzi", circle("c4", 1));
        activity = launch(QuanziActivity.class, intent).get();
        shadowOf(activity).clickMenuItem(R.id.action_publish);
        assertEquals(activity.getString(R.string.publish_locked_tips), toast());
        // null because nextStartedActivity already popped the publish launch above, and this menu
        // click starts nothing.
        assertEquals(null, nextStartedActivity());
    }

    @Test
    public void aTopicShowsItsCommentsInEachOrderAndTakesANewOne() throws Exception {
        Huati topic = topicOf("c2", "综艺里最喜欢的嘉宾");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuatiDetailActivity.class).putExtra("huati", topic);
        final HuatiDetailActivity activity = launch(HuatiDetailActivity.class, intent).get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The expected count comes from the server's own listing, read by topicOf.
        await("the comments", () -> data(list).size() == topic.getComment_num());
        assertTrue(texts(list).contains("阅 " + topic.getViews()));
        final List<String> byTime = commentTexts(list);
        tap(activity.findViewById(R.id.ll_comment_reverse));
        // Waiting on both the size and the difference avoids comparing a list that is still partly
        // loaded.
        await("the reversed comments", () -> commentTexts(list).size() == byTime.size() && !commentTexts(list).equals(byTime));
        List<String> reversed = new ArrayList<>(byTime);
        java.util.Collections.reverse(reversed);
        assertEquals(reversed, commentTexts(list));

        // With the field empty, sending only toasts the empty-comment tip.
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals(activity.getString(R.string.publish_comment_empty_tips), toast());
        ((EditText) activity.findViewById(R.id.edt_comment)).setText("我也来说两句");
        activity.findViewById(R.id.iv_send).performClick();
        await("the sent comment", () -> commentTexts(list).contains("我也来说两句"));
        // Re-reading the server shows the count rose by one, so the comment was stored there and
        // not only added on screen.
        assertEquals(topic.getComment_num() + 1, topicOf("c2", "综艺里最喜欢的嘉宾").getComment_num());
    }

    @Test
    public void publishingNeedsTitleOrTextAndTheTopicIsThenListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("qzid", "c3");
        PublishActivity activity = launch(PublishActivity.class, intent).get();
        // Sending with neither title nor text toasts the empty tip; the text alone is then enough.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(activity.getString(R.string.publish_huati_empty_tips), toast());
        ((EditText) activity.findViewById(R.id.edt_text)).setText("这部电影的结尾大家怎么看");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // The screen finishing is the sign that the post went through.
        await("the screen to close", activity::isFinishing);
        // The new topic has no title, so it is looked up by the empty title.
        assertEquals("这部电影的结尾大家怎么看", topicOf("c3", "").getText());
    }

    private static List<String> commentTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (Object comment : data(list)) {
            texts.add(((Comment) comment).getText());
        }
        return texts;
    }

    /** The topic of circle qzid with that title, as the server lists it now. */
    private Huati topicOf(String qzid, String title) throws Exception {
        // One page of up to 50 topics ordered by public_time; a topic outside that page gives
        // null.
        String url = server.baseUrl() + "/api_moblie_idol_userquanzi.php?action=get_message_list&page=1&count=50&order=public_time&qzid=" + qzid;
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(new java.net.URL(url).openStream(), "UTF-8")) {
            com.google.gson.JsonArray list = com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("list");
            for (com.google.gson.JsonElement e : list) {
                Huati huati = new Gson().fromJson(e, Huati.class);
                if (huati.getTitle().equals(title)) {
                    return huati;
                }
            }
        }
        return null;
    }
}
