/*
 * Stand-in for the Tencent player SDK (com.tencent.httpproxy), which is not served: the quality report manager.
 */
package com.tencent.httpproxy.api;

import android.content.Context;

public interface ReportManager {
    void applyConfig(String json, Object extra, Context context);
}
