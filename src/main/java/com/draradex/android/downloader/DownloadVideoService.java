/*
 * Downloads one video item at a time through a shared instance. A fresh item's URL is first probed
 * for its Content-Type, which chooses between an HLS playlist, an ffconcat list or a single file,
 * and the playlist lines become per-segment DownloadRecords kept on the item's first DownloadBean.
 * Records are fetched one after another through HttpDownloadManager: each onComplete marks its
 * record COMPLETED, advances index and starts the next, and the last one rewrites the playlist to
 * local file names and saves the item as done. Results from network threads come back through a
 * Handler, which also saves the item to DownloadSharedPreference and broadcasts a refresh. Fields
 * such as index, downloadedSize and isDownloading are shared by these callbacks, by a 2-second
 * Timer task that broadcasts the rate, and by a connectivity receiver that pauses when no network
 * is connected.
 */
package com.draradex.android.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.constant.IdolGlobalConfig;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.PublicMethod;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All download state lives in instance fields, so callers are expected to go through getInstance;
 * the public constructor still allows separate instances, each with its own handler, timer and
 * state.
 */
public class DownloadVideoService {

    /**
     * The item passed to the latest accepted startDownload; the whole item is what gets saved to
     * shared preferences and sent in refresh broadcasts.
     */
    private DownloadBeanVideo downloadBeanVideo;
    /**
     * Only the first bean of the item's list is downloaded, and every state, percent and record
     * change is written onto this bean.
     */
    private DownloadBean downloadBean;
    /**
     * Position in downloadRecordArr of the record now downloading; init resets it to 0, and it
     * grows by one for each completed or skipped record.
     */
    private int index = 0;
    /**
     * Byte count seen by the previous RateTask run, used as the baseline for the next 2-second
     * difference.
     */
    private long lastSize;
    /**
     * Set from readLength in the current record's progress callback, so it follows one record's
     * bytes rather than the whole item's.
     */
    private long downloadedSize;
    /**
     * Download speed in KB per second, computed by RateTask and broadcast as the "rate" extra.
     */
    private int rate = 0;
    /**
     * Whole-number percent (0 to 100 in normal use), derived by countDownloadPercent and copied
     * onto the bean.
     */
    private int percent = 0;
    /**
     * Guard that makes startDownload ignore new items; cleared on memory failure, on FAILED in the
     * handler, on full completion and on pause.
     */
    private boolean isDownloading;
    /**
     * The rate task now scheduled on timerOne; replaced on each start and cancelled on pause or
     * completion.
     */
    private RateTask oneTimerTask;
    /**
     * Content-Length of the probe response, or 0 when the header is absent; used as the total size
     * of a single-file download.
     */
    private long contentLen;


    /**
     * Created lazily by getInstance under the class lock.
     */
    private static DownloadVideoService instance;

    private DownloadWifiStateReceiver receiver;

    /**
     * The null check is repeated inside the synchronized block, so two threads that both saw null
     * still create only one instance.
     */
    public static DownloadVideoService getInstance() {
        if (instance == null) {
            synchronized (DownloadVideoService.class) {
                if (instance == null)
                    instance = new DownloadVideoService();
            }
        }
        return instance;
    }

    /**
     * Does no setup; the fields get their values from their initializers, and init resets them
     * before each download.
     */
    public DownloadVideoService() {
    }


    /**
     * Does nothing while isDownloading is true, so a second video cannot start until the current
     * one finishes, fails into FAILED or is paused.
     */
    public void startDownload(DownloadBeanVideo item) {
        Logs.i("startDownload");
        if (item == null || isDownloading) return;
        // The bean list must be non-null with a non-null first element; only that first element is
        // downloaded.
        if (item != null && item.getDownloadBeanList() != null && item.getDownloadBeanList().get(0) != null) {
            // init runs before the new item is stored, so index, counters and the old record list
            // from a previous item do not leak into this one; it also clears isDownloading, which
            // is set again just below.
            init();
            downloadBeanVideo = item;
            isDownloading = true;
            downloadBean = downloadBeanVideo.getDownloadBeanList().get(0);
            downloadBean.setBean_downloadState(DownloadState.STARTED);
            Logs.i("下载的数据：" + downloadBeanVideo.toString());
            // From here downloadRecordArr refers to the bean's own saved list, and whether that
            // list has entries decides below between resume and a fresh type probe.
            downloadRecordArr = downloadBean.getRecordList();
            Logs.i("PublicMethod.getPhoneMemory()= " + PublicMethod.getPhoneMemory());
            // The free-space figure is divided by 1024 and compared with 200 * 1024, the 200M that
            // the log line names; at or below it, the bean becomes MEMORY_NOT_ENOUGH and no
            // download, timer or receiver is started.
            if (PublicMethod.getPhoneMemory() / 1024 <= 200 * 1024) {
                ToastUtil.showShort(TvboxApplication.getInstance(), TvboxApplication.getInstance().getString(R.string.video_download_memory_error));
                Logs.i("手机剩余空间小于200M");
                downloadBean.setBean_downloadState(DownloadState.MEMORY_NOT_ENOUGH);
                updateDownloadingItem();
                // Clearing the guard here lets the user retry after freeing space.
                isDownloading = false;
                return;
            }
            // A saved record list means resume: downloading() starts at index 0 and skips records
            // already set to COMPLETED. With no saved list, the URL is probed first to learn its type.
            if (downloadRecordArr != null && downloadRecordArr.size() > 0) {
                downloading(downloadRecordArr.get(index));
            } else {
                getFileType(downloadBean.getBean_originalurl());
            }
            // Rate sampling and network watching begin only after the first record download or the
            // type probe has been started.
            startOneTimer();
            registReceiver();
        } else {
            Logs.i("下载数据出错");
        }
    }


    /**
     * One record per playlist segment, or a single record for a plain file; handed to the bean
     * with setRecordList after each change so that saved progress includes per-record states.
     */
    private ArrayList<DownloadRecord> downloadRecordArr = new ArrayList<>();
    /**
     * Playlist kinds, recognised only from the first line of the fetched file.
     */
    private static final int FILE_TYPE_EXTM3U = 1;
    private static final int FILE_TYPE_FFCONCAT = 2;
    /**
     * Message codes for handler: playlist parsed, probe Content-Type known, and save-and-refresh
     * request.
     */
    private static final int GET_M3U8_FILE_DONE = 0;
    private static final int GET_FILE_TYPE = 1;
    private static final int UPDAGE_SP_ITEM = 2;

    /**
     * Cleared while an UPDAGE_SP_ITEM message saves and refreshes, and set back to true at the end
     * of that case.
     */
    boolean canDo = true;
    /*
 * 获取m3u8文件或者ffconcat文件以后回调
 */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case GET_M3U8_FILE_DONE:
                    // The bundle is empty when the playlist fetch failed or the first line was not
                    // recognised, so urlList is null and the else branch marks the bean FAILED.
                    ArrayList<String> urlList = (ArrayList<String>) msg.getData().get("urlList");
                    String filePath = (String) msg.obj;
                    // Segments go in a cache directory named by the MD5 of the original URL, each
                    // file named by the MD5 of its own URL; the playlist itself is downloaded into
                    // the same directory, so bare segment names written later by createLocalM3u8
                    // resolve next to it.
                    String path = IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(downloadBean.getBean_originalurl());
                    Logs.i("m3u8文件存储路径：" + filePath);
                    if (urlList != null && urlList.size() != 0) {//获取m3u8地址成功且里面url数量不为0
                        for (String url : urlList) {
                            String fileName = FileUtil.getInstance().getStrMD5(url);
                            File file = new File(path, fileName);
                            DownloadRecord download = new DownloadRecord(url, file.getAbsolutePath(),fileName);

                            downloadRecordArr.add(download);
                        }
                        // The bean keeps both the record list and the local playlist path, which
                        // the final onComplete needs in order to rewrite the playlist.
                        downloadBean.setRecordList(downloadRecordArr);
                        downloadBean.setM3u8Filepath(filePath);
                        if (downloadRecordArr != null && downloadRecordArr.get(0) != null && !TextUtils.isEmpty(downloadRecordArr.get(0).getUrl())) {
                            Logs.i("一个完整的下载文件：" + downloadBeanVideo.toString());
                            updateDownloadingItem();
                            // index is 0 here after init, so the download starts at the first
                            // segment.
                            downloading(downloadRecordArr.get(index));
                        } else {
                            Logs.i("下载地址空");
                        }
                    } else {
                        Logs.i("获取m3u8地址失败");
                        downloadBean.setBean_downloadState(DownloadState.FAILED);
                        updateDownloadingItem();
                    }
                    break;
                // msg.obj is the probe's Content-Type, which the interceptor defaults to
                // "text/html" when the header is missing; such a response therefore takes the
                // playlist branch through its "html" match.
                case GET_FILE_TYPE:
                    String typeStr = (String) msg.obj;
                    if (typeStr != null) {
                        typeStr = typeStr.toLowerCase();
                        // Substring checks on the lower-cased type:
                        // "application/vnd.apple.mpegurl" or "text/html; charset=utf-8" both fetch
                        // the URL as an m3u8 file, and a page whose first line is not #EXTM3U then
                        // ends as FAILED in GET_M3U8_FILE_DONE.
                        if (typeStr.contains("vnd.apple.mpegurl") || typeStr.contains("m3u8") || typeStr.contains("mpegurl") || typeStr.contains("x-mpegurl") || typeStr.contains("html")) {
                            Logs.i(">>>>>>>>>>>>++++++typeStr==" + typeStr);
                            Logs.i("m3u8文件下载：" + downloadBean.getBean_originalurl());
                            downloadM3u8File(downloadBean.getBean_originalurl(), "m3u8");
                        } else if (typeStr.contains("ffconcat")) {
                            Logs.i(">>>>>>++++++++++++typeStr==" + typeStr);
                            Logs.i("ffconcat文件下载：" + downloadBean.getBean_originalurl());
                            // The bean is flagged as ffconcat before the list is fetched; the list
                            // is saved with an ".ffconcat" suffix instead of ".m3u8".
                            downloadBean.setIsffconcat(1);
                            downloadM3u8File(downloadBean.getBean_originalurl(), "ffconcat");
                        } else {
                            // Any other type, such as "video/mp4", becomes one record whose file
                            // is the URL's MD5 inside a directory of the same MD5 name.
                            Logs.i(">>>>>>++++++单个视频文件下载");
                            String url = downloadBean.getBean_originalurl();
                            String fileName = FileUtil.getInstance().getStrMD5(url);
                            File file = new File(IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(url), fileName);
                            DownloadRecord download = new DownloadRecord(url, file.getAbsolutePath(), fileName);
                            downloadRecordArr.add(download);
                            // The m3u8 path is set to the video file itself; its name is an MD5
                            // string and does not end in "m3u8" or "ffconcat", so the final
                            // playlist rewrite is skipped.
                            downloadBean.setM3u8Filepath(file.getAbsolutePath());
                            downloadBean.setRecordList(downloadRecordArr);
                            // contentLen was stored by the interceptor before this message was
                            // posted, so it already holds the header value, or 0 when there was
                            // none.
                            downloadBean.setBean_totalSize(contentLen);
                            downloading(downloadRecordArr.get(index));
                        }
                    }
                    break;
                case UPDAGE_SP_ITEM:
                    // Updates are gated by isFastDoubleClick(1000), except state FAILED, which
                    // always passes so a failure is never dropped.
                    if (TvboxUtil.isFastDoubleClick(1000) && (downloadBean.getBean_downloadState() != DownloadState.FAILED))
                        return;
                    // Saving and the refresh broadcast run only while canDo is true; the case
                    // always sets canDo back to true before it ends.
                    if (canDo) {
                        canDo = false;
                        // FAILED clears isDownloading, so startDownload() can accept a new item
                        // after a failure.
                        if (downloadBean.getBean_downloadState() == DownloadState.FAILED) {
                            isDownloading = false;
                            canDo = true;
                        }
                        // The whole video item is saved, not only the bean, and then the
                        // refreshPage broadcast lets listeners redraw.
                        DownloadSharedPreference.getInstance().updateIndownloadOn(downloadBeanVideo);
                        refreshPage();
                    }
                    canDo = true;
                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Downloads one record and, through its listener, chains on to the next one; every record
     * after the first is started from the previous record's onComplete, so records are never
     * fetched in parallel.
     */
    private void downloading(DownloadRecord downloadRecord) {

        // onComplete sets COMPLETED on finished records. Here they are skipped by recursion, so the
        // list must still hold a record after index that is not COMPLETED.
        if (downloadRecord.getState() == DownloadState.COMPLETED) {
            //判断当前文件已经下载完成
            index++;
            // Example: on resume with records 0 and 1 COMPLETED, this recursion moves index from 0
            // to 2 before any network call is made.
            downloading(downloadRecordArr.get(index));
        } else {

            Logs.i("文件下载：" + downloadRecord.getUrl());

            // The second argument is true for playlist downloads with more than one record and
            // false for a single file.
            ProgressDownSubscriber subscriber = new ProgressDownSubscriber(downloadRecord, downloadRecordArr.size() > 1);
            subscriber.setDownloadStateListener(new DownloadStateListener() {
                @Override
                public void onNext(Object o) {
                    Logs.i("download onNext");
                }

                @Override
                public void updateProgress(String url, long readLength, long countLength) {
                    // Logging is gated by isFastDoubleClick(1000) and saving by
                    // isFastDoubleClick(600), so frequent progress callbacks do not each post a
                    // save.
                    if (!TvboxUtil.isFastDoubleClick(1000))
                        Logs.i("下载进度更新:" + readLength + "___" + countLength);
                    downloadedSize = readLength;
                    // Byte-based percent is used only for a single-file download; for playlists
                    // the percent comes from the count of finished records in onComplete.
                    if (downloadRecordArr.size() == 1)
                        countDownloadPercent(readLength, countLength);
                    if (!TvboxUtil.isFastDoubleClick(600))
                        updateDownloadingItem();
                }

                @Override
                public void onError(Throwable e) {
                    Logs.i("onError" + e.toString());
                    downloadBean.setBean_downloadState(DownloadState.FAILED);
                    // Both the bean and the current record become FAILED, and the list is stored
                    // again so the saved state shows which segment failed; the handler then clears
                    // isDownloading.
                    downloadRecordArr.get(index).setState(DownloadState.FAILED);
                    downloadBean.setRecordList(downloadRecordArr);
                    updateDownloadingItem();
                }

                @Override
                public void onComplete() {
                    // More records remain. For example, with 10 records and index 3, record 3 is
                    // marked COMPLETED, the percent becomes 4 / 10 = 40, and index moves to 4.
                    if (index < downloadRecordArr.size() - 1) {
                        Logs.i("单文件下载完成");
                        // The record is marked COMPLETED before the list is saved, so a resume from the
                        // saved list skips it.
                        downloadRecordArr.get(index).setState(DownloadState.COMPLETED);
                        downloadBean.setRecordList(downloadRecordArr);

                        updateDownloadingItem();
                        countDownloadPercent(index + 1, downloadRecordArr.size());
                        index++;
                        downloading(downloadRecordArr.get(index));
                    } else {
                        // Last record done: the total size, the COMPLETED state and the final
                        // record state are set before the item is added to the done list.
                        Logs.i("全部下载完成,size == " + downloadRecordArr.size());
                        if (!TextUtils.isEmpty(downloadBean.getM3u8Filepath())
                                && (downloadBean.getM3u8Filepath().endsWith("ffconcat") || downloadBean.getM3u8Filepath().endsWith("m3u8"))) {
                            //m3u8序列文件重写
                            Logs.i("重写m3u8文件" + downloadBean.getM3u8Filepath());
                            // The playlist is rewritten to local file names before the bean is
                            // marked COMPLETED and saved as done.
                            createLocalM3u8(downloadBean.getM3u8Filepath(), downloadRecordArr);
                        }
                        // The total size is computed from the bean by PublicMethod.countTotalSize;
                        // for playlists this replaces the missing contentLen.
                        downloadBean.setBean_totalSize(PublicMethod.countTotalSize(downloadBean));//统计总大小
                        downloadBean.setBean_downloadState(DownloadState.COMPLETED);
                        downloadRecordArr.get(index).setState(DownloadState.COMPLETED);
                        downloadBean.setRecordList(downloadRecordArr);
                        // Broadcast directly rather than through the handler, so the final
                        // COMPLETED state is never held back by the handler's throttling.
                        refreshPage();

                        isDownloading = false;
                        DownloadSharedPreference.getInstance().addDone(downloadBeanVideo);
                        Logs.i("全部下载完成：" + downloadBeanVideo.toString());
                        itemDownloaded();
                        // Only the rate timer stops here; the connectivity receiver stays
                        // registered until the next registReceiver or unRegistReceiver.
                        cancelOneTimertask();
                    }
                }
            });

            // The listener-bearing subscriber has to be set before startDown so that this record's
            // callbacks reach it.
            HttpDownloadManager.getInstance().setSubscriber(subscriber);
            HttpDownloadManager.getInstance().startDown(downloadRecord);

        }
    }

    /**
     * Fetches the playlist at m3u8Str into the item's MD5 cache directory, named by the URL's MD5
     * plus "." and fileType, then parses it; every outcome, success or failure, is sent back as a
     * GET_M3U8_FILE_DONE message.
     */
    private void downloadM3u8File(final String m3u8Str, final String fileType) {
        FileDownloader.getInstance().downloadFile(m3u8Str, FileUtil.getInstance().getStrMD5(m3u8Str), "." + fileType,
                IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(m3u8Str), new FileDownloaderInterface() {

                    @Override
                    public void downloadStart() {
                        Logs.i("downloadStart");
                    }

                    @Override
                    public void downloadProgressUpdate(int downloadProgress) {
                        Logs.i("downloadProgressUpdate");

                    }

                    @Override
                    public void downloadFinish(String filePath, String downUrl) {
                        Logs.i("downloadFinish" + filePath);
                        InputStream inputStream = null;
                        // The whole file is read into memory line by line; on a read error the
                        // lines collected so far are still used.
                        ArrayList<String> urlList = new ArrayList<>();
                        if (!TextUtils.isEmpty(filePath)) {
                            try {
                                InputStreamReader inputStreamReader = null;
                                inputStream = new FileInputStream(filePath);
                                if (inputStream != null) {
                                    inputStreamReader = new InputStreamReader(inputStream);
                                    BufferedReader reader = new BufferedReader(inputStreamReader);
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        if (line != null)
                                            urlList.add(line);
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                Logs.i("读取m3u8文件失败==" + e.toString());
                            } catch (IOException e) {
                                Logs.i("读取m3u8文件IOException e==" + e.toString());
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Only the first line decides the type: the loop breaks at i == 0, and a
                        // file whose first line matches neither marker stays at -1.
                        int type = -1;
                        if (urlList != null && urlList.size() > 0) {
                            //根据第一行文件判断是EXTM3U或ffconcat
                            for (int i = 0; i < urlList.size(); i++) {
                                String str = urlList.get(i);
                                if (i == 0) {
                                    if (str != null && str.startsWith("#EXTM3U")) {
                                        type = FILE_TYPE_EXTM3U;//EXTM3U 文档第一行中，必须包含 #EXTM3U 标识。
                                    } else if (str != null && str.startsWith("ffconcat version 1.0")) {
                                        type = FILE_TYPE_FFCONCAT;
                                    }
                                    break;
                                }
                            }
                        }
                        if (type == FILE_TYPE_EXTM3U) {
                            Logs.i(">>>>>>++++++type == FILE_TYPE_EXTM3U" + ">>>>>>");
                            ArrayList<String> urlFinalList = new ArrayList<>();
                            if (urlList != null && urlList.size() > 0) {
                                for (int i = 0; i < urlList.size(); i++) {
                                    String str = urlList.get(i);
                                    // Every non-blank line that does not start with "#" counts as a
                                    // segment, its URL resolved against the playlist's.
                                    if (str != null && str.trim().length() > 0 && !str.startsWith("#")) {
                                        Logs.i(">>>>>>++++++type == FILE_TYPE_EXTM3U line ==" + str);
                                        urlFinalList.add(HttpUrl.get(m3u8Str).resolve(str.trim()).toString());
                                    }
                                }
                            }
                            Message msg = handler.obtainMessage(GET_M3U8_FILE_DONE);
                            // The local playlist path goes with the segment list, so the handler
                            // can store it for the later rewrite.
                            msg.obj = filePath;
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("urlList", urlFinalList);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (type == FILE_TYPE_FFCONCAT) {
                            Logs.i(">>>>>>++++++type == FILE_TYPE_FFCONCAT" + ">>>>>>");
                            ArrayList<String> urlFinalList = new ArrayList<>();
                            if (urlList != null && urlList.size() > 0) {
                                for (int i = 0; i < urlList.size(); i++) {
                                    String line = urlList.get(i);
                                    // A line such as "file 'seg1.ts'" becomes "'seg1.ts'" after
                                    // the replace, and the substring then drops the first and last
                                    // characters, giving seg1.ts, which is resolved like an HLS
                                    // line.
                                    if (line != null && (line.startsWith("file"))) {
                                        line = line.replace("file ", "");
                                        line = line.substring(1, line.length() - 1);
                                        Logs.i(">>>>>>++++++++++++type == FILE_TYPE_FFCONCAT line ==" + line);
                                        urlFinalList.add(HttpUrl.get(m3u8Str).resolve(line).toString());
                                    }
                                }
                            }

                            Message msg = handler.obtainMessage(GET_M3U8_FILE_DONE);
                            msg.obj = filePath;
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("urlList", urlFinalList);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            Logs.i(">>>>>>++++++type error" + ">>>>>>");
                            Message msg = handler.obtainMessage(GET_M3U8_FILE_DONE);
                            handler.sendMessage(msg);
                        }
                    }


                    @Override
                    public void downloadFail(String downUrl) {
                        Logs.i("downloadFail");
                        // A failed fetch also reaches the handler with no data and ends in state
                        // FAILED.
                        Message msg = handler.obtainMessage(GET_M3U8_FILE_DONE);
                        handler.sendMessage(msg);

                    }

                });

    }

    /**
     * Probes the URL with its own OkHttp client: the second interceptor reads Content-Type and
     * Content-Length from the response headers and posts GET_FILE_TYPE before returning, so the
     * type decision does not wait for the body.
     */
    private void getFileType(final String url) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger()
        {
            @Override
            public void log(String message)
            {
                Logs.i("retrofitBack = " + message);
            }
        });
        // BODY level sends request and response headers and bodies to Logs under the
        // "retrofitBack" prefix.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response;
                        // For URLs containing this host string, a fixed User-Agent header is added
                        // before the request proceeds; other URLs go out unchanged.
                        if (url != null && url.contains("tudou.com")) {
                            //这段主要是针对土豆视频做的兼容
                            Request originalRequest = chain.request();
                            Request newrequest = originalRequest.newBuilder()
                                    .addHeader("User-Agent", "Retrofit-Idol")
                                    .build();
                            response = chain.proceed(newrequest);
                            Logs.i("Content-Type:" + response.header("Content-Type", "text/html"));
                            Logs.i("Content-Length:" + response.header("Content-Length"));
                            // With no Content-Length header, contentLen keeps the 0 set by init.
                            if (!TextUtils.isEmpty(response.header("Content-Length")))
                                contentLen = Long.parseLong(response.header("Content-Length"));


                            Message msg = handler.obtainMessage(GET_FILE_TYPE);
                            // header's second argument is the value used when Content-Type is
                            // absent, so the handler always receives a non-null string.
                            msg.obj = response.header("Content-Type", "text/html");
                            handler.sendMessage(msg);
                        } else {
                            response = chain.proceed(chain.request());
                            Logs.i("Content-Type:" + response.header("Content-Type", "text/html"));
                            Logs.i("Content-Length:" + response.header("Content-Length"));
                            if (!TextUtils.isEmpty(response.header("Content-Length")))
                                contentLen = Long.parseLong(response.header("Content-Length"));

                            Message msg = handler.obtainMessage(GET_FILE_TYPE);
                            msg.obj = response.header("Content-Type", "text/html");
                            handler.sendMessage(msg);
                        }
                        // The response is returned unchanged so Retrofit can deliver it to the
                        // subscriber below, which only logs it.
                        return response;
                    }
                }).build();

        // Retrofit's builder needs a base URL; the probe itself is made by
        // HttpService.downloadType with the url passed in.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())                //retrofitBack解析数据格式是json
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())          //retrofitBack支持Rxjava
                .build();

        HttpService request = retrofit.create(HttpService.class);

        // The request runs on the io scheduler and its callbacks on the main thread. Only onError
        // changes state, marking the bean FAILED.
        request.downloadType(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {
                        Logs.i("判断文件类型请求 onCompleted:");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logs.i("判断文件类型请求 onError:" + e.toString());
                        downloadBean.setBean_downloadState(DownloadState.FAILED);
                        updateDownloadingItem();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Logs.i("判断文件类型请求:" + responseBody.toString());

                    }
                });


    }

    /**
     * Saving and refreshing go through the handler so they run on its thread.
     */
    private synchronized void updateDownloadingItem() {
        //更新SP数据并刷新页面
        handler.sendEmptyMessage(UPDAGE_SP_ITEM);
    }


    /**
     * 通知，一个item下载完成，刷新ui
     */
    private void itemDownloaded() {
        // Sends a broadcast with only the "downloading_item_done" action and no extras, after the
        // item has been added to the done list.
        Intent intent = new Intent();
        intent.setAction("downloading_item_done");

        TvboxApplication.getInstance().sendBroadcast(intent);
    }


    /**
     * Reads back the downloaded playlist, detects its type from the first line the same way
     * downloadM3u8File does, and overwrites the same file so it lists the local segment file names
     * instead of remote URLs.
     */
    private void createLocalM3u8(String m3u8Path, ArrayList<DownloadRecord> downloadRecordArrayList) {
        Logs.i("", ">>>>>>++++++++++++createLocalM3u8==" + m3u8Path);
        InputStream inputStream = null;
        ArrayList<String> urlList = new ArrayList<>();
        if (!TextUtils.isEmpty(m3u8Path)) {
            try {
                InputStreamReader inputStreamReader = null;
                inputStream = new FileInputStream(m3u8Path);
                if (inputStream != null) {
                    inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line != null)
                            urlList.add(line);
                    }
                }
            } catch (FileNotFoundException e) {
                Logs.i("", "读取m3u8文件失败==" + e.toString());
            } catch (IOException e) {
                Logs.i("", "读取m3u8文件IOException e==" + e.toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int type = -1;
        if (urlList != null && urlList.size() > 0) {
            //根据第一行文件判断是EXTM3U或ffconcat
            for (int i = 0; i < urlList.size(); i++) {
                String str = urlList.get(i);
                if (i == 0) {
                    if (str != null && str.startsWith("#EXTM3U")) {
                        type = FILE_TYPE_EXTM3U;//EXTM3U 文档第一行中，必须包含 #EXTM3U 标识。
                    } else if (str != null && str.startsWith("ffconcat version 1.0")) {
                        type = FILE_TYPE_FFCONCAT;
                    }
                    break;
                }
            }
        }
        if (type == FILE_TYPE_EXTM3U) {
            Logs.i("", ">>>>>>++++++type == FILE_TYPE_EXTM3U" + ">>>>>>");
            try {
                // The HLS rewrite does not copy the original tags: it writes a fixed header with a
                // 10-second target duration, appends one "#EXTINF:10" entry per record using the
                // record's name (its MD5 file name), and ends with #EXT-X-ENDLIST.
                FileUtil.getInstance().writeByFileOutputStream(m3u8Path, "#EXTM3U\r\n#EXT-X-TARGETDURATION:10\r\n#EXT-X-MEDIA-SEQUENCE:0\r\n");
                for (int i = 0; i < downloadRecordArrayList.size(); i++) {
                    DownloadRecord downloadRecord = downloadRecordArrayList.get(i);
                    if (downloadRecord != null) {
                        //写入本地文件名，文件名存储在name字段中
                        FileUtil.getInstance().writeByFileOutputStreamAppend(m3u8Path, "#EXTINF:10, no desc\r\n" + downloadRecord.getName() + "\r\n");
                    }
                }
                FileUtil.getInstance().writeByFileOutputStreamAppend(m3u8Path, "#EXT-X-ENDLIST");

            } catch (Exception e) {
                Logs.i("", ">>>>>>++++++error ==" + e.toString());
                e.printStackTrace();
            }
        } else if (type == FILE_TYPE_FFCONCAT) {
            Logs.i("", ">>>>>>++++++type == FILE_TYPE_FFCONCAT" + ">>>>>>");

            // Counts the ffconcat "file" lines already rewritten, so the nth file line takes the
            // nth record's name.
            int downloadRecordPosition = 0;
            if (urlList != null && urlList.size() > 0) {
                for (int i = 0; i < urlList.size(); i++) {
                    String line = urlList.get(i);
                    if (line != null && (line.startsWith("file"))) {
                        if (downloadRecordArrayList != null && downloadRecordArrayList.size() > 0) {
                            // If there are more file lines than records, the position is held at
                            // the last record, so no index goes past the end of the list.
                            if (downloadRecordPosition >= downloadRecordArrayList.size()) {
                                downloadRecordPosition = downloadRecordArrayList.size() - 1;
                            }
                            // For example, "file 'seg1.ts'" with record 0 becomes "file '<MD5 name
                            // of record 0>'" plus CRLF.
                            line = "file '" + downloadRecordArrayList.get(downloadRecordPosition).getName() + "'\r\n";
                        }
                        downloadRecordPosition++;
                    } else if (i == urlList.size() - 1) {
                        Logs.i("", ">>>>>>++++++urlList.size ==" + (urlList.size() - 1));
                    } else {
                        line += "\r\n";
                    }
                    // The first line replaces the file's old content and each later line is
                    // appended, so the file is rebuilt in order.
                    if (i == 0) {
                        try {
                            FileUtil.getInstance().writeByFileOutputStream(m3u8Path, line);
                        } catch (Exception e) {
                            Logs.i("", ">>>>>>++++++error ==" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            FileUtil.getInstance().writeByFileOutputStreamAppend(m3u8Path, line);
                        } catch (Exception e) {
                            Logs.i("", ">>>>>>++++++error ==" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * 下载速率定时任务，每2秒统计一次
     */
    private void startOneTimer() {
        // A TimerTask cannot be scheduled again once it has been cancelled, so the old task is
        // cancelled and a new one is created each time.
        cancelOneTimertask();
        oneTimerTask = new RateTask();
        // First run after 2 seconds, then every 2 seconds on timerOne's single thread.
        timerOne.schedule(oneTimerTask, 2000, 2000);
    }

    private void cancelOneTimertask() {
        if (oneTimerTask != null) {
            oneTimerTask.cancel();
            Logs.i("", "取消定时任务");
        }
    }

    /**
     * Turns the byte growth over each 2-second period into KB per second and broadcasts it.
     */
    class RateTask extends TimerTask {

        public void run() {

            // When the count has dropped, the whole new count is taken as the bytes for this
            // period.
            if (downloadedSize < lastSize) {
                //link error, download resume
                rate = (int) ((downloadedSize) / 1024) / 2;
            } else {
                // For example, lastSize 1048576 and downloadedSize 3145728 give 2097152 bytes,
                // which is 2048 KB, divided by 2 seconds for a rate of 1024.
                rate = (int) ((downloadedSize - lastSize) / 1024) / 2;
            }
            // While lastSize is 0, a run only records the baseline and sends nothing, so the first
            // broadcast comes from a later run.
            if (lastSize == 0) {
                lastSize = downloadedSize;
            } else {
                lastSize = downloadedSize;
                Logs.i("", "下载速率: " + rate);
                Intent intent = new Intent();
                intent.putExtra("rate", rate);
                intent.setAction("refresh_downloading_rate");
                TvboxApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    /**
     * One Timer thread is kept for the instance's lifetime; only its tasks are cancelled, never
     * the Timer itself.
     */
    private Timer timerOne = new Timer();


    /**
     * 下载的百分比
     */
    private void countDownloadPercent(long currentLength, long totalLength) {
        // The division is done in double before truncation, e.g. 512 of 2048 gives 25. A zero
        // total makes this NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        percent = (int) ((double) currentLength / totalLength * 100);
        downloadBean.setDownloadPercent(percent);
        Logs.i("", "下载百分比" + percent);

    }

    /**
     * 暂停正在下载的item，同时更新SP
     */
    public void pauseDownloadingItem() {
        // Needs a prior startDownload, since it reads downloadBean. The records and their
        // COMPLETED states stay on the bean, so a later startDownload resumes from the first
        // record that is not finished.
        Logs.i("", "暂停一个下载任务，是否有任务下载中:" + isDownloading);

        HttpDownloadManager.getInstance().stopDown();
        downloadBean.setBean_downloadState(DownloadState.PAUSED);
        // Saved directly instead of through the handler, so the PAUSED state is written at once
        // and is not throttled.
        DownloadSharedPreference.getInstance().updateIndownloadOn(downloadBeanVideo);

        cancelOneTimertask();
        unRegistReceiver();
        isDownloading = false;

    }

    private void refreshPage() {
        Intent intent = new Intent();
        intent.setAction("idol_video_cache_status_update");
        // putExtra accepts the item only because it is Serializable or Parcelable; listeners read
        // it back under "downloadBeanvideo".
        intent.putExtra("downloadBeanvideo", downloadBeanVideo);
        TvboxApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 开始下载前，将各初始状态恢复
     */
    public void init() {
        // Public so that callers can also reset state, but startDownload calls it itself before
        // storing a new item.
        index = 0;
        lastSize = 0;
        downloadedSize = 0;
        rate = 0;
        percent = 0;
        contentLen = 0;
        isDownloading = false;
        // downloadRecordArr is cleared in place rather than replaced, so any other holder of the
        // same list object sees it emptied too.
        downloadRecordArr.clear();
        canDo = true;
    }

    /**
     * 网络变化对下载的影响
     */
    private void registReceiver() {
        // The previous start's receiver is removed first, so only one stays registered.
        unRegistReceiver();
        // Registered on the application context, so it keeps working apart from any Activity's
        // lifecycle.
        receiver = new DownloadWifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        TvboxApplication.getInstance().registerReceiver(receiver, intentFilter);
    }

    class DownloadWifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the case where neither Wi-Fi nor mobile is connected has an effect;
            // single-network changes are just logged, and the case where both are connected
            // matches no branch.
            if (intent.getAction().equalsIgnoreCase(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logs.i("", "网络状态改变：");
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // getNetworkInfo returns null for a network type the device lacks, so on such a
                // device only the error log runs and this receiver never pauses.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
                    Logs.i("", "网络状态改变获取出错：");
                } else {
                    NetworkInfo.State wifiState = cm.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI).getState();
                    NetworkInfo.State mobileState = cm.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE).getState();
                    if (wifiState != null && mobileState != null
                            && NetworkInfo.State.CONNECTED != wifiState
                            && NetworkInfo.State.CONNECTED == mobileState) {
                        Logs.i("", "手机网络连接成功！：");
                    } else if (wifiState != null && mobileState != null
                            && NetworkInfo.State.CONNECTED == wifiState
                            && NetworkInfo.State.CONNECTED != mobileState) {
                        Logs.i("", "无线网络连接成功！：");
                    } else if (wifiState != null && mobileState != null
                            && NetworkInfo.State.CONNECTED != wifiState
                            && NetworkInfo.State.CONNECTED != mobileState) {
                        Logs.i("", "手机没有任何网络..：");
                        ToastUtil.showShort(TvboxApplication.getInstance(), "网络异常，暂停下载");
                        // The pause runs only while a download is active, because
                        // pauseDownloadingItem reads downloadBean and stops the current transfer.
                        if (isDownloading) {
                            pauseDownloadingItem();
                        }

                    }
                }
            }
        }
    }

    /**
     * The receiver field is not cleared after unregistering, so repeated calls try to unregister
     * it again; the IllegalArgumentException Android throws for a receiver that is not registered
     * is caught and logged.
     */
    public void unRegistReceiver() {
        try {
            if (receiver != null) {
                TvboxApplication.getInstance().unregisterReceiver(receiver);

            }
        } catch (Exception e) {
            Logs.i("", "" + e.toString());
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        // Lets outside code set or clear the guard directly; once it is false, startDownload
        // accepts a new item even if a transfer is still running.
        isDownloading = downloading;
    }
}
