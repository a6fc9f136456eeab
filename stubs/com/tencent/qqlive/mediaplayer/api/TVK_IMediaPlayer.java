/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), not rebuilt here: the
 * player interface PlayerView calls.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.view.View;

/**
 * Declares the calls a player accepts and the callbacks it gives for preparation, pre-roll ads,
 * completion, errors and info.
 */
public interface TVK_IMediaPlayer {
    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mpImpl);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mpImpl);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer mpImpl);

        void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo, Object info);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object info);
    }

    void setOnVideoPreparedListener(OnVideoPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnPreAdListener(OnPreAdListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void attachControllerView();

    void attachControllerView(View view);

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPosition, long skipEndPosition);

    void start();

    void pause();

    void release();

    long getDuration();

    long getCurrentPostion();

    void seekTo(int position);

    boolean isPlaying();

    boolean isPlayingAD();
}
