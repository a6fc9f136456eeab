/*
 * Callback for one URL's bytes read, total length, completion flag and response media type.
 */
package com.draradex.android.downloader;

import okhttp3.MediaType;

public interface DownloadProgressListener {

    void update(String url, long bytesRead, long contentLength, boolean done, MediaType mediaType);
}
