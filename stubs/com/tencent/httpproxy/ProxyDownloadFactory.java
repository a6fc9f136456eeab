/*
 * Stand-in for the Tencent player SDK's download proxy (com.tencent.httpproxy), which is not
 * served: the factory of downloads through the proxy.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.factory.DownloadFactory;

public class ProxyDownloadFactory implements DownloadFactory {}
