/*
 * Downloads one file over HttpURLConnection on a new thread per call, saving it as fileName plus
 * fileExtension under downloadPath and reporting through FileDownloaderInterface. Every callback
 * runs on that background thread, so callers must switch to the UI thread before touching views. A
 * shared instance comes from getInstance, and its volatile isInterceptDownload flag lets another
 * thread stop the copy loop between chunks.
 */
package com.draradex.android.downloader;

import android.os.Environment;

import com.draradex.android.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private final static String TAG = "FileDownloader";
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_MIN = 0;
    public static final int FILE_DOWNLOADING = 0;
    public static final int FILE_DOWNLOADED = 1;
    /*** instance of singleton */
    private static FileDownloader instance;

    /**
     * downloadFile never resets this flag. After setting it to true, a caller must set it back to
     * false before the next download, or that download stops after its first chunk.
     */
    private volatile boolean isInterceptDownload = false;


    private FileDownloader() {

    }

    public boolean isInterceptDownload() {
        return isInterceptDownload;
    }

    public void setInterceptDownload(boolean interceptDownload) {
        isInterceptDownload = interceptDownload;
    }

    /**
     * Gets the instance of the singleton
     */
    public static FileDownloader getInstance() {
        // Double-checked creation, so two threads that both see null cannot create two instances.
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }


        return instance;
    }


    public void downloadFile(final String fileUrl, final String fileName, final String fileExtension, final String downloadPath, final FileDownloaderInterface fileDownloaderInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When external storage is not mounted, nothing happens at all: no start, fail
                    // or finish callback is made.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        fileDownloaderInterface.downloadStart();
                        // Null, empty and the literal text null in any case are rejected with
                        // downloadFail, after downloadStart has already been called.
                        if (fileUrl != null && !fileUrl.equalsIgnoreCase("") && !fileUrl.equalsIgnoreCase("null")) {
                            URL url = new URL(fileUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            // this will be useful so that you can show a typical 0-100% progress bar
                            int length = conn.getContentLength();
                            InputStream input = conn.getInputStream();
                            File file = new File(downloadPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            File savedFile = new File(downloadPath, fileName + fileExtension);
                            if (!savedFile.exists()) {
                                savedFile.createNewFile();
                            }
                            FileOutputStream fileOutput = new FileOutputStream(savedFile);
                            int total = 0;
                            byte data[] = new byte[1024];
                            int count;
                            fileDownloaderInterface.downloadProgressUpdate(PROGRESS_MIN);
                            do {
                                count = input.read(data);
                                total += count;
                                // Percent of the content length read so far. For example, length
                                // 2048 after one full 1024-byte chunk gives (1024 / 2048) * 100 =
                                // 50.
                                int progress = (int) (((float) total / (float) length) * PROGRESS_MAX);
                                fileDownloaderInterface.downloadProgressUpdate(progress);
                                // read returns -1 at end of stream, so the else branch reports 100
                                // and the saved file's absolute path, then leaves the loop;
                                // otherwise the chunk is written.
                                if (count > 0) {
                                    fileOutput.write(data, 0, count);
                                } else {
                                    fileDownloaderInterface.downloadProgressUpdate(PROGRESS_MAX);
                                    fileDownloaderInterface.downloadFinish(savedFile.getAbsolutePath(), fileUrl);
                                    break;
                                }
                            } while (!isInterceptDownload);
                            // If the intercept flag ends the loop, the streams are closed with the
                            // data written so far, and neither downloadFinish nor downloadFail is
                            // called.
                            fileOutput.close();
                            input.close();

                        } else {
                            Logs.i(">>>>>>++++++fileUrlFormat == null>>>>>>");
                            fileDownloaderInterface.downloadFail(fileUrl);
                        }

                    }
                } catch (MalformedURLException e) {
                    // Each of the three catches logs the exception and reports downloadFail with
                    // the original URL, so any connect, read or write failure ends in that
                    // callback.
                    e.printStackTrace();
                    Logs.i(">>>>MalformedURLException error ==" + e.toString());
                    fileDownloaderInterface.downloadFail(fileUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logs.i(">>>>IOException error ==" + e.toString());
                    fileDownloaderInterface.downloadFail(fileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.i(">>>>Exception error ==" + e.toString());
                    fileDownloaderInterface.downloadFail(fileUrl);
                }
            }
        }).start();
    }


}
