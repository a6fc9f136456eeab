/*
 * Stand-in for RxCache 1.x (io.rx_cache), which no registry serves: a provider's data, as the
 * providers that ask for a Reply get it.
 */
package io.rx_cache;

public class Reply<T> {
    private final T data;

    public Reply(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
