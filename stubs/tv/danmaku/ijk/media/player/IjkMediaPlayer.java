/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that is not served and
 * not rebuilt: it decodes no picture and plays no sound. It reads its data source over http, or
 * from a local file (a path or a file:// URL), as a player does (an HLS playlist and each of its
 * segments, or a whole MP4 file), takes the media's length from the playlist's #EXTINF lines or
 * the file's mvhd box, and reports prepared, the first frame, buffering around seeks, completion
 * once its clock reaches that length, and an error when the source cannot be read. Like ijkplayer
 * with start-on-prepared, it starts once prepared.
 * Events arrive on the main looper; positions follow SystemClock.uptimeMillis().
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETED = 5, ERROR = 6, END = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> formatOptions = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private int state = IDLE;
    /** Bumped by reset and release, so the outcome of an earlier source is dropped. */
    private int generation;
    private String dataSource;
    private final List<Segment> segments = new ArrayList<>();
    private long durationMs;
    private long positionMs;
    private long startedAt;
    private boolean renderingStarted;

    private static class Segment {
        final String url;
        final long startMs;

        Segment(String url, long startMs) {
            this.url = url;
            this.startMs = startMs;
        }
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            state = COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Only the format category is kept here; codec options and any other category are dropped,
     * whereas ijkplayer hands options of every category to its native player.
     */
    public void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_FORMAT) {
            formatOptions.put(name, value);
        }
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    /** No picture is drawn, so the surface is only accepted. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
    }

    public void prepareAsync() {
        if (dataSource == null || state != IDLE) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int current = generation;
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Segment> loaded = new ArrayList<>();
                    final long length = load(source, loaded);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation) {
                                prepared(loaded, length);
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(current, MEDIA_ERROR_IO);
                }
            }
        }, "ijk-prepare").start();
    }

    private void prepared(List<Segment> loaded, long length) {
        segments.clear();
        segments.addAll(loaded);
        durationMs = length;
        positionMs = 0;
        renderingStarted = false;
        state = PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (state == PREPARED) {
            start();
        }
    }

    private void postError(final int current, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != generation) {
                    return;
                }
                handler.removeCallbacks(completion);
                state = ERROR;
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        if (state == COMPLETED) {
            positionMs = 0;
        }
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, durationMs - positionMs);
        if (!renderingStarted) {
            renderingStarted = true;
            info(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() {
        if (state == STARTED) {
            positionMs = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state == STARTED) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
        }
        return positionMs;
    }

    /**
     * Moves the clock to msec. The segment that holds it is read again, with buffering start and
     * end reported around the read; playback goes on from there.
     */
    public void seekTo(long msec) {
        if (state != STARTED && state != PAUSED && state != PREPARED && state != COMPLETED) {
            return;
        }
        positionMs = Math.max(0, Math.min(msec, durationMs));
        if (state == COMPLETED) {
            state = PAUSED;
        }
        boolean playing = state == STARTED;
        handler.removeCallbacks(completion);
        if (playing) {
            state = PAUSED;
        }
        final Segment segment = segmentAt(positionMs);
        if (segment == null) {
            if (playing) {
                start();
            }
            return;
        }
        final boolean resume = playing;
        final int current = generation;
        info(MEDIA_INFO_BUFFERING_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    read(segment.url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation) {
                                info(MEDIA_INFO_BUFFERING_END);
                                if (resume && state == PAUSED) {
                                    start();
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(current, MEDIA_ERROR_IO);
                }
            }
        }, "ijk-seek").start();
    }

    private Segment segmentAt(long ms) {
        Segment found = null;
        for (Segment segment : segments) {
            if (segment.startMs <= ms) {
                found = segment;
            }
        }
        return found;
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, 0);
        }
    }

    /**
     * Ignored here, since no sound is played; ijkplayer sets the output volume.
     */
    public void setVolume(float left, float right) {
    }

    public void reset() {
        generation++;
        handler.removeCallbacks(completion);
        state = IDLE;
        dataSource = null;
        segments.clear();
        durationMs = 0;
        positionMs = 0;
    }

    public void release() {
        reset();
        state = END;
        onPreparedListener = null;
        onInfoListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Reads the source and returns the media's length in ms; a playlist's segments go to segments. */
    private long load(String source, List<Segment> segments) throws IOException {
        byte[] data = read(source);
        String text = new String(data, 0, Math.min(data.length, 7), StandardCharsets.UTF_8);
        if (text.equals("#EXTM3U")) {
            return loadPlaylist(source, new String(data, StandardCharsets.UTF_8), segments);
        }
        long length = mp4Duration(data);
        if (length <= 0) {
            throw new IOException("Not a playlist or an MP4 file: " + source);
        }
        segments.add(new Segment(source, 0));
        return length;
    }

    private long loadPlaylist(String source, String playlist, List<Segment> segments) throws IOException {
        long total = 0;
        long next = -1;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                next = Math.round(Double.parseDouble(comma < 0 ? value : value.substring(0, comma)) * 1000);
            } else if (!line.isEmpty() && !line.startsWith("#") && next >= 0) {
                String url = URI.create(source).resolve(line).toString();
                if (read(url).length == 0) {
                    throw new IOException("Empty segment: " + url);
                }
                segments.add(new Segment(url, total));
                total += next;
                next = -1;
            }
        }
        if (segments.isEmpty()) {
            throw new IOException("A playlist without segments: " + source);
        }
        return total;
    }

    private byte[] read(String url) throws IOException {
        if (!url.startsWith("http")) {
            // a local file, as a path or a file:// URL
            return Files.readAllBytes(url.startsWith("file:") ? Paths.get(URI.create(url)) : Paths.get(url));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Of the stored format options, only two change the request here: timeout, which is given
        // in microseconds as FFmpeg takes it and is divided by 1000 into ms for both the connect
        // and read timeouts, and user-agent. The others have no effect in this stub.
        String timeout = formatOptions.get("timeout");
        if (timeout != null) {
            int ms = (int) (Long.parseLong(timeout) / 1000);
            connection.setConnectTimeout(ms);
            connection.setReadTimeout(ms);
        }
        if (formatOptions.containsKey("user-agent")) {
            connection.setRequestProperty("User-Agent", formatOptions.get("user-agent"));
        }
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The length in ms that the moov/mvhd box of an MP4 file gives, or -1. */
    static long mp4Duration(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return findMvhd(buffer, 0, data.length, false);
    }

    private static long findMvhd(ByteBuffer buffer, int from, int to, boolean inMoov) {
        int at = from;
        while (at + 8 <= to) {
            long size = buffer.getInt(at) & 0xffffffffL;
            String type = new String(new byte[]{buffer.get(at + 4), buffer.get(at + 5), buffer.get(at + 6), buffer.get(at + 7)}, StandardCharsets.US_ASCII);
            if (size < 8 || at + size > to) {
                return -1;
            }
            if (type.equals("moov")) {
                return findMvhd(buffer, at + 8, (int) (at + size), true);
            }
            if (inMoov && type.equals("mvhd")) {
                int version = buffer.get(at + 8);
                long timescale = buffer.getInt(at + (version == 1 ? 28 : 20)) & 0xffffffffL;
                long duration = version == 1 ? buffer.getLong(at + 32) : buffer.getInt(at + 24) & 0xffffffffL;
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            at += size;
        }
        return -1;
    }
}
