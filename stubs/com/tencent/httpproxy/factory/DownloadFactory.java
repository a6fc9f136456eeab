/*
 * Stand-in for the Tencent player SDK (com.tencent.httpproxy), which is not served: the type of a download factory.
 */
package com.tencent.httpproxy.factory;

public interface DownloadFactory {
}
