/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: what an episode request asks for.
 */
package com.tencent.qqlive.mediaplayer.episode;

public class EpisodeRequest {
    private final String vid;
    private final String cid;
    private final String lid;
    private final String pid;
    private final String dataSelector;

    public EpisodeRequest(String vid, String cid, String lid, String pid, String dataSelector) {
        this.vid = vid;
        this.cid = cid;
        this.lid = lid;
        this.pid = pid;
        this.dataSelector = dataSelector;
    }

    public String getVid() {
        return vid;
    }

    public String getCid() {
        return cid;
    }

    public String getLid() {
        return lid;
    }

    public String getPid() {
        return pid;
    }

    public String getDataSelector() {
        return dataSelector;
    }
}
