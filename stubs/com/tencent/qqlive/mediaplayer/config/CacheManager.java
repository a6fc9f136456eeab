/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: episode data kept in memory per video id.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.episode.EpisodeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, EpisodeInfo> episodes = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void saveEpisode(String vid, EpisodeInfo info) {
        episodes.put(vid, info);
    }

    public void removeEpisode(String vid) {
        episodes.remove(vid);
    }
}
