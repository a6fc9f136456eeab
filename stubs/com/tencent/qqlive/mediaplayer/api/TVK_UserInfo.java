/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), not rebuilt here.
 */
package com.tencent.qqlive.mediaplayer.api;

public class TVK_UserInfo {
    public TVK_UserInfo(String loginCookie, String uin) {
    }
}
