/*
 * Stand-in for the app's content server, which can't be had: a small working replacement that
 * answers every request the app makes (RetrofitUtil's setting points the app at it). Its content
 * comes from data.json beside it; lists are filtered, sorted and paged as asked, posted comments,
 * topics, feedback and player-error reports are stored, and the media it lists (HLS playlists with
 * MPEG-TS segments, one MP4 file, placeholder PNG images, the companion app's file) are served by
 * it too, at the address the request came to. The download flag of the init value is its own
 * setting. Run alone: ContentServer [port [download flag]].
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * One instance loads data.json once, expands the movie list and seeds the topics in its
 * constructor, then answers every path through handle, route and one builder per endpoint. Movies
 * stay unchanged after construction, while topics, comments, feedback and player errors grow with
 * posted requests and last as long as the instance. Every absolute URL it hands out is built from
 * the request's Host header, so the same data works for whatever address a client used.
 */
public class ContentServer {
    /** Length of each HLS segment, in seconds. */
    static final int SEGMENT_SECONDS = 4;
    /**
     * Segment count of every HLS playlist; with SEGMENT_SECONDS of 4 each stream lasts 12 s, the
     * same as FILE_SECONDS. It also bounds the segment index that media accepts.
     */
    static final int SEGMENTS = 3;
    /** Length of the MP4 film, in seconds. */
    static final int FILE_SECONDS = 12;
    /** How many episodes of a variety show come with the show. */
    static final int VARIETY_PAGE = 20;
    /**
     * A movie id is appended to this prefix to give web_url, both in movie and in the home banner
     * slides.
     */
    private static final String WEB_URL = "tvapp://media.example/start?action=television&tv_collectionid=";
    /**
     * Day names indexed with Sunday as 0, matching Calendar.DAY_OF_WEEK - 1 in schedule and the
     * day loop in live.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<JsonObject> movies;
    private final HttpServer server;
    /**
     * Volatile because setDownload may be called from a thread other than the one serving
     * requests.
     */
    private volatile int download;
    /**
     * Read by circle, circleBanner and topicList while postTopic may append, which a copy-on-write
     * list permits without locking.
     */
    private final List<JsonObject> topics = new CopyOnWriteArrayList<>();
    /**
     * Keyed by topic _id. loadTopics and postTopic both create an entry whenever they create a
     * topic, so postComment always finds a list for a topic that findTopic returns.
     */
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
    /**
     * Each entry is the request's whole merged parameter map, as store adds it.
     */
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> playerErrors = new CopyOnWriteArrayList<>();
    /**
     * One counter shared by topic ids ("t" + n) and comment ids ("m" + n), so the two kinds draw
     * interleaved numbers.
     */
    private final AtomicInteger ids = new AtomicInteger();
    /** Pause after each KB of a media file, as a slow network would (0: none). */
    private volatile long mediaDelayMillis;

    /**
     * data must be parsed before loadMovies and loadTopics, which both read it.
     * getResourceAsStream gives null when data.json is not beside the class, and the reader then
     * throws. The socket is bound here but nothing is served until start.
     */
    public ContentServer(int port, int download) throws IOException {
        this.download = download;
        try (InputStream in = ContentServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        movies = loadMovies();
        loadTopics();
        // Port 0 binds an ephemeral port, which baseUrl then reports. Backlog 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The single context "/" matches every path, so every request goes through handle.
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        // Port 8765 and download flag 1 are the defaults. An argument that is not a number throws
        // NumberFormatException before anything is bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ContentServer server = new ContentServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 1);
        server.start();
        System.out.println("Content server on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // Zero delay: exchanges still in progress are not waited for.
        server.stop(0);
    }

    public String baseUrl() {
        // Reads the bound port, so it gives the real port even when the server was created with
        // port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The init value's download flag: 1 gives the movie tabs, anything else the community tabs. */
    public void setDownload(int download) {
        this.download = download;
    }

    /** Sends media files slowly: a pause of millis after each KB. */
    public void setMediaDelay(long millis) {
        this.mediaDelayMillis = millis;
    }

    public List<Map<String, String>> getFeedback() {
        return feedback;
    }

    public List<Map<String, String>> getPlayerErrors() {
        return playerErrors;
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                // Body parameters are merged over the query, so a key in both takes the body's
                // value: ?page=2 with body page=3 gives 3.
                q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Object answer = route(path, q, base, exchange);
            // There are three outcomes. A JsonElement is sent as JSON with 200, null gives 404,
            // and any other value (Boolean.TRUE) means the route already sent its own response.
            if (answer instanceof JsonElement) {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                send(exchange, 404, "text/plain", ("No such content: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Runtime errors, such as a non-numeric page or a data entry missing a field, become a
            // 400 whose body is the exception text.
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // In finally, so the exchange is ended on every path, including errors.
            exchange.close();
        }
    }

    /** A JsonElement to send as JSON, null for 404, or anything else when the route answered itself. */
    private Object route(String path, Map<String, String> q, String base, HttpExchange exchange) throws IOException {
        // A missing action becomes "", so paths that need one fall through to null and a 404.
        String action = q.getOrDefault("action", "");
        Matcher m;
        if (path.equals("/open_manu_hj.php")) {
            JsonObject init = new JsonObject();
            init.addProperty("download", download);
            return init;
        } else if (path.equals("/api_moblie_idol_television.php") && action.equals("get_television_index_v4")) {
            return home(base);
        } else if ((m = Pattern.compile("/television_v3/area_(\\d+)\\.json").matcher(path)).matches()) {
            return areas(Integer.parseInt(m.group(1)));
        } else if (path.equals("/api_moblie_television.php") && action.equals("get_television_list_v3")) {
            return typeList(q, base);
        } else if (path.equals("/api_moblie_television.php") && action.equals("get_television_sublist")) {
            return sublist(q, base);
        } else if (path.equals("/api_moblie_television.php") && action.equals("get_television_related_movie_list")) {
            JsonObject movie = movieData(q.get("movieid"));
            // The related list goes through page, so the page and count parameters apply.
            return movie == null ? null : page(related(movie, base), q);
        } else if (path.equals("/search_v5.php") && action.equals("search_movie")) {
            return search(q, base);
        } else if ((m = Pattern.compile("/television_v2/(\\w+)\\.json").matcher(path)).matches()) {
            JsonObject movie = movieData(m.group(1));
            return movie == null ? null : movie(movie, base, true);
        } else if (path.equals("/tv_station/program_list.json")) {
            return live();
        } else if (path.equals("/tv_station/program_list_library_v2.json")) {
            return schedule(base);
        } else if (path.equals("/common_statistic.php") && action.equals("movie_pay_error")) {
            // The report is stored only when tv_collection_id and error_code are both non-blank;
            // otherwise the answer is a 404.
            return store(playerErrors, q, "tv_collection_id", "error_code");
        } else if (path.equals("/api_moblie_idol.php") && action.equals("feedback")) {
            return store(feedback, q, "text", "contact");
        } else if ((m = Pattern.compile("/userquanzi/type_list/(\\d+)\\.json").matcher(path)).matches()) {
            return circles(Integer.parseInt(m.group(1)), base);
        } else if (path.equals("/userquanzi/lunbotu_hj.json")) {
            return circleBanner(base);
        } else if (path.equals("/api_moblie_idol_userquanzi.php")) {
            switch (action) {
                case "get_message_list":
                    return topicList(q, base);
                case "get_message_comment_list":
                    return commentList(q, base);
                case "commit_message_comment":
                    return postComment(q, base);
                case "commit_message":
                    return postTopic(q, base);
                default:
                    return null;
            }
        } else if (path.equals("/getfullscreen")) {
            return episodes(q);
        } else if (path.equals("/android/app_download.php")) {
            // The body is fixed text under the package content type. Returning TRUE stops handle
            // from sending a second response.
            send(exchange, 200, "application/vnd.android.package-archive", "companion app package placeholder".getBytes(StandardCharsets.UTF_8));
            return Boolean.TRUE;
        } else if (path.startsWith("/media/") || path.startsWith("/img/")) {
            // A media path that matches no known movie, segment or image gives false, and so a
            // 404.
            return media(path, exchange) ? Boolean.TRUE : null;
        }
        return null;
    }

    // ---- movies ----

    /** The movies of data.json, with the more_series expanded. */
    private List<JsonObject> loadMovies() {
        // Movies listed in full in data.json come first, in file order. Generated more_series
        // entries follow, which matters to schedule's index-based days.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("movies")) {
            list.add(e.getAsJsonObject());
        }
        // more series of one area, given by title only
        JsonObject more = data.getAsJsonObject("more_series");
        JsonArray titles = more.getAsJsonArray("titles");
        for (int i = 0; i < titles.size(); i++) {
            JsonObject m = new JsonObject();
            // Generated ids run m1, m2 and so on. They share area, add_time and episode count from
            // more_series, and all have type 2.
            m.addProperty("_id", "m" + (i + 1));
            m.addProperty("title", titles.get(i).getAsString());
            m.addProperty("type", 2);
            m.addProperty("area", str(more, "area"));
            // The rating drops 0.1 per title: i=0 gives "7.4" and i=3 gives "7.1". Locale.US keeps
            // a dot as decimal mark. Views drop by 500 in the same way: 20000, 19500 and so on.
            m.addProperty("rating", String.format(Locale.US, "%.1f", 7.4 - i * 0.1));
            m.addProperty("view", 20000 - i * 500);
            m.addProperty("add_time", str(more, "add_time"));
            m.add("episodes", more.get("episodes"));
            JsonArray stars = new JsonArray();
            stars.add("群星");
            m.add("stars", stars);
            m.addProperty("desc", titles.get(i).getAsString() + "的故事。");
            list.add(m);
        }
        return list;
    }

    /** A copy of the movies, which the caller may sort. */
    private List<JsonObject> moviesData() {
        // The list is copied so that byRating's in-place sort never reorders the shared field. The
        // elements are the same objects, which related relies on for its identity test.
        return new ArrayList<>(movies);
    }

    /**
     * Linear scan by _id. An unknown or null id gives null, which routes turn into a 404.
     */
    private JsonObject movieData(String id) {
        for (JsonObject m : moviesData()) {
            if (m.get("_id").getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        // A missing key gives "". A key holding an object or array would throw from getAsString.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * The three sizes differ only in their _s, _m and _o suffixes. media serves any of them as a
     * generated PNG.
     */
    private static JsonObject image(String base, String name) {
        JsonObject img = new JsonObject();
        img.addProperty("thumbnail_pic", base + "/img/" + name + "_s.png");
        img.addProperty("middle_pic", base + "/img/" + name + "_m.png");
        img.addProperty("origin_pic", base + "/img/" + name + "_o.png");
        return img;
    }

    /** A movie as the app reads it; full adds stars, related movies and videos. */
    private JsonObject movie(JsonObject d, String base, boolean full) {
        String id = str(d, "_id");
        int type = d.get("type").getAsInt();
        int episodes = d.get("episodes").getAsInt();
        JsonObject m = new JsonObject();
        m.addProperty("_id", id);
        m.addProperty("title", str(d, "title"));
        m.addProperty("type", type);
        m.addProperty("area", str(d, "area"));
        m.addProperty("rating", str(d, "rating"));
        m.addProperty("view", d.get("view").getAsInt());
        m.addProperty("add_time", str(d, "add_time"));
        m.addProperty("status", "1");
        m.addProperty("desc", str(d, "desc"));
        // Type 3 gets an empty full_desc_str; the other types get the total episode count.
        m.addProperty("full_desc_str", type == 3 ? "" : "全" + episodes + "集");
        m.addProperty("episode_count", episodes);
        // Type 1 gets a fixed text, type 3 the count of issues, and the rest the count of
        // episodes. For type 2 with 30 episodes this gives "更新至30集".
        String update = type == 1 ? "正片" : type == 3 ? "更新至第" + episodes + "期" : "更新至" + episodes + "集";
        m.addProperty("update_desc_str", update);
        m.addProperty("update_text", type == 1 ? "" : "每周五更新");
        m.addProperty("download_type", 1);
        m.addProperty("web_url", WEB_URL + id);
        m.add("cover", image(base, id));
        m.add("screen_img", image(base, id + "_screen"));
        List<String> stars = new ArrayList<>();
        for (JsonElement s : d.getAsJsonArray("stars")) {
            stars.add(s.getAsString());
        }
        m.addProperty("stars_str", String.join(" ", stars));
        JsonArray sublist = new JsonArray();
        // episodes(d, base) caps a variety show (type 3) at its newest VARIETY_PAGE episodes;
        // other types list them all.
        for (JsonObject subset : episodes(d, base)) {
            sublist.add(subset);
        }
        m.add("sublist", sublist);
        if (full) {
            JsonArray starlist = new JsonArray();
            for (String s : stars) {
                JsonObject star = new JsonObject();
                star.addProperty("name", s);
                // The logo path comes from a hash of the name, so the same star always gets the
                // same path and image.
                star.addProperty("logo_img", base + "/img/star_" + Math.abs(s.hashCode()) + ".png");
                starlist.add(star);
            }
            m.add("starlist", starlist);
            JsonArray relate = new JsonArray();
            for (JsonObject r : related(d, base)) {
                relate.add(r);
            }
            m.add("relate_movie_list", relate);
            JsonArray videos = new JsonArray();
            JsonObject preview = new JsonObject();
            preview.addProperty("title", str(d, "title") + " 预告片");
            preview.addProperty("dsc", "抢先看");
            preview.addProperty("url_source", base + "/media/" + id + "/preview_low.m3u8");
            videos.add(preview);
            m.add("relate_video_list", videos);
            // live_obj is present only for movies whose data has a live object. Its time is the
            // coming Friday at 20:00, in epoch milliseconds.
            if (d.has("live")) {
                JsonObject l = d.getAsJsonObject("live");
                JsonObject live = new JsonObject();
                live.addProperty("live_title", str(l, "title"));
                live.addProperty("live_station", str(l, "station"));
                live.addProperty("tvid", l.get("tvid").getAsInt());
                live.addProperty("isliving", 0);
                live.addProperty("live_time", String.valueOf(nextFriday20h()));
                m.add("live_obj", live);
            }
        }
        return m;
    }

    private static long nextFriday20h() {
        // Starts at today 20:00:00.000 local time and steps one day at a time until it reaches a
        // Friday that is not yet past. On Thursday at 10:00 the result is the next day at 20:00.
        // On Friday at 21:00 it is seven days later.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY || c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * Builds episode i, counted from 1. Its _id is movieid_i, which episodes(q) later splits at
     * the last underscore.
     */
    private JsonObject subset(JsonObject d, int i, String base) {
        String id = str(d, "_id");
        int type = d.get("type").getAsInt();
        boolean empty = false;
        // Episode numbers listed under "empty" get isempty 1 and none of the URL fields below.
        if (d.has("empty")) {
            for (JsonElement e : d.getAsJsonArray("empty")) {
                empty |= e.getAsInt() == i;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("_id", id + "_" + i);
        s.addProperty("episode", String.valueOf(i));
        s.addProperty("type", type);
        s.addProperty("isempty", empty ? 1 : 0);
        s.addProperty("title", type == 1 ? str(d, "title") : type == 3 ? str(d, "title") + " 第" + i + "期" : str(d, "title") + " 第" + i + "集");
        s.addProperty("dsc", "");
        s.addProperty("url_page", base + "/web/" + id + "/" + i);
        if (!empty) {
            String media = base + "/media/" + id + "/" + i;
            // The file flag chooses .mp4 over .m3u8 URLs. The three qualities differ only in name,
            // since media ignores the quality part.
            boolean file = d.has("file") && d.get("file").getAsBoolean();
            String low = file ? media + "_low.mp4" : media + "_low.m3u8";
            String high = file ? media + "_high.mp4" : media + "_high.m3u8";
            String sp = file ? media + "_super.mp4" : media + "_super.m3u8";
            s.addProperty("url_source", low);
            s.addProperty("url_download", low);
            JsonObject playlist = new JsonObject();
            playlist.addProperty("low", low);
            playlist.addProperty("high", high);
            playlist.addProperty("sp", sp);
            // The two maps name the top quality differently: "sp" in playlist and "_super" in
            // playlist_download.
            s.add("playlist", playlist);
            JsonObject download = new JsonObject();
            download.addProperty("low", low);
            download.addProperty("high", high);
            download.addProperty("_super", sp);
            s.add("playlist_download", download);
        }
        // Guests come from the movie, so every episode of it carries the same starlist.
        if (d.has("guests")) {
            JsonArray guests = new JsonArray();
            for (JsonElement g : d.getAsJsonArray("guests")) {
                JsonObject star = new JsonObject();
                star.addProperty("name", g.getAsString());
                guests.add(star);
            }
            s.add("starlist", guests);
        }
        return s;
    }

    /** Other movies of its type first, the highest rated first, then the rest. */
    private List<JsonObject> related(JsonObject d, String base) {
        // byRating sorts before the split and the split keeps order, so each group stays highest
        // rated first. The test m != d compares identity, which works because moviesData copies
        // the list but not its objects.
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> other = new ArrayList<>();
        for (JsonObject m : byRating(moviesData())) {
            if (m != d) {
                (m.get("type").getAsInt() == d.get("type").getAsInt() ? same : other).add(movie(m, base, false));
            }
        }
        same.addAll(other);
        return same;
    }

    private static List<JsonObject> byRating(List<JsonObject> list) {
        // Ratings are numeric strings parsed as double. ArrayList's sort is stable, so equal
        // ratings keep data order.
        list.sort(Comparator.comparingDouble((JsonObject m) -> m.get("rating").getAsDouble()).reversed());
        return list;
    }

    private JsonObject home(String base) {
        JsonObject home = new JsonObject();
        home.addProperty("sys_time", String.valueOf(System.currentTimeMillis() / 1000));
        JsonArray banner = new JsonArray();
        List<JsonObject> top = byRating(moviesData());
        // Needs at least three movies in the data; with fewer, subList throws and the request gets
        // a 400.
        for (JsonObject m : top.subList(0, 3)) {
            JsonObject slide = new JsonObject();
            slide.addProperty("image_url", base + "/img/" + str(m, "_id") + "_banner.png");
            slide.addProperty("title", str(m, "title"));
            slide.addProperty("web_url", WEB_URL + str(m, "_id"));
            banner.add(slide);
        }
        JsonObject lunbotu = new JsonObject();
        lunbotu.add("list", banner);
        lunbotu.addProperty("allcount", banner.size());
        home.add("lunbotu", lunbotu);
        JsonArray modules = new JsonArray();
        // Sections come in type order 2, 3, 1. Each takes up to six movies of its type, compared
        // as strings, from the rating-sorted list.
        String[][] sections = {{"2", "热播电视剧"}, {"3", "热门综艺"}, {"1", "精选电影"}};
        for (String[] section : sections) {
            JsonObject module = new JsonObject();
            module.addProperty("type", Integer.parseInt(section[0]));
            module.addProperty("title", section[1]);
            module.addProperty("area", "all");
            module.addProperty("logo", base + "/img/module_" + section[0] + ".png");
            JsonArray list = new JsonArray();
            for (JsonObject m : top) {
                if (m.get("type").getAsString().equals(section[0]) && list.size() < 6) {
                    list.add(movie(m, base, false));
                }
            }
            module.add("list", list);
            modules.add(module);
        }
        home.add("module", modules);
        // allcount here counts modules, always three, not movies.
        home.addProperty("allcount", modules.size());
        return home;
    }

    private JsonObject areas(int type) {
        JsonArray list = new JsonArray();
        JsonObject names = data.getAsJsonObject("areas");
        // Areas come in the key order of data's areas object. Each is listed once, thanks to the
        // break, if any movie of the asked type has it. value is the key and name is its display
        // text.
        for (String area : names.keySet()) {
            for (JsonObject m : moviesData()) {
                if (m.get("type").getAsInt() == type && str(m, "area").equals(area)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("name", names.get(area).getAsString());
                    a.addProperty("value", area);
                    list.add(a);
                    break;
                }
            }
        }
        return envelope(list, list.size());
    }

    private JsonObject typeList(Map<String, String> q, String base) {
        String type = q.get("type");
        String area = q.getOrDefault("area", "all");
        String sort = q.getOrDefault("sort", "new");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : moviesData()) {
            // The type is compared as a string. A request without a type matches nothing and gets
            // an empty page.
            if (m.get("type").getAsString().equals(type) && ("all".equals(area) || str(m, "area").equals(area))) {
                found.add(m);
            }
        }
        Comparator<JsonObject> order;
        // "hot" sorts by views and "rate" by rating; any other value sorts newest first by
        // add_time.
        if ("hot".equals(sort)) {
            order = Comparator.comparingInt((JsonObject m) -> m.get("view").getAsInt()).reversed();
        } else if ("rate".equals(sort)) {
            order = Comparator.comparingDouble((JsonObject m) -> m.get("rating").getAsDouble()).reversed();
        } else {
            // add_time is compared as a string, which orders by date only while all values share
            // one sortable format.
            order = Comparator.comparing((JsonObject m) -> str(m, "add_time")).reversed();
        }
        found.sort(order);
        List<JsonObject> movies = new ArrayList<>();
        for (JsonObject m : found) {
            movies.add(movie(m, base, false));
        }
        return page(movies, q);
    }

    /** The episodes a movie comes with: all in order, or for a variety show its newest page, newest first. */
    private List<JsonObject> episodes(JsonObject d, String base) {
        // A variety show with 35 episodes gives episodes 35 down to 16; other types keep 1 to N.
        List<JsonObject> list = allEpisodes(d, base);
        if (d.get("type").getAsInt() == 3) {
            Collections.reverse(list);
            return list.subList(0, Math.min(list.size(), VARIETY_PAGE));
        }
        return list;
    }

    private List<JsonObject> allEpisodes(JsonObject d, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 1; i <= d.get("episodes").getAsInt(); i++) {
            list.add(subset(d, i, base));
        }
        return list;
    }

    /** The episodes page by page; order -1 is newest first. */
    private JsonObject sublist(Map<String, String> q, String base) {
        // collection_id must name a known movie, or the answer is a 404.
        JsonObject d = movieData(q.get("collection_id"));
        if (d == null) {
            return null;
        }
        List<JsonObject> list = allEpisodes(d, base);
        // Unlike episodes(d, base), every episode is listed, paged. With 35 episodes, order -1 and
        // page 2 at the default count of 20, the page holds episodes 15 down to 1.
        if ("-1".equals(q.get("order"))) {
            Collections.reverse(list);
        }
        return page(list, q);
    }

    private JsonObject search(Map<String, String> q, String base) {
        String key = q.getOrDefault("q", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : moviesData()) {
            // A case-sensitive substring match on the title. A blank query finds nothing rather
            // than everything.
            if (!key.isEmpty() && str(m, "title").contains(key)) {
                found.add(movie(m, base, false));
            }
        }
        return page(found, q);
    }

    /** The days of the coming week, each with the movies that air that day. */
    private JsonObject schedule(String base) {
        JsonArray days = new JsonArray();
        // Uses data order, not rating order, because days are picked by index below.
        List<JsonObject> movies = moviesData();
        Calendar c = Calendar.getInstance();
        for (int day = 0; day < 7; day++) {
            JsonObject schedule = new JsonObject();
            // Calendar gives Sunday as 1, so subtracting 1 indexes WEEK and matches the weekday
            // numbers of the test below.
            int week = c.get(Calendar.DAY_OF_WEEK) - 1;
            schedule.addProperty("date", new SimpleDateFormat("MM月dd日", Locale.CHINA).format(c.getTime()) + " 周" + WEEK[week]);
            JsonArray list = new JsonArray();
            for (int i = 0; i < movies.size(); i++) {
                // The movie at index i airs on weekdays i % 7 and the one where (i + 3) % 7
                // matches, two distinct days since 3 is not a multiple of 7. Index 0 airs on
                // Sunday (0) and Wednesday (3). Index 5 airs on Friday and Monday.
                if (i % 7 == week || (i + 3) % 7 == week) {
                    JsonObject m = movie(movies.get(i), base, false);
                    // The starlist here holds names only, without the logos that full detail adds.
                    JsonArray starlist = new JsonArray();
                    for (JsonElement s : movies.get(i).getAsJsonArray("stars")) {
                        JsonObject star = new JsonObject();
                        star.addProperty("name", s.getAsString());
                        starlist.add(star);
                    }
                    m.add("starlist", starlist);
                    list.add(m);
                }
            }
            schedule.add("list", list);
            days.add(schedule);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return envelope(days, days.size());
    }

    /** The programme of every day of the week (day "0" is Sunday), in the order they are stored. */
    private JsonObject live() {
        JsonArray list = new JsonArray();
        // Every slot of data's live array is repeated for each of the seven days, so the list
        // holds 7 times the number of slots, grouped by day.
        for (int day = 0; day < 7; day++) {
            for (JsonElement e : data.getAsJsonArray("live")) {
                JsonObject slot = e.getAsJsonObject();
                JsonObject programme = new JsonObject();
                programme.addProperty("day", String.valueOf(day));
                programme.addProperty("title", str(slot, "title") + " 周" + WEEK[day]);
                programme.addProperty("xbegintime", str(slot, "begin"));
                programme.addProperty("xendtime", str(slot, "end"));
                programme.addProperty("is_live", 0);
                JsonObject station = new JsonObject();
                station.addProperty("title", str(slot, "station"));
                station.addProperty("tvid", slot.get("tvid").getAsInt());
                programme.add("tvstation", station);
                list.add(programme);
            }
        }
        return envelope(list, list.size());
    }

    private JsonObject episodes(Map<String, String> q) {
        String vid = q.getOrDefault("vid", "");
        JsonObject answer = new JsonObject();
        // Cutting at the last underscore recovers the movie id from a vid: "m3_5" gives "m3". The
        // episode number after the cut is not checked.
        int cut = vid.lastIndexOf('_');
        JsonObject d = cut < 0 ? null : movieData(vid.substring(0, cut));
        if (d == null) {
            // An unknown or malformed vid is reported in the JSON as errCode 404; the HTTP status
            // is still 200.
            answer.addProperty("errCode", 404);
            return answer;
        }
        answer.addProperty("errCode", 0);
        JsonObject result = new JsonObject();
        result.addProperty("videoItemType", d.get("type").getAsInt() == 3 ? "variety" : "episode");
        JsonArray videoData = new JsonArray();
        JsonObject current = new JsonObject();
        current.addProperty("DMContentKey", "dm_" + vid);
        current.addProperty("isHaveDM", 1);
        videoData.add(current);
        result.add("videoData", videoData);
        JsonArray recommended = new JsonArray();
        // Every episode 1 to N is listed, whatever the movie type and without the variety cap.
        for (int i = 1; i <= d.get("episodes").getAsInt(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("vid", str(d, "_id") + "_" + i);
            item.addProperty("title", str(d, "title") + " " + i);
            item.addProperty("skipStart", 0);
            item.addProperty("skipEnd", 0);
            item.addProperty("isHaveDM", "1");
            item.addProperty("DMContentKey", "dm_" + str(d, "_id") + "_" + i);
            item.addProperty("circleShareKey", "share_" + str(d, "_id"));
            item.addProperty("payStatus", 0);
            item.addProperty("shareImgUrl", "");
            recommended.add(item);
        }
        result.add("recomVideodata", recommended);
        answer.add("result", result);
        return answer;
    }

    // ---- circles, topics, comments ----

    private void loadTopics() {
        JsonArray users = data.getAsJsonArray("users");
        JsonArray lines = data.getAsJsonArray("comments");
        long now = System.currentTimeMillis();
        // n numbers topics from 1 across all groups. The values below derive from it, and users
        // and comments must be non-empty or the modulo throws.
        int n = 0;
        for (JsonElement group : data.getAsJsonArray("topics")) {
            String qzid = str(group.getAsJsonObject(), "qzid");
            for (JsonElement title : group.getAsJsonObject().getAsJsonArray("titles")) {
                n++;
                JsonObject topic = topic(qzid, title.getAsString(), "说说我对「" + title.getAsString() + "」的看法。",
                        users.get(n % users.size()).getAsString(), now - n * 3_600_000L);
                // For n=3, views are 100 + 111 = 211 and recom_time lies 21 hours back (21 % 24).
                // public_time lies n hours back, so 3 hours for this topic.
                topic.addProperty("views", 100 + n * 37 % 500);
                topic.addProperty("recom_time", now - (n * 7 % 24) * 3_600_000L);
                List<JsonObject> list = new ArrayList<>();
                // n % 4 seeded comments, from 0 to 3. Comment i takes line n+i, user n+i+1, a time
                // (n*10 - i) minutes back and (n+i) % 5 likes.
                for (int i = 0; i < n % 4; i++) {
                    list.add(comment(lines.get((n + i) % lines.size()).getAsString(), users.get((n + i + 1) % users.size()).getAsString(),
                            now - (n * 10 - i) * 60_000L, (n + i) % 5));
                }
                // Every third topic gets one image.
                if (n % 3 == 0) {
                    JsonArray images = new JsonArray();
                    images.add(imageItem("topic_" + n));
                    topic.add("images", images);
                }
                // The copy-on-write list lets postComment append later. comment_num starts at the
                // seeded count.
                comments.put(str(topic, "_id"), new CopyOnWriteArrayList<>(list));
                topic.addProperty("comment_num", list.size());
                topics.add(topic);
            }
        }
    }

    private JsonObject topic(String qzid, String title, String text, String nickname, long time) {
        JsonObject topic = new JsonObject();
        topic.addProperty("_id", "t" + ids.incrementAndGet());
        topic.addProperty("qzid", qzid);
        topic.addProperty("title", title);
        topic.addProperty("text", text);
        // & is escaped before <, so the & of "&lt;" is not escaped again. "a<b & c" gives
        // "<p>a&lt;b &amp; c</p>". > is left as it is.
        topic.addProperty("html_text", "<p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p>");
        topic.addProperty("public_time", time);
        // recom_time starts equal to public_time; loadTopics sets its own value for seeded topics.
        topic.addProperty("recom_time", time);
        topic.addProperty("views", 0);
        topic.addProperty("comment_num", 0);
        topic.add("images", new JsonArray());
        topic.add("userinfo", user(nickname));
        return topic;
    }

    private static JsonObject user(String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("nickname", nickname);
        JsonObject image = new JsonObject();
        // The path is stored relative and only made absolute by absolute() when sent. Each
        // nickname hashes to the same avatar.
        image.addProperty("thumbnail_pic", "/img/user_" + Math.abs(nickname.hashCode()) + ".png");
        user.add("image", image);
        return user;
    }

    private static JsonObject imageItem(String name) {
        JsonObject item = new JsonObject();
        JsonObject url = new JsonObject();
        url.addProperty("thumbnail_pic", "/img/" + name + "_s.png");
        url.addProperty("middle_pic", "/img/" + name + "_m.png");
        item.add("img_url", url);
        JsonObject size = new JsonObject();
        JsonObject middle = new JsonObject();
        middle.addProperty("width", 240);
        middle.addProperty("height", 160);
        size.add("middle_pic", middle);
        item.add("size", size);
        return item;
    }

    private JsonObject comment(String text, String nickname, long time, int likes) {
        JsonObject comment = new JsonObject();
        // Comment ids start with "m", the same prefix as generated movie ids, but the two are
        // never looked up together.
        comment.addProperty("_id", "m" + ids.incrementAndGet());
        comment.addProperty("text", text);
        comment.addProperty("time", time);
        comment.addProperty("likes", likes);
        comment.add("userinfo", user(nickname));
        comment.add("images", new JsonArray());
        return comment;
    }

    /** Image paths are stored relative and given the address of the request. */
    private JsonObject absolute(JsonObject o, String base) {
        // A deep copy keeps the stored object relative, so each response gets its own Host prefix.
        // Without it, the first request's base would stay in the data for everyone.
        JsonObject copy = o.deepCopy();
        absolutize(copy, base);
        return copy;
    }

    private static void absolutize(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                // Only string values of object entries that start with "/img/" are rewritten. A
                // bare string directly inside an array is left relative.
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/img/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(base + v.getAsString()));
                } else {
                    absolutize(v, base);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                absolutize(v, base);
            }
        }
    }

    private JsonObject circle(JsonObject d, String base) {
        JsonObject circle = new JsonObject();
        String id = str(d, "_id");
        circle.addProperty("_id", id);
        circle.addProperty("title", str(d, "title"));
        circle.addProperty("desc", str(d, "desc"));
        circle.addProperty("lock", d.get("lock").getAsInt());
        circle.addProperty("img", base + "/img/circle_" + id + ".png");
        int count = 0;
        for (JsonObject t : topics) {
            count += str(t, "qzid").equals(id) ? 1 : 0;
        }
        // The count covers current topics, so it grows as postTopic adds them.
        circle.addProperty("message_num", count);
        return circle;
    }

    private JsonObject circles(int type, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("circles")) {
            // A circle is added once for each matching entry in its types, so the same type listed
            // twice would show the circle twice.
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("types")) {
                if (t.getAsInt() == type) {
                    list.add(circle(e.getAsJsonObject(), base));
                }
            }
        }
        return envelope(list, list.size());
    }

    /** The most viewed topics. */
    private JsonObject circleBanner(String base) {
        List<JsonObject> sorted = new ArrayList<>(topics);
        // Seeded topics have views from 100 to 599 and posted ones 0, so posted topics reach the
        // banner only when fewer than three exist.
        sorted.sort(Comparator.comparingInt((JsonObject t) -> t.get("views").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject t : sorted.subList(0, Math.min(3, sorted.size()))) {
            JsonObject slide = new JsonObject();
            slide.addProperty("title", str(t, "title"));
            slide.addProperty("image_url", base + "/img/banner_" + str(t, "_id") + ".png");
            slide.addProperty("qzid", str(t, "qzid"));
            slide.addProperty("messageid", str(t, "_id"));
            slide.add("message", absolute(t, base));
            list.add(slide);
        }
        JsonObject home = new JsonObject();
        home.add("lunbotu", envelope(list, list.size()));
        home.addProperty("sys_time", System.currentTimeMillis() / 1000);
        return home;
    }

    private JsonObject topicList(Map<String, String> q, String base) {
        String qzid = q.get("qzid");
        // Any order other than "recom_time" sorts by public_time. Either way the newest comes
        // first.
        final String order = "recom_time".equals(q.get("order")) ? "recom_time" : "public_time";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : topics) {
            if (str(t, "qzid").equals(qzid)) {
                found.add(absolute(t, base));
            }
        }
        found.sort(Comparator.comparingLong((JsonObject t) -> t.get(order).getAsLong()).reversed());
        return page(found, q);
    }

    private JsonObject findTopic(String id) {
        for (JsonObject t : topics) {
            if (str(t, "_id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private JsonObject commentList(Map<String, String> q, String base) {
        // An unknown messageid gives a 404.
        List<JsonObject> stored = comments.get(q.get("messageid"));
        if (stored == null) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : stored) {
            list.add(absolute(c, base));
        }
        // Storage order is insertion order, seeded then posted. "hot" sorts by likes, "time_rev"
        // reverses storage order, and anything else keeps it.
        String order = q.getOrDefault("order", "time");
        if (order.equals("hot")) {
            list.sort(Comparator.comparingInt((JsonObject c) -> c.get("likes").getAsInt()).reversed());
        } else if (order.equals("time_rev")) {
            Collections.reverse(list);
        }
        if (!q.containsKey("count")) {
            // Without a count the page size here is 10, not page's default of 20. Only this
            // request's map changes.
            q.put("count", "10");
        }
        return page(list, q);
    }

    private JsonObject postComment(Map<String, String> q, String base) {
        JsonObject topic = findTopic(q.get("messageid"));
        String text = q.getOrDefault("text", "").trim();
        // The topic must exist and the text must be non-blank, or the answer is a 404.
        if (topic == null || text.isEmpty()) {
            return null;
        }
        JsonObject comment = comment(text, "", System.currentTimeMillis(), 0);
        List<JsonObject> list = comments.get(str(topic, "_id"));
        list.add(comment);
        // comment_num is reset from the list's size after the append.
        topic.addProperty("comment_num", list.size());
        JsonObject response = new JsonObject();
        response.add("comment", absolute(comment, base));
        return response;
    }

    private JsonObject postTopic(Map<String, String> q, String base) {
        String title = q.getOrDefault("title", "").trim();
        String text = q.getOrDefault("text", "").trim();
        String qzid = q.get("qzid");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("circles")) {
            // The qzid must match a circle whose lock is 0. A locked or unknown circle gives a
            // 404.
            known |= str(e.getAsJsonObject(), "_id").equals(qzid) && e.getAsJsonObject().get("lock").getAsInt() == 0;
        }
        // At least one of title and text must be non-blank.
        if (!known || (title.isEmpty() && text.isEmpty())) {
            return null;
        }
        JsonObject topic = topic(qzid, title, text, "", System.currentTimeMillis());
        topics.add(topic);
        // An empty comment list is created right away so that postComment can add to the new
        // topic.
        comments.put(str(topic, "_id"), new CopyOnWriteArrayList<JsonObject>());
        JsonObject response = new JsonObject();
        // The new topic is sent under the key "comment", as the posted comment is in postComment.
        response.add("comment", absolute(topic, base));
        return response;
    }

    // ---- helpers ----

    private JsonObject store(List<Map<String, String>> into, Map<String, String> q, String... required) {
        for (String key : required) {
            if (q.getOrDefault(key, "").trim().isEmpty()) {
                return null;
            }
        }
        // Stores the whole map, action and any extra parameters included.
        into.add(q);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", 1);
        return ok;
    }

    /** One page of list: page (from 1) of count items, with the whole count. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> q) {
        // Both values are clamped to at least 1, and non-numbers throw, giving a 400. With 45
        // items, page 3 and count 20, items 40 to 44 are sent with allcount 45. A page past the
        // end is empty but still carries the total.
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int count = Math.max(1, Integer.parseInt(q.getOrDefault("count", "20")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) {
            items.add(list.get(i));
        }
        return envelope(items, list.size());
    }

    private static JsonObject envelope(JsonArray list, int allcount) {
        JsonObject envelope = new JsonObject();
        envelope.add("list", list);
        envelope.addProperty("allcount", allcount);
        // sys_time is in seconds, unlike the millisecond times of topics and comments.
        envelope.addProperty("sys_time", System.currentTimeMillis() / 1000);
        return envelope;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // URLDecoder turns + into a space and throws on a broken % escape, which becomes a
            // 400. A pair without = gives an empty value, and a repeated key keeps its last value.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes a length of 0 as a chunked body, which is how the empty 416 body of
        // ranged goes out.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- media ----

    /**
     * Serves /media/{movie}/{episode}_{quality}.m3u8 (its segments named relative to it, and a
     * blank last line) and those segments, the .mp4 film, and /img/ PNGs.
     */
    private boolean media(String path, HttpExchange exchange) throws IOException {
        Matcher m;
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path.hashCode()));
        } else if ((m = Pattern.compile("/media/(\\w+)/(\\w+)\\.m3u8").matcher(path)).matches()) {
            if (movieData(m.group(1)) == null) {
                return false;
            }
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < SEGMENTS; i++) {
                // Segment lines are relative: "1_low/seg0.ts" resolves against /media/id/ to a
                // path the segment pattern below matches.
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n")
                        .append(m.group(2)).append("/seg").append(i).append(".ts\n");
            }
            // EXT-X-ENDLIST marks the playlist as complete, with no live updates.
            playlist.append("#EXT-X-ENDLIST\n\n");
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/media/(\\w+)/\\w+/seg(\\d+)\\.ts").matcher(path)).matches()) {
            if (movieData(m.group(1)) == null || Integer.parseInt(m.group(2)) >= SEGMENTS) {
                return false;
            }
            // Bytes are seeded by the path's hash, so segments differ from each other while a
            // repeated request, such as a resumed Range, gets identical bytes.
            ranged(exchange, "video/mp2t", transportStream(path.hashCode()));
        } else if ((m = Pattern.compile("/media/(\\w+)/\\w+\\.mp4").matcher(path)).matches()) {
            if (movieData(m.group(1)) == null) {
                return false;
            }
            // Every .mp4 path gets the same FILE_SECONDS film, whatever episode or quality it
            // names.
            ranged(exchange, "video/mp4", mp4(FILE_SECONDS));
        } else {
            return false;
        }
        return true;
    }

    /** Sends body, or the part a "bytes=from-" Range asks for (206). */
    private void ranged(HttpExchange exchange, String type, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Only an open-ended "bytes=N-" with N above 0 gives a partial answer. "bytes=0-", closed
        // ranges and other forms get the whole body with 200.
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) > 0) {
            int from = Integer.parseInt(m.group(1));
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            // For a 12032-byte segment, "bytes=10000-" gives 206 with "bytes 10000-12031/12032"
            // and 2032 bytes.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(206, body.length - from);
            write(exchange, body, from);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        write(exchange, body, 0);
    }

    private void write(HttpExchange exchange, byte[] body, int from) throws IOException {
        try (OutputStream out = exchange.getResponseBody()) {
            // 1 KB chunks, flushed one by one so the delay paces what the client receives. With a
            // delay of 100 ms, 2032 bytes go as 1024 and 1008 bytes over about 200 ms.
            for (int at = from; at < body.length; at += 1024) {
                out.write(body, at, Math.min(1024, body.length - at));
                out.flush();
                if (mediaDelayMillis > 0) {
                    try {
                        Thread.sleep(mediaDelayMillis);
                    } catch (InterruptedException e) {
                        // An interrupted pause ends the response as an IOException.
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    /** MPEG-TS packets (188 bytes, sync byte 0x47) of the null PID, with a seed-dependent payload. */
    static byte[] transportStream(int seed) {
        // 64 packets of 188 bytes make 12032 bytes per segment.
        byte[] ts = new byte[188 * 64];
        for (int p = 0; p < 64; p++) {
            int at = p * 188;
            ts[at] = 0x47;
            // Bytes 1 and 2 carry PID 0x1FFF, the null PID.
            ts[at + 1] = 0x1F;
            ts[at + 2] = (byte) 0xFF;
            // 0x10 marks a packet with payload only. The low nibble is a continuity counter that
            // goes 0 to 15 and wraps.
            ts[at + 3] = (byte) (0x10 | (p & 0x0F));
            for (int i = 4; i < 188; i++) {
                ts[at + i] = (byte) (seed + p * 31 + i);
            }
        }
        return ts;
    }

    /** An MP4 file: ftyp, moov with an mvhd of the given length (timescale 1000), and mdat. */
    static byte[] mp4(int seconds) {
        // The sizes are 32 for ftyp, 8 for the moov header, 108 for mvhd, 8 for the mdat header
        // and 4096 of data, 4252 bytes that the puts below fill exactly.
        ByteBuffer b = ByteBuffer.allocate(32 + 8 + 108 + 8 + 4096);
        // ftyp holds size, type, major brand, minor version 512 and four 4-byte compatible brands.
        b.putInt(32).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(512)
                .put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        // mvhd holds version and flags, creation and modification times of 0, timescale 1000 and a
        // duration of seconds * 1000 (12000 for 12 s). Rate 0x00010000 is 1.0 and volume 0x0100 is
        // 1.0.
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        // The identity matrix, with 16.16 fixed-point entries and 2.30 for the last.
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) {
            b.putInt(v);
        }
        // Then 24 pre-defined zero bytes and a next track id of 2.
        b.put(new byte[24]).putInt(2);
        b.putInt(8 + 4096).put("mdat".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 4096; i++) {
            // Filler bytes counting 0 to 255 and wrapping.
            b.put((byte) i);
        }
        return b.array();
    }

    /** A 32x32 PNG of one colour chosen by the seed. */
    static byte[] png(int seed) throws IOException {
        int size = 32;
        // Each of the 32 rows is a filter byte left at 0 followed by 32 RGB pixels, so 32 × 97 =
        // 3104 bytes.
        byte[] raw = new byte[size * (1 + size * 3)];
        // The mask keeps bit 6 of each channel set, so no channel is below 0x40. Seed 0 gives
        // 0x404040 and seed -1 gives white.
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int y = 0; y < size; y++) {
            int at = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[at + 1 + x * 3] = (byte) (rgb >> 16);
                raw[at + 2 + x * 3] = (byte) (rgb >> 8);
                raw[at + 3 + x * 3] = (byte) rgb;
            }
        }
        // Deflater's default output is the zlib format that an IDAT chunk must hold.
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // IHDR gives width, height, bit depth 8, colour type 2 (RGB) and zero compression, filter
        // and interlace methods.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        // As PNG requires, the CRC covers the type and the data but not the length.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
