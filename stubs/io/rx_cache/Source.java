/*
 * Stand-in for RxCache 1.x (io.rx_cache), which no registry serves.
 */
package io.rx_cache;

/** Where a Reply's data came from: the loader (CLOUD) or the disk cache. */
public enum Source {
    PERSISTENCE, CLOUD
}
