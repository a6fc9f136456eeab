/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), not rebuilt here.
 */
package com.tencent.qqlive.mediaplayer.api;

public class TVK_PlayerVideoInfo {
    public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
    }
}
