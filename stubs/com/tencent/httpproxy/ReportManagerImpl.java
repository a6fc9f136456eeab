/*
 * Stand-in for the Tencent player SDK's download proxy (com.tencent.httpproxy), which is not
 * served: the quality report manager.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.ReportManager;

public class ReportManagerImpl implements ReportManager {
    /** No quality report leaves this stand-in, so there is nothing to configure. */
    @Override
    public void applyConfig(String json, Object extra, Context context) {
    }
}
