/*
 * Stand-in for RxCache 1.x (io.rx_cache), which no registry serves: the key that gives a provider
 * one cache entry per value.
 */
package io.rx_cache;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
