/*
 * Stand-in for the Tencent player SDK's download proxy (com.tencent.httpproxy), which is not
 * served: no p2p or proxy library ships with this app, so the facade accepts its setup and does
 * nothing with it.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.os.Looper;

import com.tencent.httpproxy.api.UserDataItem;

import java.util.List;

public class FacadeFactory {
    private static final DownloadFacade FACADE = new DownloadFacade();

    /** No proxy library is present. */
    public static boolean isExistP2pOrNonp2pproxy() {
        return false;
    }

    public static void setup(String proxyConfig, String p2pConfig, Context context) {
    }

    public static DownloadFacade getFacade() {
        return FACADE;
    }

    public static class DownloadFacade {
        public void initHandler(Looper looper) {
        }

        public void setLiveLibraryPath(String path) {
        }

        public void init(String cacheDir, String downloadDir, String config, List<UserDataItem> userData) {
        }

        public void setUserData(List<UserDataItem> userData) {
        }
    }
}
