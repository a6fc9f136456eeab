/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the parameters of a request.
 */
package com.tencent.qqlive.mediaplayer.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final Map<String, String> params = new LinkedHashMap<>();

    /** A null value leaves the parameter out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
}
