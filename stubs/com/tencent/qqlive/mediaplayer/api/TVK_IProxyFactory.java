/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), not rebuilt here.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IProxyFactory {
    IVideoViewBase createVideoView(Context context);

    TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView);
}
