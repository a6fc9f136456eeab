/*
 * Stand-in for RxCache 1.x (io.rx_cache), which no registry serves: data with where it came from.
 */
package io.rx_cache;

public class Reply<T> {
    private final T data;
    private final Source source;

    public Reply(T data, Source source) {
        this.data = data;
        this.source = source;
    }

    public T getData() {
        return data;
    }

    public Source getSource() {
        return source;
    }
}
