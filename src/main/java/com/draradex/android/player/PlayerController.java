/*
 * Sits over the video as a custom view: it inflates its layout, wires the buttons and seek bar,
 * and forwards each action to the PlayerControllerListener, so setmPlayerListener must be called
 * before initdata or any click. initdata picks the episode and starts a once-a-second progress
 * loop on the main thread. play hands that episode to the listener and writes the play history.
 * The chosen definition persists across episodes, and after showLocalController the next and
 * definition buttons stay hidden.
 */
package com.draradex.android.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draradex.android.R;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.sp.PlayRecordSharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 类功能说明：播放控制层。It picks the episode and its definition ("标清", "高清" or "超清"), plays
 * it through PlayerView (playNext), moves to the next episode when one completes, changes the
 * definition at the current position, retries after an error, and records each played episode in
 * the play history.
 */
public class PlayerController extends RelativeLayout implements View.OnClickListener {
    public static final String DEFINITION_LOW = "标清";
    public static final String DEFINITION_HIGH = "高清";
    public static final String DEFINITION_SUPER = "超清";

    /** What the controller asks of the player; PlayerView implements it. */
    public interface PlayerControllerListener {
        void start();

        void pause(boolean showPauseAd);

        void resume();

        long getDuration();

        long getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        boolean isPlayingAd();

        void release();

        void playNext(MovieSubset video, String videoId, int index, String definitionSelected);

        void changeDefinition(String url, int pos);

        String getPlayUrl();

        void setVolume(float left, float right);

        void saveProgress(long pos);

        void errorRetry();
    }

    public interface ControllerClickListener {
        void back();
    }

    /**
     * Runs hide and progress on the main looper, so their view updates happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ControllerClickListener clickListener;
    private PlayerControllerListener mPlayerListener;
    private ArrayList<MovieSubset> sublist = new ArrayList<>();
    private String videoId;
    private Movie movie;
    private int playIndex;
    /**
     * Starts at 高清 and is kept when the episode changes, so the next episode asks for the same
     * definition.
     */
    private String definition = DEFINITION_HIGH;
    /**
     * Set only by showLocalController and never cleared; while it is set, play keeps the next
     * button hidden.
     */
    private boolean local;

    private final View controls;
    private final TextView title;
    private final TextView playPause;
    private final SeekBar seekBar;
    private final TextView time;
    private final TextView definitionView;
    private final TextView next;
    private final View errorView;
    private final TextView errorText;
    /**
     * True while the user drags the seek bar, so the progress loop does not move the thumb under
     * their finger.
     */
    private boolean dragging;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            controls.setVisibility(GONE);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every second until release, or a new initdata, removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_player_controller, this, true);
        controls = findViewById(R.id.rl_controls);
        title = (TextView) findViewById(R.id.tv_video_title);
        playPause = (TextView) findViewById(R.id.tv_play_pause);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        time = (TextView) findViewById(R.id.tv_time);
        definitionView = (TextView) findViewById(R.id.tv_definition);
        next = (TextView) findViewById(R.id.tv_next);
        errorView = findViewById(R.id.rl_error);
        errorText = (TextView) findViewById(R.id.tv_error);
        // The root view listens too, so a tap anywhere else falls through to onClick's last
        // branches and toggles the controls.
        for (int id : new int[]{R.id.iv_back, R.id.tv_play_pause, R.id.tv_definition, R.id.tv_next, R.id.tv_retry}) {
            findViewById(id).setOnClickListener(this);
        }
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (mPlayerListener != null) {
                    // Seeks only when the drag ends, to the bar's progress. That value is in the
                    // same unit as getCurrentPosition, because updateProgress sets the bar's max
                    // to the duration.
                    mPlayerListener.seekTo(bar.getProgress());
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setClickListener(ControllerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setmPlayerListener(PlayerControllerListener listener) {
        this.mPlayerListener = listener;
    }

    /**
     * Plays the episode whose source is url: playIndex counts the list before its empty episodes
     * were taken out, so it is only used when no episode has that source. movie, when given, is
     * what the play history records.
     */
    public void initdata(ArrayList<MovieSubset> sublist, String videoId, Movie movie, String url, int playIndex) {
        this.sublist = sublist;
        this.videoId = videoId;
        this.movie = movie;
        // Removing before posting keeps a repeat call from running two one-second loops at once.
        handler.removeCallbacks(progress);
        handler.post(progress);
        // Example: playIndex 5, with url matching the item at 3, plays index 3; an empty url or no
        // match keeps 5.
        for (int i = 0; i < sublist.size(); i++) {
            if (!TextUtils.isEmpty(url) && url.equals(sublist.get(i).getUrl_source())) {
                playIndex = i;
                break;
            }
        }
        if (!sublist.isEmpty()) {
            // Clamps into the list, so playIndex 9 on a 4-item list plays index 3 and -1 plays 0.
            // An empty list plays nothing.
            play(Math.max(0, Math.min(playIndex, sublist.size() - 1)));
        }
    }

    private void play(int index) {
        playIndex = index;
        MovieSubset subset = sublist.get(index);
        // The next button shows only for a streamed episode that is not the last one.
        next.setVisibility(!local && index < sublist.size() - 1 ? VISIBLE : GONE);
        definitionView.setText(definition);
        // mPlayerListener is not null-checked here, so it must be set before anything plays.
        mPlayerListener.playNext(subset, videoId, index, definition);
        record(subset);
    }

    /** Puts the movie at the top of the play history with this episode and the time. */
    private void record(MovieSubset subset) {
        if (movie == null || movie.getSublist() == null) {
            return;
        }
        // The index is looked up with equals in the movie's own list, which may differ from
        // sublist. No match (-1) records 0.
        int index = movie.getSublist().indexOf(subset);
        movie.setPlayedIndex(Math.max(index, 0));
        movie.setLastPlayTime(System.currentTimeMillis());
        PlayRecordSharedPreference.getInstance().addItem(getContext(), movie);
    }

    /** Plays the next episode; after the last one the controls stay up. */
    public void playEpisode() {
        if (playIndex < sublist.size() - 1) {
            // Releases the current player before playNext starts the next episode.
            mPlayerListener.release();
            play(playIndex + 1);
        } else {
            show(0);
        }
    }

    /** A downloaded file: one episode, one definition. */
    public void showLocalController() {
        local = true;
        definitionView.setVisibility(GONE);
        next.setVisibility(GONE);
    }

    public void setVideoFileName(String name) {
        title.setText(name);
    }

    /** Shows the controls, hiding them after ms (0 keeps them up). */
    public void show(int ms) {
        controls.setVisibility(VISIBLE);
        // Any pending hide is cancelled first, so the newest call decides when the controls go
        // away.
        handler.removeCallbacks(hide);
        if (ms > 0) {
            handler.postDelayed(hide, ms);
        }
    }

    public void showErrorView(int visibility, int extra, boolean isLocal) {
        errorView.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Example: extra -1004 on a stream shows 视频播放失败(-1004), and the controls then stay up
            // with no timer.
            errorText.setText(String.format(Locale.CHINA, isLocal ? "本地视频播放失败(%d)" : "视频播放失败(%d)", extra));
            show(0);
        }
    }

    public boolean isErrorViewShow() {
        return errorView.getVisibility() == VISIBLE;
    }

    /** No episode is handed to a web page inside the player, so none is showing. */
    public boolean isWebJumpViewShow() {
        return false;
    }

    public void release() {
        // Passing null removes every pending callback: the progress loop and any pending hide.
        handler.removeCallbacksAndMessages(null);
        if (mPlayerListener != null) {
            mPlayerListener.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            if (clickListener != null) {
                clickListener.back();
            } else if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.tv_play_pause) {
            if (mPlayerListener.isPlaying()) {
                mPlayerListener.pause(true);
            } else {
                mPlayerListener.resume();
            }
            // Refreshes at once, so the button label matches the new state without waiting for the
            // next tick.
            updateProgress();
            show(5000);
        } else if (id == R.id.tv_next) {
            playEpisode();
        } else if (id == R.id.tv_definition) {
            changeDefinition();
        } else if (id == R.id.tv_retry) {
            errorView.setVisibility(GONE);
            mPlayerListener.errorRetry();
        } else if (controls.getVisibility() == VISIBLE) {
            controls.setVisibility(GONE);
        } else {
            show(5000);
        }
    }

    /** Moves to the next definition the episode has, at the current position. */
    private void changeDefinition() {
        MovieSubset subset = sublist.get(playIndex);
        String[] order = {DEFINITION_LOW, DEFINITION_HIGH, DEFINITION_SUPER};
        // Example: from 高清 (index 1) the loop tries 超清 and then 标清, wrapping round the array.
        int current = Arrays.asList(order).indexOf(definition);
        for (int step = 1; step < order.length; step++) {
            String candidate = order[(current + step) % order.length];
            String url = urlOf(subset, candidate);
            // A candidate is skipped when it has no URL or the same URL as the current one, so
            // with no other usable definition the press changes nothing.
            if (!TextUtils.isEmpty(url) && !url.equals(urlOf(subset, definition))) {
                definition = candidate;
                definitionView.setText(definition);
                // The current position is passed along so playback resumes at the same point in
                // the new stream.
                mPlayerListener.changeDefinition(url, (int) mPlayerListener.getCurrentPosition());
                return;
            }
        }
    }

    private static String urlOf(MovieSubset subset, String definition) {
        if (DEFINITION_SUPER.equals(definition)) {
            return subset.getPlaylist() == null ? null : subset.getPlaylist().getSp();
        }
        if (DEFINITION_HIGH.equals(definition)) {
            return subset.getPlaylist() == null ? null : subset.getPlaylist().getHigh();
        }
        // 标清, and any unknown definition, use the episode's source URL.
        return subset.getUrl_source();
    }

    private void updateProgress() {
        if (mPlayerListener == null) {
            return;
        }
        long duration = mPlayerListener.getDuration();
        long position = mPlayerListener.getCurrentPosition();
        playPause.setText(mPlayerListener.isPlaying() ? "暂停" : "播放");
        if (!dragging) {
            // Duration and position are cast to int, and the bar's max follows the duration on
            // every tick.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
        time.setText(format(position) + "/" + format(duration));
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        // Minutes are not folded into hours: 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
