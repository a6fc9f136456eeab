package com.draradex.android.manager;

import com.draradex.android.retrofit.RetrofitUtil;
import com.draradex.android.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import fi.iki.elonen.NanoHTTPD;

/**
 * 类功能说明：本地m3u8服务（127.0.0.1:8081），播放器通过它读取播放列表和分片。
 * The path after the port is either a file path (a downloaded playlist and, beside it, its
 * segment files) or a remote URL, which is fetched and passed on. execute() starts it once and
 * returns at once.
 */
public class M3u8Server extends NanoHTTPD {
    public static final int PORT = 8081;
    private static M3u8Server server;

    private M3u8Server() {
        super("127.0.0.1", PORT);
    }

    /**
     * Synchronized, and skipped while a live server exists, so repeated calls never bind the port
     * twice. A failed start is only logged.
     */
    public static synchronized void execute() {
        if (server != null && server.isAlive()) {
            return;
        }
        try {
            server = new M3u8Server();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Logs.i("M3u8Server start failed: " + e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            String remote = path.replaceFirst("^/+", "");
            if (remote.startsWith("http:/") || remote.startsWith("https:/")) {
                // "http:/host" when a proxy collapsed the double slash
                remote = remote.replaceFirst("^(https?):/+", "$1://");
                return proxy(remote);
            }
            // Collapses several leading slashes into one, so "//data/x.m3u8" opens "/data/x.m3u8".
            File file = new File(path.replaceFirst("^/+", "/"));
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
            }
            return newFixedLengthResponse(Response.Status.OK, mimeType(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response proxy(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RetrofitUtil.serverUrl(url)).openConnection();
        int code = connection.getResponseCode();
        // Any status outside 200–299 ends the request here with a 500 that names the upstream
        // code.
        if (code / 100 != 2) {
            connection.disconnect();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Upstream " + code + ": " + url);
        }
        long length = connection.getContentLengthLong();
        String type = connection.getContentType() != null ? connection.getContentType() : mimeType(url);
        // An unknown length (-1) is streamed chunked, while a known length is sent as a
        // fixed-length body.
        if (length < 0) {
            return newChunkedResponse(Response.Status.OK, type, connection.getInputStream());
        }
        return newFixedLengthResponse(Response.Status.OK, type, connection.getInputStream(), length);
    }

    private static String mimeType(String name) {
        if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        }
        // Any name that is neither .m3u8 nor .mp4 is served as a TS segment, for example "seg1.ts"
        // or a name with no extension.
        return name.endsWith(".mp4") ? "video/mp4" : "video/mp2t";
    }
}
