/*
 * Stand-in for the Tencent player SDK's download proxy (com.tencent.httpproxy), which is not
 * served: the download manager.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadManager;

public class DownloadManagerImpl implements DownloadManager {}
