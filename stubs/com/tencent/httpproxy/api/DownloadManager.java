/*
 * Stand-in for the Tencent player SDK (com.tencent.httpproxy), which is not served: the download manager type.
 */
package com.tencent.httpproxy.api;

public interface DownloadManager {
}
