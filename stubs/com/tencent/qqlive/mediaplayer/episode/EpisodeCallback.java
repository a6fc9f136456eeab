/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the answer to an episode request; the caller implements it.
 */
package com.tencent.qqlive.mediaplayer.episode;

public interface EpisodeCallback {
    void onSuccess(EpisodeInfo info);

    void onFailure(EpisodeInfo info);

    boolean isCanceled();
}
