/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the factory of local (not proxied) downloads.
 */
package com.tencent.qqlive.mediaplayer.download;

import com.tencent.httpproxy.factory.DownloadFactory;

public class LocalFactoryProvider {
    private static final DownloadFactory FACTORY = new DownloadFactory() {
    };

    public static DownloadFactory getFactory() {
        return FACTORY;
    }
}
