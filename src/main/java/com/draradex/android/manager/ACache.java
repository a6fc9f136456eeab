/*
 * Stores strings as files, one per key, in a folder under the app's cache directory, through a
 * single lazily created instance. put writes the value as UTF-8 and replaces any earlier file for
 * that key. getAsString reads the file back whole. Both methods are synchronized on the instance,
 * so a read through this class never sees half of a write made through it.
 */
package com.draradex.android.manager;

import android.content.Context;

import com.draradex.android.utils.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 类功能说明：简单的文件缓存（每个key一个文件，在应用缓存目录的ACache下）
 */
public class ACache {
    private static ACache instance;
    private final File directory;

    private ACache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File file(String key) {
        // The file name is key.hashCode() in decimal, so keys with equal hash codes map to the
        // same file.
        return new File(directory, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logs.i("ACache put: " + e);
        }
    }

    /** The value saved under key, or null. */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // Loops because one read may return fewer bytes than asked for. It stops early at end
            // of stream, and only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
