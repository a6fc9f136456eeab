/*
 * Stand-in for the Tencent player SDK (com.tencent.httpproxy), which is not served: one item of user data handed to the proxy.
 */
package com.tencent.httpproxy.api;

public class UserDataItem {
    public UserDataItem(int type, String key, String value) {
    }
}
