/*
 * Hosts a video player inside a RelativeLayout that drives either an IjkMediaPlayer drawing on a
 * SurfaceView or a TVK SDK player placed in a frame, and acts as the PlayerController's listener
 * for playback commands. A PlayerController must be attached with setmPlayerController before
 * playNext is called. playNext records the episode, restarts the two one-second runnables and
 * calls initPlayerRecord, which picks a URL and resume point, builds an engine and starts it.
 * Callbacks from both engines become messages for one Handler, whose switch shows or hides the
 * loading and error views, seeks on prepare, clears saved progress on completion and reconnects on
 * two specific error codes. Progress is stored in ACache under the episode id as milliseconds,
 * written each second while playing and read back when an episode starts.
 */
package com.draradex.android.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.manager.ACache;
import com.draradex.android.manager.M3u8Server;
import com.draradex.android.utils.JumpUtils;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.StringUtil;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerView extends RelativeLayout implements PlayerController.PlayerControllerListener, View.OnClickListener {
    /**
     * What-codes for handler: the four VIDEO_* codes are posted by the onMyVideo* helpers from
     * either engine's callbacks, so both players share the handling in handleMessage.
     */
    private static final int VIDEO_PREPARED = 3;
    private static final int VIDEO_INFO = 4;
    private static final int VIDEO_COMPLETION = 5;
    private static final int VIDEO_ERROR = 6;
    private static final int DISMIS_VIP_TIME_REMIND = 14;
    /**
     * MSG_SET_SRT expects the subtitle text in the message Bundle under the key hotMoviesubtitle,
     * and MSG_GET_SRT_DELAY is the 500 ms wait before MSG_GET_SRT is sent after each subtitle
     * update.
     */
    protected static final int MSG_SET_SRT = 9;
    protected static final int MSG_HIDE_SRT = 10;
    protected static final int MSG_GET_SRT = 11;
    protected static final long MSG_HIDE_SRT_DELAY = 3000;
    protected static final long MSG_GET_SRT_DELAY = 500;


    /**
     * Ijk engine, created anew by initIjkPlayer each time selectPlayer takes the ijk path, then
     * reused through resetIjkPlayer for reconnects and definition changes.
     */
    private IjkMediaPlayer mIjkPlayer;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView surfaceView;
    private RelativeLayout mRlsuface;
    private PLVideoView mPldView;

    //tx
    private TVK_IProxyFactory mfactory = null;

    /**
     * TVK view and player are created together in initTxPlayer; while the player is null, every
     * control method falls through to its ijk branch, which is itself null-checked.
     */
    private IVideoViewBase mVideoViewTx = null;
    private TVK_IMediaPlayer mTxVideoPlayer = null;
    private TVK_UserInfo mUserinfo = null;
    private TVK_PlayerVideoInfo mPlayerinfo = null;
    /**
     * Frame that receives the TVK view; playerViewSelect shows it only while txVideo is set.
     */
    private ViewGroup videolayoutViewgroup;
    // 腾讯视频相关参数
    private String qqVid;

    private Context context;
    //配置界面
    private ImageView mVideoBgIv;//视频背景
    private ImageView mLoadingIv;//加载动画
    private TextView mLoadingTv;//加载信息
    private RelativeLayout mRlLoading;//加载
    //播放辅助工具
    private MovieSubset currentVideo;
    /**
     * Id passed to playNext and sent with error reports to PublicMethod.commitPlayerError,
     * together with the episode id.
     */
    private String video_id;
    private PlayerController mPlayerController;
    /**
     * Decides which engine every control method (start, pause, seekTo and the getters) addresses;
     * only the TVK branch of selectPlayer sets it.
     */
    private boolean txVideo;

    /**
     * Taken lazily from mLoadingIv's background on the first loading(true); the constructor's call
     * fills it before any loading(false) needs it.
     */
    private AnimationDrawable videoLoadingAdra;
    /**
     * Stays true until the first non-ad prepare of an episode, and onVideoError reports failures
     * only while it holds, so only failures before playback first prepares are reported; playNext
     * sets it back to true.
     */
    private boolean needPostError = true;//发送错误日志
    private String definitionSelected;
    /**
     * Millisecond position from changeDefinition that becomes the seek target on the next prepare;
     * playNext resets it to 0, which the prepare handler treats as unset.
     */
    private int definitionChangeSeek;
    /**
     * Start position in ms worked out by initPlayerRecord from saved progress and play_start; used
     * on prepare when no other seek applies.
     */
    private int progress;
    /**
     * URL currently given to ijk. ijkPlayerStart stores the rewritten local-server form here, and
     * reconnects reuse it.
     */
    private String mVideoPath;
    /**
     * Read by MSG_HIDE_SRT to choose INVISIBLE over VISIBLE; MSG_SET_SRT clears it.
     */
    private boolean needHideMoviesubtitle = false; // 电影字幕
    private TextView mSubtitle;
    private boolean isLandscape = true;
    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * this view, normally the main thread. Every engine callback is routed here, so view changes
     * happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PREPARED:
                    IMediaPlayer mp = (IMediaPlayer) msg.obj;
                    Logs.i("video prepared..." + "是否广告：" + isPlayingAd());
                    // For TVK the cover image and loading overlay are cleared on prepare; the ijk
                    // path clears them on the rendering-start info instead.
                    if (txVideo) {
                        mVideoBgIv.setVisibility(GONE);
                        loading(false, R.string.third_part_video_loading);
                    }
                    // During a TVK pre-roll ad the controller stays hidden and no seek is done.
                    // isPlayingAd returns false whenever txVideo is false, so ijk always takes the
                    // else branch.
                    if (isPlayingAd()) {
                        if (txVideo) {
                            mPlayerController.setVisibility(GONE);
                        }
                    } else {
                        needPostError = false;
                        mPlayerController.setVisibility(VISIBLE);
                        // Seek order on prepare: a position saved before a timeout reconnect wins,
                        // then a definition-change position, then the remembered progress.
                        // timeOutSeek holds for this one prepare, and the error sampler, stopped
                        // by the error, runs again.
                        if (timeOutSeek) {//超时重连后重新seek
                            Logs.i("超时重新播放seek: " + errorPos);
                            seekTo((int) errorPos);
                            timeOutSeek = false;
                            // Removing before posting keeps a single sampling chain, since each
                            // run reposts itself.
                            handler.removeCallbacks(videoPosition);
                            handler.postDelayed(videoPosition, 1000);
                        } else if (definitionChangeSeek > 0) {
                            seekTo(definitionChangeSeek);
                        } else {
                            // progress can be 0 here, which seeks to the start.
                            seekTo(progress);
                        }
                    }
                    break;
                case VIDEO_INFO:
                    int what = msg.arg1;
                    Logs.i("video info..." + "what :" + what);
                    switch (what) {
                        // Buffering start and end arrive either as the ijk constants or as codes
                        // 21 and 22; each pair is handled the same way and only toggles the
                        // loading overlay.
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        case 21:
                            // 缓冲开始
                            loading(true, R.string.video_loading);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        case 22:
                            loading(false, R.string.video_loading);
                            // 缓冲结束
                            break;
                        // On the first rendered frame the cover image goes away and the controller
                        // is shown for 5000 ms.
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            mVideoBgIv.setVisibility(GONE);
                            loading(false, R.string.video_loading);
                            mPlayerController.show(5000);
                            break;
                    }
                    break;
                case VIDEO_COMPLETION:
                    Logs.i("video onCompletion..." + "是否广告:" + isPlayingAd());
                    // Queues one more run of the save task. The id check below then stores 0, so
                    // the next start of this episode begins at 0 or at play_start.
                    if (videoPosTask != null) {
                        handler.post(videoPosTask);
                    }
                    // Ids that are empty or the literal text null are never stored, the same rule
                    // saveProgress applies.
                    if (!TextUtils.isEmpty(currentVideo.get_id()) && !currentVideo.get_id().equalsIgnoreCase("null")) {
                        ACache mCache = ACache.get(context);
                        mCache.put(currentVideo.get_id(), "0");
                        Logs.i("保存播放进度：0" + "_id: " + currentVideo.get_id());
                    }
                    mPlayerController.playEpisode();
                    break;
                case VIDEO_ERROR:
                    int extra = msg.arg1;
                    Logs.i("video onError..." + "是否广告:" + isPlayingAd());
                    Logs.i("video  onError(): extra = " + extra);
                    // Error codes -2002 and -2001 trigger a reconnect on the same path with
                    // timeOutSeek set, so the next prepare seeks to errorPos, the last value
                    // videoPosition sampled before the error listener stopped it. Any other code
                    // shows the error view.
                    if (extra == -2002 || extra == -2001) {
                        Logs.i("超时重连：" + errorPos);
                        loading(true, R.string.video_loading);
                        // prepareAsync returns at once, and the prepare result comes back as a new
                        // handler message that runs after this one, so timeOutSeek is already set
                        // when it is read.
                        resetIjkPlayer(mVideoPath);
                        timeOutSeek = true;
                    } else {
                        onVideoError(true, extra);
                    }
                    break;
                case DISMIS_VIP_TIME_REMIND:
                    break;
                case MSG_SET_SRT:
                    Bundle bundlExtra = msg.getData();
                    if (null != bundlExtra) {
                        String hotMoviesubtitle = bundlExtra.getString("hotMoviesubtitle");
                        mSubtitle.setText(hotMoviesubtitle);
                        mSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        Logs.i(">>>>>>++++++bundlExtra == null>>>>>>");
                    }

                    // With the flag cleared, a later MSG_HIDE_SRT keeps the subtitle visible;
                    // MSG_GET_SRT follows after MSG_GET_SRT_DELAY.
                    needHideMoviesubtitle = false;
                    handler.sendEmptyMessageDelayed(MSG_GET_SRT, MSG_GET_SRT_DELAY);
                    break;

                case MSG_HIDE_SRT:
                    if (!needHideMoviesubtitle) {
                        mSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        mSubtitle.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_GET_SRT:
                    break;
            }
        }
    };
    private boolean firstInit = true;
    private boolean isLocal;

    /**
     * Samples the current position into errorPos once a second by reposting itself. It runs until
     * removed by the ijk error listener, by onDetachedFromWindow, or by the restart in playNext or
     * in the prepare handler.
     */
    private Runnable videoPosition = new Runnable() {
        @Override
        public void run() {
            errorPos = getCurrentPosition();
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Last sampled position in ms, used as the seek target after a reconnect.
     */
    private long errorPos;

    /**
     * Passes the current position to saveProgress once a second. saveProgress skips the write
     * unless an engine is playing and no ad is on, so the task can run during loading without
     * overwriting the stored value.
     */
    private Runnable videoPosTask = new Runnable() {
        @Override
        public void run() {
            long pos = getCurrentPosition();
            saveProgress(pos);
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Set by the reconnect paths (the VIDEO_ERROR branch and errorRetry) and cleared by the
     * prepare that consumes it or by playNext.
     */
    private boolean timeOutSeek;


    /**
     * Each constructor keeps the context and calls init, so the view starts with the loading
     * overlay showing.
     */
    public PlayerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        Logs.i("init");
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.view_player, null, false);
        initUIs(view);
        addView(view);
        // Starts the loading animation, which also caches videoLoadingAdra for later
        // loading(false) calls.
        loading(true, R.string.video_loading);
    }

    private void initUIs(View view) {
        mPldView = (PLVideoView) view.findViewById(R.id.pld_view);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        videolayoutViewgroup = (ViewGroup) view.findViewById(R.id.fr_tencent);
        mVideoBgIv = (ImageView) view.findViewById(R.id.iv_video_bg);
        mLoadingIv = (ImageView) view.findViewById(R.id.iv_loading);
        mLoadingTv = (TextView) view.findViewById(R.id.tv_loading);
        mRlLoading = (RelativeLayout) view.findViewById(R.id.video_loading);
        mSubtitle = (TextView) view.findViewById(R.id.tv_mediacontroller_subtitle);
        mRlsuface = (RelativeLayout) view.findViewById(R.id.rl_surface);

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Chooses the stream URL for the selected definition, computes the start position, then builds
     * an engine and starts it; a null video only shows a toast. definitionSelected must already be
     * set, as playNext does, because it is compared without a null check.
     */
    public void initPlayerRecord(MovieSubset video) {
        if (video == null) {
            ToastUtil.showShort(context, "资源错误");
        } else {
            mVideoPath = null;
            currentVideo = video;
            if (definitionSelected.equalsIgnoreCase("超清") && !TextUtils.isEmpty(video.getPlaylist().getSp())) {
                mVideoPath = video.getPlaylist().getSp();
                Logs.i("初始化该集为超清");
            } else if (!TextUtils.isEmpty(mVideoPath) && !definitionSelected.equalsIgnoreCase("高清")
                    || TextUtils.isEmpty(video.getPlaylist().getHigh())) {
                // mVideoPath was cleared above, so the left side of this condition is false and
                // the branch is taken only when the playlist has no high URL.
                mVideoPath = video.getUrl_source();
                Logs.i("初始化该集为标清");
            } else {
                // A high URL exists here, so it is used for any definition except 超清 with an sp
                // URL; the 標清 check below then replaces it with url_source.
                mVideoPath = video.getPlaylist().getHigh();
                Logs.i("初始化该集为高清");
            }
            if (definitionSelected.equalsIgnoreCase("标清")) {
                mVideoPath = video.getUrl_source();
                Logs.i("初始化该集为标清");
            }
            Logs.i("初始化该集清晰度选择：" + mVideoPath);

            if (!TextUtils.isEmpty(isLocalUrl())) {
                mVideoPath = isLocalUrl();
                Logs.i("本地资源：" + mVideoPath);
                mPlayerController.showLocalController();
            }
            //播放进度记忆
            progress = getProgress(video.get_id());
            Logs.i("保存的上次播放进度：" + progress + "_id: " + video.get_id());
            //起播位置不早于片头设定的位置
            String mPlayStart = currentVideo.getPlay_start();
            if (!TextUtils.isEmpty(mPlayStart)) {
                int position = StringUtil.objToInt(mPlayStart) * 1000;
                if (progress >= position) {
                    progress = progress;
                } else {
                    progress = position;
                }
            }
            // selectPlayer must run first so the engine exists and txVideo is set before
            // startPlayer picks a branch.
            selectPlayer();
            startPlayer(mVideoPath);
        }
    }

    @Override
    public void saveProgress(long pos) {//保存播放位置
        if (!TextUtils.isEmpty(currentVideo.get_id()) && !isPlayingAd() && isPlaying()
                && !currentVideo.get_id().equalsIgnoreCase("null")) {
            ACache mCache = ACache.get(context);
            mCache.put(currentVideo.get_id(), pos + "");
            Logs.i("保存播放进度：" + pos + "_id: " + currentVideo.get_id());
        }
    }

    @Override
    public void errorRetry() {
        loading(true, R.string.video_loading);
        resetIjkPlayer(mVideoPath);
        timeOutSeek = true;

    }

    /**
     * 播放记忆
     */
    public int getProgress(String key) {
        ACache mCache = ACache.get(context);
        int result = 0;
        try {
            result = StringUtil.objToInt(mCache.getAsString(key
            ));
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Uses TVK when qqVid holds a value other than empty or the text null, otherwise ijk. It sets
     * the matching loading text, builds that engine, then shows its surface through
     * playerViewSelect.
     */
    private void selectPlayer() {
        qqVid = null;
        if (TextUtils.isEmpty(qqVid) || qqVid.equalsIgnoreCase("null")) {//如果资源中有腾讯视频地址换成腾讯视频播放器
            mLoadingTv.setText(getResources().getString(R.string.video_loading));
            initIjkPlayer();
        } else {
            //更新信息
            txVideo = true;
            mLoadingTv.setText(getResources().getString(R.string.third_part_video_loading));
            initTxPlayer();
        }
        playerViewSelect();
    }

    /**
     * 选择播放界面
     */
    private void playerViewSelect() {
        // The SurfaceView and the TVK frame are toggled opposite each other, so exactly one
        // rendering area is visible.
        surfaceView.setVisibility(txVideo ? View.INVISIBLE : View.VISIBLE);
        videolayoutViewgroup.setVisibility(txVideo ? View.VISIBLE : View.INVISIBLE);
    }

    private void startPlayer(String url) {
        Logs.i("播放视频：" + url);
        Logs.i("播放视频是否腾讯视频：" + txVideo);
        Logs.i("播放视频是否腾讯视频qqVid：" + qqVid);
        play(url);
    }


    /**
     * Dispatches on txVideo. The TVK call ignores url and opens qqVid with type 2 and an empty
     * cid.
     */
    private void play(String url) {
        if (txVideo) {
            txPlayerStart(qqVid, 2, "");
        } else {
            ijkPlayerStart(url);
        }
    }

    //初始化ijk播放器
    private void initIjkPlayer() {
        // resetIjkPlayer sets these options again, except referrer, before every prepare.
        mIjkPlayer = new IjkMediaPlayer();
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent", "ijkplayer");
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "referrer", "ijkplayer");
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        // 30 * 1000 * 1000L is 30,000,000, kept as a long.
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 30 * 1000 * 1000L);
        mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 1);

        // The holder is kept for resetIjkPlayer and for the surface callback, which both attach it
        // as the display.
        mSurfaceHolder = surfaceView.getHolder();
        ijkPlayerCallback();
    }

    //ijk播放视频
    private void ijkPlayerStart(String url) {
        // A path with no scheme that ends in .m3u8 is served by the local M3u8Server: the server
        // is started and the path is appended to a loopback HTTP URL on port 8081. The result is
        // stored in mVideoPath so reconnects reuse it.
        if (!url.contains("://") && url.endsWith(".m3u8")) {
            Logs.i("本地m3u8资源");
            M3u8Server.execute();
            url = String.format("http://127.0.0.1:%d/%s", 8081, url);
        }
        Logs.i("播放url：" + url);
        mVideoPath = url;
        resetIjkPlayer(url);
        // surfaceCreated attaches the holder again once the surface exists. A new callback is
        // added on every call to this method.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logs.i("surfaceCreated");
                mIjkPlayer.setDisplay(mSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logs.i("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logs.i("surfaceDestroyed");
            }
        });
    }


    /**
     * 初始化腾讯播放器
     */
    private void initTxPlayer() {
        // The TVK view is attached and callbacks are registered only when the SDK returns a proxy
        // factory and the factory returns a player.
        mfactory = TVK_SDKMgr.getProxyFactory();
        if (mfactory != null) {
            mVideoViewTx = mfactory.createVideoView(context);
            mTxVideoPlayer = mfactory.createMediaPlayer(context, mVideoViewTx);
            if (mTxVideoPlayer != null) {
                videolayoutViewgroup = (ViewGroup) findViewById(R.id.fr_tencent);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                View vdView = (View) (mVideoViewTx);
                vdView.setLayoutParams(params);
                vdView.setVisibility(View.VISIBLE);
                // The TVK view fills the frame on a black background.
                videolayoutViewgroup.addView(vdView);
                videolayoutViewgroup.setBackgroundColor(Color.BLACK);
                txPlayerCallback();
            }
        }
    }

    /**
     * 腾讯视频播放
     */
    @SuppressLint("NewApi")
    public void txPlayerStart(String mVid, int mPlayType, String mCid) {
        mUserinfo = new TVK_UserInfo("", "");
        mPlayerinfo = new TVK_PlayerVideoInfo(mPlayType, mVid, mCid);
        try {
            mTxVideoPlayer.attachControllerView();
            mTxVideoPlayer.attachControllerView((View) null);

        } catch (Exception e) {
            Logs.i("tx视频 error ==" + e.toString());
        }
        mTxVideoPlayer.openMediaPlayer(context, mUserinfo, mPlayerinfo, "", 0, 0);
    }

    //设置ijk播放器回调
    private void ijkPlayerCallback() {

        // Each listener only forwards to an onMyVideo* helper, which turns the event into a
        // handler message.
        mIjkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                onMyVideoPrepared(iMediaPlayer);
            }
        });

        mIjkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                onMyVideoInfo(what);
                return false;
            }
        });

        mIjkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                onMyVideoCompletion();
            }
        });

        mIjkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int errorCode) {
                // The position sampler stops at the error, so errorPos keeps the last position
                // before the failure for the reconnect seek.
                if (videoPosition != null) {
                    handler.removeCallbacks(videoPosition);
                }
                Logs.i("ijkplayer onError what = " + what + "  errorCode: " + errorCode);
                onMyVideoError(errorCode);
                return true;
            }
        });

    }

    /**
     * Puts the engine in msg.obj; the TVK callbacks pass null.
     */
    private void onMyVideoPrepared(IMediaPlayer iMediaPlayer) {
        Logs.i("videoPrepared ");
        Message msg = handler.obtainMessage(VIDEO_PREPARED);
        msg.obj = iMediaPlayer;
        handler.sendMessage(msg);
    }

    /**
     * Only what travels in arg1; the engine's extra value is dropped.
     */
    private void onMyVideoInfo(int what) {
        Message msg = handler.obtainMessage(VIDEO_INFO);
        msg.arg1 = what;
        handler.sendMessage(msg);
    }

    private void onMyVideoCompletion() {
        handler.sendEmptyMessage(VIDEO_COMPLETION);
    }

    /**
     * arg1 carries the engine's error code, which VIDEO_ERROR compares against the reconnect
     * codes.
     */
    private void onMyVideoError(int errorCode) {
        Message msg = handler.obtainMessage(VIDEO_ERROR);
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }


    private void txPlayerCallback() {
        // Prepare of the main video and prepare of a pre-roll ad both post VIDEO_PREPARED and
        // start playback; the handler tells them apart later with isPlayingAd.
        mTxVideoPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
                Logs.i("tx onVideoPrepared");
                onMyVideoPrepared(null);
                mTxVideoPlayer.start();
            }
        });

        mTxVideoPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(TVK_IMediaPlayer mpImpl) {
                Logs.i("tx onCompletion :");
                onMyVideoCompletion();
            }
        });

        mTxVideoPlayer.setOnPreAdListener(new TVK_IMediaPlayer.OnPreAdListener() {
            @Override
            public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
                Logs.i("onPreAdListener onPreAdPreparing");
            }

            @Override
            public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
                Logs.i("onPreAdListener onPreAdPrepared");
                Logs.i("广告播放时长：" + adDuration);
                onMyVideoPrepared(null);
                mTxVideoPlayer.start();
            }
        });

        // Shows a toast with what, then forwards extra as the error code, so TVK extra values also
        // go through the reconnect check.
        mTxVideoPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(TVK_IMediaPlayer mpImpl, int model, int what,
                                   int extra, String detailInfo, Object Info) {
                Logs.i("onErrorListener onError：" + detailInfo);
                Logs.i("onErrorListener onError：" + what);
                Logs.i("onErrorListener onError：" + extra);
                ToastUtil.showShort(TvboxApplication.getInstance(), "onError：" + what);
                onMyVideoError(extra);
                return false;
            }
        });
        mTxVideoPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object Info) {
                onMyVideoInfo(what);
                return false;
            }
        });
    }

    /**
     * Sets the overlay text from the string id. With on true it restarts the frame animation and
     * hides the error view through onVideoError(false, 0); with on false it stops the animation
     * and hides the overlay. onVideoError(true) only calls loading(false), and loading(true) only
     * calls onVideoError(false), so the two calls go at most one level deep into each other.
     */
    private void loading(boolean on, int id) {
        mLoadingTv.setText(getResources().getString(id));
        if (on) {
            if (videoLoadingAdra == null) {
                videoLoadingAdra = (AnimationDrawable) mLoadingIv.getBackground();
            }
            // A running animation is stopped first so the start() call below is not ignored as
            // already running.
            if (videoLoadingAdra.isRunning()) {
                videoLoadingAdra.stop();
            }
            mRlLoading.setVisibility(VISIBLE);
            onVideoError(false, 0);
            videoLoadingAdra.start();
        } else {
            videoLoadingAdra.stop();
            mRlLoading.setVisibility(GONE);
        }
    }


    /**
     * 视频播放错误
     */
    private void onVideoError(boolean on, int extra) {
        if (mPlayerController != null) {
            boolean isLocal = false;
            // A path counts as local when it is the loopback server form or lacks http:, for
            // example a file path such as /sdcard/v.mp4.
            if (!TextUtils.isEmpty(mVideoPath) && (isLocal || mVideoPath.contains("http://127.0.0.1") || !mVideoPath.contains("http:"))) {
                isLocal = true;
            }
            mPlayerController.showErrorView(on ? VISIBLE : INVISIBLE, extra, isLocal);
        }
        if (on) {
            loading(false, R.string.video_loading);
        }
        if (on && !txVideo && needPostError) {
            PublicMethod.commitPlayerError(video_id, currentVideo.get_id(), extra);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logs.i("onDetachedFromWindow播放view销毁");
        if (videoPosition != null) {
            handler.removeCallbacks(videoPosition);
        }
        if (videoPosTask != null) {
            handler.removeCallbacks(videoPosTask);
        }
    }


    @Override
    public void start() {
        if (txVideo && mTxVideoPlayer != null) {
            mTxVideoPlayer.start();
        } else {
            if (mIjkPlayer != null) {
                mIjkPlayer.start();
            }
        }
    }

    @Override
    public void pause(boolean showPauseAd) {
        Logs.i("pause()");
        if (txVideo && mTxVideoPlayer != null) {
            mTxVideoPlayer.pause();
        } else {
            if (mIjkPlayer != null) {
                mIjkPlayer.pause();
            }
        }

        if (TvboxUtil.checkNet(context) && showPauseAd && isLandscape) {
        }

    }

    @Override
    public void resume() {
        Logs.i("resume()");
        if (txVideo && mTxVideoPlayer != null) {
            mTxVideoPlayer.start();
        } else {
            if (mIjkPlayer != null) {
                mIjkPlayer.start();
            }
        }
    }

    @Override
    public long getDuration() {
        long duration = 0;
        if (txVideo && mTxVideoPlayer != null) {
            duration = mTxVideoPlayer.getDuration();
        } else if (mIjkPlayer != null) {
            duration = mIjkPlayer.getDuration();
        }
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        long pos = 0;
        if (txVideo && mTxVideoPlayer != null) {
            pos = mTxVideoPlayer.getCurrentPostion();
        } else {
            if (mIjkPlayer != null) {
                pos = mIjkPlayer.getCurrentPosition();
            }
        }
        return pos;
    }

    @Override
    public void seekTo(int pos) {
        if (txVideo && mTxVideoPlayer != null) {
            mTxVideoPlayer.seekTo(pos);
        } else {
            if (mIjkPlayer != null) {
                mIjkPlayer.seekTo(pos);

            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (txVideo && mTxVideoPlayer != null) {
            isPlaying = mTxVideoPlayer.isPlaying();
        } else {
            if (mIjkPlayer != null) {
                isPlaying = mIjkPlayer.isPlaying();
            }
        }
        return isPlaying;
    }

    @Override
    public boolean isPlayingAd() {
        boolean isPlayingAd = false;
        if (txVideo && mTxVideoPlayer != null) {
            isPlayingAd = mTxVideoPlayer.isPlayingAD();
        }
        return isPlayingAd;
    }


    @Override
    public void release() {
        if (txVideo) {
            if (mTxVideoPlayer != null) {
                mTxVideoPlayer.release();
            }
        } else {
            if (mIjkPlayer != null) {
                mIjkPlayer.release();
            }
        }
    }


    @Override
    public void playNext(MovieSubset video, String video_id, int index, String definitionSelected) {
        Logs.i("切换分集：" + video.toString());
        Logs.i("切换分集默认清晰度：" + definitionSelected);

        this.video_id = video_id;
        currentVideo = video;
        this.definitionSelected = definitionSelected;
        definitionChangeSeek = 0;
        needPostError = true;
        timeOutSeek = false;
        mPlayerController.setVideoFileName(currentVideo.getTitle());
        if ((!TextUtils.isEmpty(currentVideo.getUrl_source()) && !currentVideo.getUrl_source().equalsIgnoreCase("null"))
                || (!TextUtils.isEmpty(currentVideo.getQqvid()) && !currentVideo.getQqvid().equalsIgnoreCase("null"))
                || currentVideo.getPlaylist() != null) {
            // Each runnable is removed before it is posted, so only one one-second chain of each
            // exists when episodes change quickly.
            if (videoPosition != null) {
                handler.removeCallbacks(videoPosition);
                handler.post(videoPosition);
            }
            if (videoPosTask != null) {
                handler.removeCallbacks(videoPosTask);
                handler.post(videoPosTask);
            }
            // The overlay is shown before initPlayerRecord, and through loading this also hides
            // any earlier error view.
            loading(true, R.string.video_loading);
            initPlayerRecord(currentVideo);
            if (TextUtils.isEmpty(currentVideo.getSubtitle_url()) || currentVideo.getSubtitle_url().equalsIgnoreCase("null")) {
                Logs.i("没有字幕");
            }
        } else {
            Logs.i("切换分集跳转网页播放");
            JumpUtils.jumpToBrower(video.getUrl_page());
        }

        if (!TextUtils.isEmpty(video_id) && currentVideo != null && !TextUtils.isEmpty(currentVideo.get_id())) {

        }
    }

    /**
     * 本地路径
     */
    private String isLocalUrl() {
        return TextUtils.isEmpty(video_id) ? null : null;
    }

    /**
     * Stores pos as the seek for the next prepare and reloads: TVK reopens qqVid, while ijk resets
     * onto the new url, which also becomes the reconnect path.
     */
    @Override
    public void changeDefinition(String url, int pos) {
        Logs.i("切换清晰度url：" + url);
        Logs.i("切换清晰度进度：" + pos);
        definitionChangeSeek = pos;
        loading(true, R.string.video_loading);
        if (txVideo) {
            txPlayerStart(qqVid, 2, "");
        } else {
            mVideoPath = url;
            Logs.i("ijk切换清晰度mVideoPath：" + mVideoPath);
            resetIjkPlayer(mVideoPath);
        }
    }

    @Override
    public String getPlayUrl() {
        return txVideo ? qqVid : mVideoPath;
    }

    @Override
    public void setVolume(float vleft, float vright) {
        mIjkPlayer.setVolume(vleft, vright);
    }

    public PlayerController getmPlayerController() {
        return mPlayerController;
    }

    /**
     * Registers this view as the controller's listener. This must happen before playNext or any
     * prepare message, both of which use the controller.
     */
    public void setmPlayerController(PlayerController mPlayerController) {
        this.mPlayerController = mPlayerController;
        mPlayerController.setmPlayerListener(this);
    }

    /**
     * Resets the engine, reapplies options, attaches the holder and starts an asynchronous
     * prepare; the result arrives through onPrepared or onError as a handler message. An
     * IOException from setDataSource is only printed, and then no prepare is started.
     */
    private void resetIjkPlayer(String url) {
        try {
            mIjkPlayer.reset();
            mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);
            mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent", "ijkplayer");
            mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 30 * 1000 * 1000L);
            mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 1);

            mIjkPlayer.setDisplay(mSurfaceHolder);
            mIjkPlayer.setDataSource(url);
            mIjkPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
