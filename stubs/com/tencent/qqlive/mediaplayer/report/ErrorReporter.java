/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the error code of an exception.
 */
package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.f.NetErrorCodes;

public class ErrorReporter {
    public static int getErrorCode(Throwable throwable) {
        return NetErrorCodes.toErrorCode(throwable);
    }
}
