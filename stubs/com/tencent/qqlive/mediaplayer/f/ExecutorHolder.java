/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the executor of background requests.
 */
package com.tencent.qqlive.mediaplayer.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
