/*
 * Stores two download lists as JSON in one SharedPreferences file: the downloading queue under
 * IDOL_VIDEO_DOWNLOADING and the completed library under IDOL_VIDEO_DOWNLOADED. The list
 * operations read the whole list, change the parsed copy in memory and write the whole list back,
 * so the stored JSON is the only state they share. Queue entries built here hold a single
 * DownloadBean, while a completed entry groups the finished episodes of one video id, sorted by
 * episode number. addNew builds an entry and either starts it through DownloadVideoService or
 * leaves it waiting. addDone moves a finished bean from the queue into the library, sends the
 * downloading_item_done broadcast and calls nextNew, which starts the earliest waiting entry. The
 * delete methods may also remove cached files on a background thread, found by an MD5 of each
 * bean's source URL under IdolGlobalConfig.APP_CACHE_URL_PATH.
 */
package com.draradex.android.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.MovieSubset;
import com.draradex.android.bean.PlayListDownload;
import com.draradex.android.constant.IdolGlobalConfig;
import com.draradex.android.utils.FileUtil;
import com.draradex.android.utils.Logs;
import com.draradex.android.utils.SPUtils;
import com.draradex.android.utils.ToastUtil;
import com.draradex.android.utils.TvboxUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own besides the singleton reference; every query goes back to
 * SharedPreferences, so a result reflects the last committed write rather than any cached list.
 */
public class DownloadSharedPreference {
    private static final String TAG = DownloadSharedPreference.class.getSimpleName();
    /**
     * Name of the SharedPreferences file that holds both lists; every access opens it with
     * MODE_MULTI_PROCESS, which makes Android reload the file when another process has changed it.
     */
    public static final String IDOL_DOWNLOAD_DATA = "idol_download_data";
    /**
     * Key of the completed library, a JSON array of DownloadBeanVideo with one entry per video id;
     * new or updated videos are placed at index 0, so the most recently touched video comes first.
     */
    public static final String IDOL_VIDEO_DOWNLOADED = "idol_video_downloaded";
    /**
     * Key of the downloading queue, a JSON array kept in the order entries were appended, which is
     * the order nextNew uses to choose what starts next.
     */
    public static final String IDOL_VIDEO_DOWNLOADING = "idol_video_downloading";

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an object.
     */
    private static DownloadSharedPreference instance;

    private DownloadSharedPreference() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both passed the outer check from each
     * creating an instance.
     */
    public static DownloadSharedPreference getInstance() {
        if (instance == null) {
            synchronized (DownloadSharedPreference.class) {
                if (instance == null) {
                    instance = new DownloadSharedPreference();
                }
            }
        }
        return instance;
    }


    /**
     * Reads and parses the completed library. Callers check the result for both null and empty,
     * because an unset or cleared key is stored as an empty string and the JSON parse of it does
     * not give a list to work with.
     */
    public ArrayList<DownloadBeanVideo> getDownloadItemDoneArrayList(Context mContext) {

        // Opened afresh on every call, so this method never returns a list left over from an
        // earlier read.
        SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
        String savedJsonList = sp.getString(IDOL_VIDEO_DOWNLOADED, "");
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = null;
        if (savedJsonList == null) {
            return downloadBeanVideoItemArrayList;
        } else {
            downloadBeanVideoItemArrayList = new ArrayList<>();
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type at run time, so
                // Gson builds DownloadBeanVideo objects instead of generic maps.
                Type type = new TypeToken<List<DownloadBeanVideo>>() {
                }.getType();
                // Gson creates an ArrayList for a List target type, which is what allows the
                // result to be held in an ArrayList variable.
                downloadBeanVideoItemArrayList = gson.fromJson(savedJsonList, type);
            } catch (JsonSyntaxException e) {
                // On malformed JSON the trace is printed and the empty list created before the try
                // is returned, so a corrupt value reads as an empty library rather than null.
                e.printStackTrace();
            }
            return downloadBeanVideoItemArrayList;
        }
    }

    /**
     * Writes the completed library as JSON. The next read sees the change at once because commit
     * writes synchronously before returning.
     */
    public void setDownloadItemDoneArrayList(Context mContext, ArrayList<DownloadBeanVideo> downloadBeanList) {
        if (downloadBeanList != null && downloadBeanList.size() > 0) {
            SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(downloadBeanList);
            if (jsonStr != null) {
                editor.putString(IDOL_VIDEO_DOWNLOADED, jsonStr);
                // commit blocks until the write finishes; its boolean success result is not
                // checked.
                editor.commit();
            } else {
                Logs.i(TAG, ">>>>>=====jsonStr == null>>>>>>");
            }
        } else {
            // A null or empty list is not serialized as an empty JSON array; the key is cleared to
            // an empty string instead.
            Logs.i(TAG, ">>>>>>>>>>>>>>====downloadBeanList == null>>>>>>");
            SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            // Clearing to an empty string is why the getters can hand back null or an empty list
            // for an empty library, and why callers test for both.
            editor.putString(IDOL_VIDEO_DOWNLOADED, "");
            editor.commit();
        }

    }


    /**
     * Same read as getDownloadItemOnArrayList's completed-list counterpart, but for the queue; the
     * element order is queue order, which nextNew and addIndownloadOn depend on.
     */
    public ArrayList<DownloadBeanVideo> getDownloadItemOnArrayList(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
        String savedJsonList = sp.getString(IDOL_VIDEO_DOWNLOADING, "");

        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = null;
        if (savedJsonList == null) {
            return downloadBeanVideoItemArrayList;
        } else {
            downloadBeanVideoItemArrayList = new ArrayList<>();
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<DownloadBeanVideo>>() {
                }.getType();
                // A parse failure leaves the empty list created just above as the result, so a
                // corrupt queue reads as an empty one.
                downloadBeanVideoItemArrayList = gson.fromJson(savedJsonList, type);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return downloadBeanVideoItemArrayList;
        }

    }


    /**
     * Writes the queue as JSON; a null or empty list clears the key to an empty string, so the
     * queue then reads back as empty.
     */
    public void setDownloadItemOnArrayList(Context mContext, ArrayList<DownloadBeanVideo> downloadBeanItemArrayList) {
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(downloadBeanItemArrayList);
            if (jsonStr != null) {
                editor.putString(IDOL_VIDEO_DOWNLOADING, jsonStr);
                editor.commit();
            } else {
                Logs.i(TAG, ">>>>>=====jsonStr == null>>>>>>");
            }
        } else {
            // Empty queue: the key is cleared rather than removed, and getDownloadItemOnArrayList
            // then reads the empty string.
            Logs.i(TAG, ">>>>>>>>>>>>>>====jsonStr == null>>>>>>");
            SharedPreferences sp = mContext.getSharedPreferences(IDOL_DOWNLOAD_DATA, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(IDOL_VIDEO_DOWNLOADING, "");
            editor.commit();
        }

    }


    /**
     * Builds a one-episode DownloadBeanVideo: the video id, title, cover and type come from movie,
     * and the single bean's id, title and episode come from televisionsublist. Returns null when
     * either argument is null. movie.getCover() is dereferenced directly, so it must be non-null
     * when movie is.
     */
    private DownloadBeanVideo creatDownloadBean(Movie movie, MovieSubset televisionsublist) {
        DownloadBeanVideo downloadBeanVideo = null;
        if (movie != null && televisionsublist != null) {
            Logs.i(TAG, ">>>>>>++++++creatDownloadBean>>>>>>");
            Logs.i(TAG, ">>>>>>++++++creatDownloadBean movie ==" + movie);
            Logs.i(TAG, ">>>>>>++++++creatDownloadBean televisionsublist ==" + televisionsublist);
            downloadBeanVideo = new DownloadBeanVideo();
            downloadBeanVideo.set_id(movie.get_id());
            downloadBeanVideo.setBean_video_name(movie.getTitle());
            downloadBeanVideo.setBean_video_image(movie.getCover().getMiddle_pic());
            downloadBeanVideo.setType(movie.getType());
            // Exactly one bean is placed in the list; the queue methods read only index 0 of each
            // entry.
            ArrayList<DownloadBean> downloadBeanList = new ArrayList<>();
            DownloadBean downloadBean = new DownloadBean();
            downloadBean.set_id(televisionsublist.get_id());
            downloadBean.setType(movie.getType());
            downloadBean.setBean_name(televisionsublist.getTitle());
            // Every new bean starts in PREPARED, the state nextNew looks for. addNew overwrites it
            // before storing.
            downloadBean.setBean_downloadState(DownloadState.PREPARED);
            // The download URL comes from the playlist's quality variants when a playlist exists,
            // otherwise from the sublist's single download URL.
            PlayListDownload playListDownload = televisionsublist.getPlaylist_download();
            if (playListDownload != null) {
                // The download_definition preference picks the quality: 1 low, 2 high, 3 super,
                // with 1 when unset. A higher choice falls back to the next lower usable URL and
                // shows a toast. For example, definition 3 with super empty and high set uses high
                // and shows download_nonsuper_auto_high. Any other stored value sets no URL.
                int definition = (int) SPUtils.get(TvboxApplication.getInstance(), "download_definition", 1);
                if (definition == 1) {
                    // Low is used as given, without the usable-URL test applied to high and super.
                    downloadBean.setBean_originalurl(playListDownload.getLow());
                } else if (definition == 2) {
                    // A URL counts as usable only if it is non-null, non-empty and not the text
                    // null in any letter case, so NULL is rejected as well.
                    if (playListDownload.getHigh() != null && !playListDownload.getHigh().equalsIgnoreCase("") && !playListDownload.getHigh().equalsIgnoreCase("null")) {
                        downloadBean.setBean_originalurl(playListDownload.getHigh());
                    } else {
                        downloadBean.setBean_originalurl(playListDownload.getLow());
                        // The toast is wrapped so that a failure to show it cannot stop the bean
                        // from being built.
                        try {
                            ToastUtil.showShort(TvboxApplication.getInstance(), R.string.download_nonhigh_auto_low);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (definition == 3) {
                    // Super is preferred; failing that high with one toast, and failing both low
                    // with another toast.
                    if (playListDownload.get_super() != null && !playListDownload.get_super().equalsIgnoreCase("") && !playListDownload.get_super().equalsIgnoreCase("null")) {
                        downloadBean.setBean_originalurl(playListDownload.get_super());
                    } else {
                        if (playListDownload.getHigh() != null && !playListDownload.getHigh().equalsIgnoreCase("") && !playListDownload.getHigh().equalsIgnoreCase("null")) {
                            downloadBean.setBean_originalurl(playListDownload.getHigh());
                            try {
                                ToastUtil.showShort(TvboxApplication.getInstance(), R.string.download_nonsuper_auto_high);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Low is the last resort here and is used even when it is empty.
                            downloadBean.setBean_originalurl(playListDownload.getLow());
                            try {
                                ToastUtil.showShort(TvboxApplication.getInstance(), R.string.download_nonsuper_auto_low);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } else {
                // Without a playlist the definition setting plays no part; the sublist's own
                // download URL is taken as it is.
                downloadBean.setBean_originalurl(televisionsublist.getUrl_download());
            }
            // The episode is copied as a string; addDone later parses it with Integer.parseInt to
            // keep completed episodes in order.
            downloadBean.setEpisode(televisionsublist.getEpisode());
            downloadBeanList.add(downloadBean);
            downloadBeanVideo.setDownloadBeanList(downloadBeanList);
        }
        return downloadBeanVideo;
    }


    /**
     * 开始下一个等待下载的任务
     */
    public void nextNew() {
        Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew>>>>>>");
        // nextNew takes no context and reads the queue through the application object, so it can
        // be called from the service after a download ends.
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        ArrayList<DownloadBeanVideo> downloadBeanVideoArrayList = new ArrayList<>();
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew downloadBeanVideoItemArrayList != null>>>>>>");

            // The list is copied in reverse so that the loop below, which keeps its last match,
            // ends up with the earliest-queued PREPARED entry. For stored [A PREPARED, B STARTED, C PREPARED] the
            // reversed list is [C, B, A] and A is started.
            DownloadBeanVideo[] downloadBeanItemArr = new DownloadBeanVideo[downloadBeanVideoItemArrayList.size()];
            // Index size-(i+1) mirrors i: with three entries, i=0 goes to slot 2, i=1 stays in
            // slot 1 and i=2 goes to slot 0.
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanItem = downloadBeanVideoItemArrayList.get(i);
                downloadBeanItemArr[downloadBeanVideoItemArrayList.size() - (i + 1)] = downloadBeanItem;
            }

            if (downloadBeanItemArr != null && downloadBeanItemArr.length > 0) {
                Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew downloadBeanItemArr != null>>>>>>");
                for (int i = 0; i < downloadBeanItemArr.length; i++) {
                    downloadBeanVideoArrayList.add(downloadBeanItemArr[i]);
                }
            }

        }
        // containnext becomes true only in the same step that stores a non-null entry in
        // downloadBeanVideoItem, so the two always agree.
        boolean containnext = false;
        DownloadBeanVideo downloadBeanVideoItem = null;
        if (downloadBeanVideoArrayList != null && downloadBeanVideoArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew downloadBeanVideoArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideo = downloadBeanVideoArrayList.get(i);
                // Entries that are null or have no beans are passed over and cannot be chosen.
                if (downloadBeanVideo != null && downloadBeanVideo.getDownloadBeanList() != null && downloadBeanVideo.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanVideo.getDownloadBeanList().get(0);
                    // A later match overwrites an earlier one, and at most one entry is started
                    // per call. When no entry is in state PREPARED, nothing happens.
                    if (downloadBean != null && downloadBean.getBean_downloadState() == DownloadState.PREPARED) {
                        containnext = true;
                        downloadBeanVideoItem = downloadBeanVideo;
                    }
                }
            }
        }

        Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew containnext ==" + containnext);
        Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew downloadBeanVideoItem ==" + downloadBeanVideoItem);

        // Only the chosen entry is started. nextNew does not write the queue, so the entry's
        // stored state is not changed here; the other waiting entries stay until a later addDone
        // calls nextNew again.
        if (containnext) {
            Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew containnext>>>>>>");
            if (downloadBeanVideoItem != null) {
                Logs.i(TAG, ">>>>>>++++++++++++++++++nextNew downloadBeanVideoItem !=null>>>>>>");
                resumeIndownloadOn(downloadBeanVideoItem);
            }
        }

    }

    /**
     * Queues one episode. If no stored entry is in state STARTED, the new one is marked STARTED, stored
     * and started at once. Otherwise it is stored as PREPARED and nextNew starts it later. No
     * duplicate check is made here; contain answers whether an episode is already stored.
     */
    public void addNew(Movie movie, MovieSubset televisionsublist) {
        Logs.i(TAG, ">>>>>>++++++++++++++++++addNew>>>>>>");
        Logs.i(TAG, ">>>>>>++++++++++++++++++addNew movie ==" + movie);
        Logs.i(TAG, ">>>>>>++++++++++++++++++addNew televisionsublist ==" + televisionsublist);

        if (movie != null && !movie.get_id().equalsIgnoreCase("") && !movie.get_id().equalsIgnoreCase("null")) {
            Logs.i(TAG, ">>>>>>++++++++++++++++++addNew movie.get_id !=null>>>>>>");
            Logs.i(TAG, ">>>>>>++++++++++++++++++addNew movie.get_id ==" + movie.get_id());
            if (televisionsublist != null && !televisionsublist.get_id().equalsIgnoreCase("") && !televisionsublist.get_id().equalsIgnoreCase("null")) {
                Logs.i(TAG, ">>>>>>++++++++++++++++++addNew televisionsublist.get_id !=null>>>>>>");
                Logs.i(TAG, ">>>>>>++++++++++++++++++addNew televisionsublist.get_id ==" + televisionsublist.get_id());
                if (TvboxUtil.checkNet(TvboxApplication.getInstance())) {
                }
            }
        }
        // creatDownloadBean returns null for a null movie or sublist, and the check below then
        // makes addNew do nothing.
        DownloadBeanVideo downloadBeanvideo = creatDownloadBean(movie, televisionsublist);
        Logs.i(TAG, ">>>>>>++++++++++++++++++addNew downloadBeanvideo ==" + downloadBeanvideo);

        // Proceeds only when the built entry has a non-null first bean; creatDownloadBean always
        // adds one when it builds an entry.
        if (downloadBeanvideo != null && downloadBeanvideo.getDownloadBeanList() != null && downloadBeanvideo.getDownloadBeanList().size() > 0 && downloadBeanvideo.getDownloadBeanList().get(0) != null) {
            Logs.i(TAG, ">>>>>>++++++++++++++++++addNew downloadBeanvideo.getDownloadBeanList().get(0) !=null>>>>>>");
            downloadBeanvideo.get_id();
            downloadBeanvideo.getDownloadBeanList().get(0).get_id();

            // 当前有任务在下载则加入等待队列，否则直接开始下载
            boolean containDownloadTaskOn = containDownloadTaskOn();

            // The busy test reads the stored queue, so it reflects entries marked STARTED by
            // earlier addNew calls or by updatedownloadState.
            Logs.i(TAG, ">>>>>>++++++++++++addNew containDownloadTaskOn==" + containDownloadTaskOn);

            // No entry is running: the new one is marked STARTED before it is stored, so the next
            // addNew sees the queue as busy and leaves its own item PREPARED.
            if (!containDownloadTaskOn) {
                if (downloadBeanvideo != null && downloadBeanvideo.getDownloadBeanList() != null && downloadBeanvideo.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanvideo.getDownloadBeanList().get(0);
                    if (downloadBean != null) {
                        downloadBean.setBean_downloadState(DownloadState.STARTED);
                    }
                }
                // Stored before it is handed to the service, so the queue already holds the entry
                // that later state updates and addDone look up by episode id.
                addIndownloadOn(downloadBeanvideo);
                // The same object that was just serialized is passed on; later changes to it are
                // not saved unless written back through updateIndownloadOn or updatedownloadState.
                resumeIndownloadOn(downloadBeanvideo);
            } else {
                if (downloadBeanvideo != null && downloadBeanvideo.getDownloadBeanList() != null && downloadBeanvideo.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanvideo.getDownloadBeanList().get(0);
                    if (downloadBean != null) {
                        downloadBean.setBean_downloadState(DownloadState.PREPARED);
                    }
                }
                // Appended at the end. Because nextNew picks the earliest PREPARED entry, queued items
                // start in the order they were added.
                addIndownloadOn(downloadBeanvideo);
            }

        }

    }


    /**
     * 暂停：pause
     * <p>
     * 1、如果当前正在下载则暂停
     */
    public void pauseIndownloadOn(DownloadBeanVideo downloadBeanvideo) {
        // The argument is only logged; pauseDownloadingItem takes no argument, so the service
        // decides which item it pauses.
        Logs.i(TAG, ">>>>>>++++++++++++++++++pauseIndownloadOn>>>>>>");
        Logs.i(TAG, ">>>>>>++++++++++++++++++pauseIndownloadOn downloadBeanvideo ==" + downloadBeanvideo);
        DownloadVideoService.getInstance().pauseDownloadingItem();
    }


    /**
     * 继续 resume
     *
     */
    public void resumeIndownloadOn(DownloadBeanVideo downloadBeanvideo) {
        Logs.i(TAG, ">>>>>>++++++++++++++++++pauseIndownloadOn>>>>>>");
        Logs.i(TAG, ">>>>>>++++++++++++++++++pauseIndownloadOn downloadBeanvideo ==" + downloadBeanvideo);
        // addNew and nextNew start every download through this call; it does not read or write the
        // stored queue.
        DownloadVideoService.getInstance().startDownload(downloadBeanvideo);
    }


    /**
     * True when any downloading entry's first bean is in state STARTED, the state addNew gives an
     * item it starts immediately. Only the first bean is checked because each downloading entry
     * holds one.
     */
    public boolean containDownloadTaskOn() {

        // An empty or unreadable queue returns false, and addNew then starts the new item at once.
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        boolean containDownloadTaskOn = false;
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====containIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.getDownloadBeanList() != null && downloadBeanVideoItem.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanVideoItem.getDownloadBeanList().get(0);
                    // PREPARED, COMPLETED or any other state does not count as busy; only STARTED
                    // does.
                    if (downloadBean != null && downloadBean.getBean_downloadState() == DownloadState.STARTED) {
                        containDownloadTaskOn = true;
                    }
                }
            }
        }
        return containDownloadTaskOn;
    }


    /**
     * Moves a finished download from the queue into the completed library. The bean is removed
     * from the queue by its id without deleting files, merged into the completed video with the
     * same id or into a new one, stored, announced by broadcast, and then nextNew starts the next
     * waiting entry.
     */
    public void addDone(DownloadBeanVideo downloadBeanvideo) {
        Logs.i(TAG, ">>>>>>++++++++++++++++++addDone>>>>>>");
        Logs.i(TAG, ">>>>>>++++++++++++++++++addDone downloadBeanvideo ==" + downloadBeanvideo);
        if (downloadBeanvideo != null) {
            // A video without a non-null first bean is ignored: no queue change, no broadcast and
            // no call to nextNew.
            if (downloadBeanvideo != null && downloadBeanvideo.getDownloadBeanList() != null && downloadBeanvideo.getDownloadBeanList().size() > 0 && downloadBeanvideo.getDownloadBeanList().get(0) != null) {
                Logs.i(TAG, ">>>>>>++++++++++++++++++downloadBeanvideo.getDownloadBeanList().get(0) !=null>>>>>>");
                String video_main_id = downloadBeanvideo.get_id();
                String video_main_title = downloadBeanvideo.getBean_video_name();
                String video_main_photo = downloadBeanvideo.getBean_video_image();
                int type = downloadBeanvideo.getType();
                // Only the first bean is merged, matching the one-bean shape of queue entries.
                DownloadBean downloadBean = downloadBeanvideo.getDownloadBeanList().get(0);
                Logs.i(TAG, ">>>>>>++++++++++++++++++video_main_id ==" + video_main_id);
                Logs.i(TAG, ">>>>>>++++++++++++++++++video_main_title ==" + video_main_title);
                Logs.i(TAG, ">>>>>>++++++++++++++++++video_main_photo ==" + video_main_photo);
                Logs.i(TAG, ">>>>>>++++++++++++++++++type ==" + type);
                Logs.i(TAG, ">>>>>>++++++++++++++++++downloadBean ==" + downloadBean);
                // deleteIndownloadOn also calls updateIndownloadEmptyDone, which drops completed
                // videos left with no episodes before this bean is added.
                deleteIndownloadOn(downloadBean.get_id(), false);// 先从正在下载列表中删除也，再将信息添加到以缓存列表中
                // The lookup returns a freshly parsed copy of the completed video with this id,
                // the last one when several match; edits to it take effect only when
                // addIndownloadDone writes it back.
                DownloadBeanVideo downloadBeanvideodetail = queryIndownloadDoneDetail(video_main_id);
                if (downloadBeanvideodetail != null) {
                    Logs.i(TAG, ">>>>>>++++++++++++++++++downloadBeanvideodetail != null>>>>>>");
                    downloadBeanvideodetail.set_id(downloadBeanvideodetail.get_id());
                    // COMPLETED is set on the bean being merged; episodes already in the record
                    // keep whatever state they were stored with.
                    downloadBean.setBean_downloadState(DownloadState.COMPLETED);
                    if (downloadBean != null) {
                        // The video total grows by this bean's size, and the file count below
                        // grows by one.
                        downloadBeanvideodetail.setBean_video_totalSize(downloadBeanvideodetail.getBean_video_totalSize() + downloadBean.getBean_totalSize());
                    }
                    downloadBeanvideodetail.setBean_video_fileNum(downloadBeanvideodetail.getBean_video_fileNum() + 1);
                    downloadBeanvideodetail.setBean_video_image(downloadBeanvideodetail.getBean_video_image());
                    downloadBeanvideodetail.setBean_video_name(downloadBeanvideodetail.getBean_video_name());
                    // Episodes are kept in ascending episode order by inserting the new bean at a
                    // counted index rather than appending it.
                    ArrayList<DownloadBean> downloadBeanArrayList = downloadBeanvideodetail.getDownloadBeanList();
                    if (downloadBeanArrayList != null && downloadBeanArrayList.size() > 0) {
                        // The index counts stored episodes with a smaller number. For stored
                        // episodes 1, 2 and 5 and a new episode 3, two are smaller, so it goes in
                        // at index 2, giving 1, 2, 3, 5. Stored beans with a null, empty or
                        // null-text episode are not counted.
                        int downloadBeanItemindex = 0;
                        for (int i = 0; i < downloadBeanArrayList.size(); i++) {
                            DownloadBean downloadBeanItem = downloadBeanArrayList.get(i);
                            if (downloadBeanItem != null && downloadBeanItem.getEpisode() != null && !downloadBeanItem.getEpisode().equalsIgnoreCase("") && !downloadBeanItem.getEpisode().equalsIgnoreCase("null")) {
                                String episodestrItem = downloadBeanItem.getEpisode();
                                // Both episode strings must be numeric; Integer.parseInt throws
                                // NumberFormatException otherwise, and that exception is not
                                // caught here.
                                int episodeItem = Integer.parseInt(episodestrItem);
                                Logs.i(TAG, ">>>>>>++++++episodestrItem ==" + episodestrItem);
                                Logs.i(TAG, ">>>>>>++++++episodeItem ==" + episodeItem);

                                String episodestr = downloadBean.getEpisode();
                                int episode = Integer.parseInt(episodestr);
                                Logs.i(TAG, ">>>>>>++++++episodestr ==" + episodestr);
                                Logs.i(TAG, ">>>>>>++++++episode ==" + episode);
                                // Strictly greater, so a new bean with an episode number already
                                // present is placed before the stored one: stored 1 and 3 plus a
                                // new 3 gives 1, new 3, old 3.
                                if (episode > episodeItem) {
                                    downloadBeanItemindex++;
                                }
                            }
                        }
                        Logs.i(TAG, ">>>>>>++++++downloadBeanItemindex ==" + downloadBeanItemindex);
                        downloadBeanArrayList.add(downloadBeanItemindex, downloadBean);
                    } else {
                        // A stored video whose episode list is null or empty gets a new list
                        // holding only this bean.
                        downloadBeanArrayList = new ArrayList<>();
                        downloadBeanArrayList.add(downloadBean);
                    }
                    downloadBeanvideodetail.setDownloadBeanList(downloadBeanArrayList);
                    // The type is taken from the finished entry, replacing whatever the stored
                    // record had.
                    downloadBeanvideodetail.setType(type);
                } else {
                    Logs.i(TAG, ">>>>>>++++++++++++++++++downloadBeanvideodetail == null>>>>>>");
                    // First finished episode of this video: the record starts with this bean's
                    // size as its total and a file count of one.
                    downloadBeanvideodetail = new DownloadBeanVideo();
                    downloadBeanvideodetail.set_id(video_main_id);
                    if (downloadBean != null) {
                        downloadBean.setBean_downloadState(DownloadState.COMPLETED);
                        downloadBeanvideodetail.setBean_video_totalSize(downloadBean.getBean_totalSize());
                    }
                    downloadBeanvideodetail.setBean_video_fileNum(1);
                    downloadBeanvideodetail.setBean_video_name(video_main_title);
                    downloadBeanvideodetail.setBean_video_image(video_main_photo);
                    ArrayList<DownloadBean> downloadBeanArrayList = new ArrayList<>();
                    downloadBeanArrayList.add(downloadBean);
                    downloadBeanvideodetail.setDownloadBeanList(downloadBeanArrayList);
                    downloadBeanvideodetail.setType(type);
                }

                // addIndownloadDone puts a new video at index 0, or for an existing id replaces
                // the stored record and moves it to index 0.
                addIndownloadDone(TvboxApplication.getInstance(), downloadBeanvideodetail);// 添加进已缓存频道列表中
                Intent intentBroadcast = new Intent();
                // The intent carries no extras, so receivers learn only that some download
                // finished and must query the lists for details.
                intentBroadcast.setAction("downloading_item_done");
                TvboxApplication.getInstance().sendBroadcast(intentBroadcast);
                // Called after the queue has been rewritten, so the finished entry is already gone
                // and cannot be chosen again.
                nextNew();//下载下一个视频任务
            }
        }

    }


    /**
     * Adds a video to the completed library by id, compared ignoring case. A new id goes to index
     * 0; an existing id is passed to updateIndownloadDone, which replaces the stored record and
     * moves it first. A null video leaves the list unchanged.
     */
    public void addIndownloadDone(Context mContext, DownloadBeanVideo downloadBeanVideo) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(mContext);
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            if (downloadBeanVideo != null) {
                Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadDone != null>>>>>>");
                boolean containDownloadDone = false;
                for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                    DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                    // The loop does not stop at a hit, so a match anywhere in the list decides the
                    // branch.
                    if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideo != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(downloadBeanVideo.get_id())) {
                        containDownloadDone = true;
                    }
                }
                if (!containDownloadDone) {
                    downloadBeanVideoItemArrayList.add(0, downloadBeanVideo);
                    setDownloadItemDoneArrayList(mContext, downloadBeanVideoItemArrayList);
                } else {
                    updateIndownloadDone(downloadBeanVideo);
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadDone downloadBeanVideoItemArrayList == null>>>>>>");
            // Empty or unreadable library: the video becomes the only entry.
            ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList1 = new ArrayList<>();
            if (downloadBeanVideo != null) {
                Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadDone != null>>>>>>");
                downloadBeanVideoItemArrayList1.add(downloadBeanVideo);
                setDownloadItemDoneArrayList(mContext, downloadBeanVideoItemArrayList1);
            }

        }
    }


    /**
     * Appends an entry to the end of the queue and writes the queue back. Nothing checks whether
     * the episode is already queued, so calling this twice with the same episode stores two
     * entries.
     */
    public void addIndownloadOn(DownloadBeanVideo downloadBeanVideo) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            if (downloadBeanVideo != null) {
                Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadOn downloadBeanItemArrayList downloadBeanVideo ==" + downloadBeanVideo);
                // Appending at the end keeps arrival order, which nextNew relies on to start the
                // earliest waiting entry first.
                downloadBeanItemArrayList.add(downloadBeanVideo);
                setDownloadItemOnArrayList(TvboxApplication.getInstance(), downloadBeanItemArrayList);
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadOn downloadBeanItemArrayList == null>>>>>>");
            // Empty or unreadable queue: the entry becomes the only one; a null entry writes
            // nothing.
            ArrayList<DownloadBeanVideo> downloadBeanItemArrayList1 = new ArrayList<>();
            if (downloadBeanVideo != null) {
                Logs.i(TAG, ">>>>>>>>>>>>>>====addIndownloadOn downloadBeanItemArrayList downloadBeanVideo ==" + downloadBeanVideo);
                downloadBeanItemArrayList1.add(downloadBeanVideo);
                setDownloadItemOnArrayList(TvboxApplication.getInstance(), downloadBeanItemArrayList1);
            }
        }

    }


    /**
     * Removes the completed video with this id, writes the library, and then deletes the cached
     * file of each of its episodes on a new thread. The library is written before any file is
     * removed, so the video no longer appears while its files are still being deleted.
     */
    public void deleteIndownloadDone(String video_main_id) {

        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        DownloadBeanVideo downloadBeanVideoresult = null;
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(video_main_id)) {
                    downloadBeanVideoresult = downloadBeanVideoItem;
                    downloadBeanVideoItemArrayList.remove(i);
                }
            }
            // Written back even when nothing matched, in which case the thread below finds nothing
            // to delete.
            setDownloadItemDoneArrayList(TvboxApplication.getInstance(), downloadBeanVideoItemArrayList);

            // Copied into a final local so the anonymous Runnable can capture it.
            final DownloadBeanVideo downloadBeanVideoresultFile = downloadBeanVideoresult;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logs.i(TAG, ">>>>>>>>>>>>>>====Thread Runnable>>>>>>");
                    if (downloadBeanVideoresultFile != null && downloadBeanVideoresultFile.getDownloadBeanList() != null && downloadBeanVideoresultFile.getDownloadBeanList().size() > 0) {
                        ArrayList<DownloadBean> downloadBeanfileList = downloadBeanVideoresultFile.getDownloadBeanList();
                        if (downloadBeanfileList != null && downloadBeanfileList.size() > 0) {
                            Logs.i(TAG, ">>>>>>>>>>>>>>====downloadBeanfileList != null >>>>>>==");
                            for (int i = 0; i < downloadBeanfileList.size(); i++) {
                                DownloadBean downloadBeanresultFile = downloadBeanfileList.get(i);
                                // Beans with an empty or null-text original URL are skipped, since
                                // no cache path can be formed for them.
                                if (downloadBeanresultFile != null && !downloadBeanresultFile.getBean_originalurl().equalsIgnoreCase("") && !downloadBeanresultFile.getBean_originalurl().equalsIgnoreCase("null")) {
                                    // A file is found by the MD5 of the bean's original URL under
                                    // APP_CACHE_URL_PATH; the same path rule is used in every
                                    // delete here.
                                    String filePath = IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(downloadBeanresultFile.getBean_originalurl());
                                    Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone Thread Runnable filePath>>>>>>==" + filePath);
                                    if (filePath != null && !filePath.equalsIgnoreCase("") && !filePath.equalsIgnoreCase("null")) {
                                        FileUtil.recursionDeleteFile(new File(filePath));
                                    }
                                }
                            }
                        }
                    }
                }
            }).start();

        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====delete downloadBeanVideoItemArrayList == null>>>>>>");
        }

    }

    /**
     * Removes one episode from a completed video. When the video has more than one episode, the
     * matching bean is dropped and the library is written back. When it has exactly one, the whole
     * video is removed through the one-argument deleteIndownloadDone. In both cases the removed
     * episode's cached file is deleted on a new thread.
     */
    public void deleteIndownloadDone(String video_main_id, String video_detail_id) {
        Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone>>>>>>");
        Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone video_main_id ==" + video_main_id);
        Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone video_detail_id ==" + video_detail_id);
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        DownloadBean downloadBeanresult = null;
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            boolean needremoveIndownloadDone = false;
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(video_main_id)) {

                    ArrayList<DownloadBean> downloadBeanArrayList = downloadBeanVideoItem.getDownloadBeanList();
                    if (downloadBeanArrayList != null) {
                        // More than one episode: beans whose id matches video_detail_id are
                        // removed and the shortened list is set back on the record.
                        if (downloadBeanArrayList != null && downloadBeanArrayList.size() > 1) {
                            for (int k = 0; k < downloadBeanArrayList.size(); k++) {
                                DownloadBean downloadBeanItem = downloadBeanArrayList.get(k);
                                if (downloadBeanItem != null && downloadBeanItem.get_id() != null && downloadBeanItem.get_id().equalsIgnoreCase(video_detail_id)) {
                                    downloadBeanresult = downloadBeanItem;
                                    downloadBeanArrayList.remove(k);
                                }
                            }
                            // The record's file count and total size are left as they were; only
                            // the episode list changes.
                            downloadBeanVideoItem.setDownloadBeanList(downloadBeanArrayList);
                        } else if (downloadBeanArrayList != null && downloadBeanArrayList.size() == 1) {
                            // With a single episode the id is not compared, so naming any episode
                            // of a one-episode video removes that video.
                            downloadBeanresult = downloadBeanArrayList.get(0);
                            needremoveIndownloadDone = true;
                        }
                    }
                }
            }
            Logs.i(TAG, ">>>>>>>>>>>>>>====needremoveIndownloadDone ==" + needremoveIndownloadDone);
            // Only the in-memory copy was edited, so writing the whole library back is what makes
            // the removal stick.
            if (!needremoveIndownloadDone) {
                setDownloadItemDoneArrayList(TvboxApplication.getInstance(), downloadBeanVideoItemArrayList);
            } else {
                // Removing the whole video also starts that overload's own thread, which deletes
                // the cached files of the episodes it listed.
                deleteIndownloadDone(video_main_id);
            }

            // Null when no episode matched; the thread then does nothing.
            final DownloadBean downloadBeanresultFile = downloadBeanresult;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadBeanresultFile != null && downloadBeanresultFile != null && !downloadBeanresultFile.getBean_originalurl().equalsIgnoreCase("") && !downloadBeanresultFile.getBean_originalurl().equalsIgnoreCase("null")) {
                        String filePath = IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(downloadBeanresultFile.getBean_originalurl());
                        Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone Thread Runnable filePath>>>>>>==" + filePath);
                        if (filePath != null && !filePath.equalsIgnoreCase("") && !filePath.equalsIgnoreCase("null")) {
                            FileUtil.recursionDeleteFile(new File(filePath));
                        }
                    }
                }
            }).start();
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====delete downloadBeanVideoItemArrayList == null>>>>>>");
        }

    }

    /**
     * Removes the queue entry whose first bean id equals _id, writes the queue and prunes
     * completed videos that have no episodes. With needDeleteFile the bean's cached file is also
     * deleted on a new thread. Returns the removed bean's record list, or null when the queue is
     * empty or unreadable, when nothing matched, or when that bean has no record list.
     */
    public ArrayList<DownloadRecord> deleteIndownloadOn(String _id, boolean needDeleteFile) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        DownloadBean downloadBeanresult = null;
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.getDownloadBeanList() != null && downloadBeanVideoItem.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanVideoItem.getDownloadBeanList().get(0);
                    // Queue entries are matched by their first bean's id alone, compared ignoring
                    // case.
                    if (downloadBean != null && downloadBean.get_id() != null && downloadBean.get_id().equalsIgnoreCase(_id)) {
                        downloadBeanresult = downloadBean;
                        downloadBeanItemArrayList.remove(i);
                    }
                }
            }
            setDownloadItemOnArrayList(TvboxApplication.getInstance(), downloadBeanItemArrayList);
            // The pruning of the library runs on every call that finds a non-empty queue, even
            // when no entry matched.
            updateIndownloadEmptyDone(TvboxApplication.getInstance());
            // addDone passes false, so the finished download's file stays on disk for the library.
            if (needDeleteFile) {
                if (downloadBeanresult != null) {
                    Logs.i(TAG, ">>>>>>>>>>>>>>====downloadBeanresult != null>>>>>>");
                    final DownloadBean downloadBeanresultFile = downloadBeanresult;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same skip rule as the library deletes: an empty or null-text URL
                            // gives no path to delete.
                            if (downloadBeanresultFile != null && downloadBeanresultFile != null && !downloadBeanresultFile.getBean_originalurl().equalsIgnoreCase("") && !downloadBeanresultFile.getBean_originalurl()
                                    .equalsIgnoreCase("null")) {
                                String filePath =
                                        IdolGlobalConfig.APP_CACHE_URL_PATH + "/" + FileUtil.getInstance().getStrMD5(downloadBeanresultFile.getBean_originalurl());
                                Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadDone Thread Runnable filePath>>>>>>==" + filePath);
                                if (filePath != null && !filePath.equalsIgnoreCase("") && !filePath.equalsIgnoreCase("null")) {
                                    FileUtil.recursionDeleteFile(new File(filePath));
                                }
                            }

                        }
                    }).start();

                } else {
                    Logs.i(TAG, ">>>>>>>>>>>>>>====downloadBeanresult == null>>>>>>");
                }
            }

            if (downloadBeanresult != null) {
                Logs.i(TAG, ">>>>>>>>>>>>>>====downloadBeanresult != null>>>>>>");
                // When several entries matched, the record list of the last one is returned.
                return downloadBeanresult.getRecordList();
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====deleteIndownloadOn downloadBeanItemArrayList == null>>>>>>");
        }
        return null;
    }


    /**
     * Drops completed videos whose episode list is null or empty and writes the library back. Null
     * entries in the list are kept. The list is written even when nothing changed; an empty
     * library is written back as an empty string.
     */
    public void updateIndownloadEmptyDone(Context mContext) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(mContext);
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideo = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideo != null && downloadBeanVideo.getDownloadBeanList() != null && downloadBeanVideo.getDownloadBeanList().size() == 0) {
                    // remove(i--) steps the index back so the element that moved into slot i is
                    // examined next. For [A empty, B empty, C] the first pass removes A, i returns
                    // to 0, B is removed the same way, and C is then checked.
                    downloadBeanVideoItemArrayList.remove(i--);
                } else if (downloadBeanVideo != null && downloadBeanVideo.getDownloadBeanList() == null) {
                    downloadBeanVideoItemArrayList.remove(i--);
                }
            }
        }

        setDownloadItemDoneArrayList(mContext, downloadBeanVideoItemArrayList);
    }

    /**
     * Replaces the completed record that has the same id and puts the passed record at index 0. An
     * empty or unreadable library is left unchanged, so a video is not added here in that case;
     * when the library is non-empty but lacks the id, the video is simply added at the front.
     */
    public void updateIndownloadDone(DownloadBeanVideo downloadBeanVideo) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====delete downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideo != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(downloadBeanVideo.get_id())) {
                    downloadBeanVideoItemArrayList.remove(i);
                }
            }
            // Both branches leave the record at index 0; the split only matters because removal
            // may have emptied the list.
            if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
                downloadBeanVideoItemArrayList.add(0, downloadBeanVideo);
            } else {
                downloadBeanVideoItemArrayList.add(downloadBeanVideo);
            }
            // The whole library is written back, so this is how edits made to a parsed copy, such
            // as a changed bean state, are saved.
            setDownloadItemDoneArrayList(TvboxApplication.getInstance(), downloadBeanVideoItemArrayList);
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====delete downloadBeanVideoItemArrayList == null>>>>>>");
        }
    }

    /**
     * Rebuilds the queue with the passed entry in place of every entry whose first bean id matches
     * its first bean id, so the entry keeps its position. Entries that are null or have no beans
     * are dropped from the rebuilt list. The argument itself must not be null, since its bean list
     * is read for each compared entry.
     */
    public void updateIndownloadOn(DownloadBeanVideo downloadBeanvideo) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            ArrayList<DownloadBeanVideo> downloadBeanItemList = new ArrayList<>();
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanItem != null && downloadBeanItem.getDownloadBeanList() != null && downloadBeanItem.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBean = downloadBeanItem.getDownloadBeanList().get(0);
                    // A passed entry with no beans or a null first bean matches nothing, and the
                    // queue is rewritten apart from the pruning described above.
                    if (downloadBean != null && downloadBean.get_id() != null && downloadBeanvideo.getDownloadBeanList() != null && downloadBeanvideo.getDownloadBeanList().size() > 0 && downloadBeanvideo.getDownloadBeanList().get(0) != null && downloadBean.get_id()
                            .equalsIgnoreCase(downloadBeanvideo.getDownloadBeanList().get(0).get_id())) {
                        downloadBeanItemList.add(downloadBeanvideo);
                    } else {
                        downloadBeanItemList.add(downloadBeanItem);
                    }
                }
            }
            // Writing the rebuilt list replaces the stored queue; if every entry was pruned, the
            // key is cleared to an empty string.
            setDownloadItemOnArrayList(TvboxApplication.getInstance(), downloadBeanItemList);
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====updateIndownloadOn downloadBeanItemArrayList == null>>>>>>");
        }

    }


    /**
     * True when the episode is in the queue or in the completed library. The queue check uses only
     * the episode id, while the library check needs the video id as well.
     */
    public boolean contain(String video_main_id, String video_detail_id) {
        boolean containIncacheOn = containIndownloadOn(video_detail_id);
        boolean containIncacheDone = containIndownloadDone(video_main_id, video_detail_id);
        Logs.i(TAG, ">>>>>>++++++++++++add containIncacheOn==" + containIncacheOn);
        Logs.i(TAG, ">>>>>>++++++++++++add containIncacheDone==" + containIncacheDone);
        if (containIncacheOn || containIncacheDone) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Matches the video id first and then the episode id inside it, both ignoring case, and
     * returns at the first hit. An empty or unreadable library gives false.
     */
    public boolean containIndownloadDone(String video_main_id, String video_detail_id) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====containIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(video_main_id)) {
                    ArrayList<DownloadBean> downloadBeanArrayList = downloadBeanVideoItem.getDownloadBeanList();
                    if (downloadBeanArrayList != null && downloadBeanArrayList.size() > 0) {
                        for (int k = 0; k < downloadBeanArrayList.size(); k++) {
                            DownloadBean downloadBeanItem = downloadBeanArrayList.get(k);
                            if (downloadBeanItem != null && downloadBeanItem.get_id() != null && downloadBeanItem.get_id().equalsIgnoreCase(video_detail_id)) {
                                return true;
                            }
                        }
                    }

                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====containIndownloadDone downloadBeanVideoItemArrayList == null>>>>>>");
        }
        return false;
    }

    /**
     * Only the first bean of each queue entry is compared, with the id compared ignoring case; the
     * first hit returns true.
     */
    public boolean containIndownloadOn(String _id) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====containIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.getDownloadBeanList() != null && downloadBeanVideoItem.getDownloadBeanList().size() > 0) {
                    DownloadBean downloadBeanItem = downloadBeanVideoItem.getDownloadBeanList().get(0);
                    if (downloadBeanItem != null && downloadBeanItem.get_id() != null && downloadBeanItem.get_id().equalsIgnoreCase(_id)) {
                        return true;
                    }
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====containIndownloadOn downloadBeanItemArrayList == null>>>>>>");
        }
        return false;
    }

    /**
     * A completed episode reports COMPLETED, the state addDone gives it. Otherwise the state comes from
     * the downloading entry, and failing both the DownloadState is returned as constructed. The
     * completed list is checked first, so an episode found in both reports COMPLETED.
     */
    public DownloadState querydownloadState(String video_main_id, String video_detail_id) {
        Logs.i(TAG, ">>>>>>++++++querydownloadState>>>>>>");
        Logs.i(TAG, ">>>>>>++++++querydownloadState video_main_id==" + video_main_id);
        Logs.i(TAG, ">>>>>>++++++querydownloadState video_detail_id==" + video_detail_id);
        // Filled in below only when one of the lists has the episode.
        DownloadState downloadState = new DownloadState();
        DownloadBeanVideo downloadBeanVideo = queryIndownloadDoneDetail(video_main_id);
        Logs.i(TAG, ">>>>>>++++++++++++++++++查询已缓存+downloadBeanVideo ==" + downloadBeanVideo);
        // A completed record with a null, empty or null-text id is treated as not found, and the
        // queue is consulted instead.
        if (downloadBeanVideo != null && downloadBeanVideo.get_id() != null && !downloadBeanVideo.get_id().equalsIgnoreCase("") && !downloadBeanVideo.get_id().equalsIgnoreCase("null")) {
            Logs.i(TAG, ">>>>>>++++++querydownloadState downloadBeanVideo != null>>>>>>");
            ArrayList<DownloadBean> downloadBeanArrayList = downloadBeanVideo.getDownloadBeanList();
            if (downloadBeanArrayList != null && downloadBeanArrayList != null) {
                boolean containDownloadDoneBean = false;
                for (int i = 0; i < downloadBeanArrayList.size(); i++) {
                    DownloadBean downloadBean = downloadBeanArrayList.get(i);
                    if (downloadBean != null && downloadBean.get_id() != null && downloadBean.get_id().equalsIgnoreCase(video_detail_id)) {
                        Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState.get_id != null>>>>>>");
                        Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState downloadBean==" + downloadBean);
                        containDownloadDoneBean = true;

                    }
                }
                Logs.i(TAG, ">>>>>>++++++++++++++++++containDownloadDoneBean ==" + containDownloadDoneBean);
                if (containDownloadDoneBean) {
                    downloadState.setState(DownloadState.COMPLETED);
                } else {

                    // The video is in the library but this episode is not, so the state comes from
                    // the queue, matched by episode id alone.
                    DownloadBean downloadBean = queryIndownloadOnDetail(video_detail_id);
                    Logs.i(TAG, ">>>>>>++++++++++++++++++查询正在缓存+downloadBean ==" + downloadBean);
                    // Same id test as for the record: a bean with a null, empty or null-text id
                    // leaves the default state.
                    if (downloadBean != null && downloadBean.get_id() != null && !downloadBean.get_id().equalsIgnoreCase("") && !downloadBean.get_id().equalsIgnoreCase("null")) {
                        Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState.get_id != null>>>>>>");
                        Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState downloadBean==" + downloadBean);
                        downloadState.setState(downloadBean.getBean_downloadState());
                    }

                }
            } else {

                // Reached when the completed record has a null episode list; the queue is
                // consulted the same way.
                DownloadBean downloadBean = queryIndownloadOnDetail(video_detail_id);
                Logs.i(TAG, ">>>>>>++++++++++++++++++查询正在缓存+downloadBean ==" + downloadBean);
                if (downloadBean != null && downloadBean.get_id() != null && !downloadBean.get_id().equalsIgnoreCase("") && !downloadBean.get_id().equalsIgnoreCase("null")) {
                    Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState.get_id != null>>>>>>");
                    Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState downloadBean==" + downloadBean);
                    downloadState.setState(downloadBean.getBean_downloadState());
                }
            }

        } else {
            Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState downloadBeanVideo == null>>>>>>");
            // No completed record for the video: only the queue can supply the state.
            DownloadBean downloadBean = queryIndownloadOnDetail(video_detail_id);
            Logs.i(TAG, ">>>>>>++++++++++++++++++查询正在缓存+downloadBean ==" + downloadBean);
            if (downloadBean != null && downloadBean.get_id() != null && !downloadBean.get_id().equalsIgnoreCase("") && !downloadBean.get_id().equalsIgnoreCase("null")) {
                Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState.get_id != null>>>>>>");
                Logs.i(TAG, ">>>>>>++++++++++++++++++querydownloadState downloadBean==" + downloadBean);
                downloadState.setState(downloadBean.getBean_downloadState());
            }

        }
        return downloadState;
    }


    /**
     * When the completed list has the episode under video_main_id, the state is written there and
     * that video moves to the front of the completed list. Otherwise the downloading entry for
     * video_detail_id is updated in place, if there is one.
     */
    public void updatedownloadState(String video_main_id, String video_detail_id, int downloadState) {
        Logs.i(TAG, ">>>>>>++++++updatedownloadState>>>>>>");
        Logs.i(TAG, ">>>>>>++++++updatedownloadState video_main_id==" + video_main_id);
        Logs.i(TAG, ">>>>>>++++++updatedownloadState video_detail_id==" + video_detail_id);
        Logs.i(TAG, ">>>>>>++++++updatedownloadState queryIndownloadDone>>>>>>");
        DownloadBeanVideo downloadBeanVideo = queryIndownloadDoneDetail(video_main_id);
        boolean done = false;
        // The completed record must have a usable id, null, empty and null-text ids being
        // rejected, before its episodes are searched.
        if (downloadBeanVideo != null && downloadBeanVideo.get_id() != null && !downloadBeanVideo.get_id().equalsIgnoreCase("") && !downloadBeanVideo.get_id().equalsIgnoreCase("null")) {
            Logs.i(TAG, ">>>>>>++++++updatedownloadState downloadBeanVideo != null>>>>>>");
            ArrayList<DownloadBean> downloadBeanArrayList = downloadBeanVideo.getDownloadBeanList();
            if (downloadBeanArrayList != null && downloadBeanArrayList != null) {
                for (int i = 0; i < downloadBeanArrayList.size(); i++) {
                    DownloadBean downloadBean = downloadBeanArrayList.get(i);
                    if (downloadBean != null && downloadBean.get_id() != null && downloadBean.get_id().equalsIgnoreCase(video_detail_id)) {
                        // Every matching episode in the record gets the new state, and done stays
                        // true once any has matched.
                        downloadBean.setBean_downloadState(downloadState);
                        done = true;
                    }
                }
            }
            if (done) {
                // The state was set on a parsed copy, so it persists only because the whole record
                // is written back here.
                updateIndownloadDone(downloadBeanVideo);
            }
        }
        // Also reached when the video is in the library but this episode is not, so a queued
        // episode of a partly finished video is still updated.
        if (!done) {
            Logs.i(TAG, ">>>>>>++++++updatedownloadState downloadBeanVideo != null>>>>>>");
            Logs.i(TAG, ">>>>>>++++++updatedownloadState queryIndownloadOn>>>>>>");
            // queryIndownloadOn matches by episode id only, so video_main_id plays no part in this
            // branch.
            DownloadBeanVideo downloadBeanonvideo = queryIndownloadOn(video_detail_id);
            if (downloadBeanonvideo != null && downloadBeanonvideo.getDownloadBeanList() != null && downloadBeanonvideo.getDownloadBeanList().size() > 0) {
                Logs.i(TAG, ">>>>>>++++++updatedownloadState downloadBean != null>>>>>>");
                DownloadBean downloadBean = downloadBeanonvideo.getDownloadBeanList().get(0);
                // queryIndownloadOn only returns an entry whose first bean id matched, so this
                // test holds for the entry it returned.
                if (downloadBean != null && downloadBean.get_id() != null && downloadBean.get_id().equalsIgnoreCase(video_detail_id)) {
                    downloadBean.setBean_downloadState(downloadState);
                }
                // updateIndownloadOn swaps the edited copy into the queue at the same position.
                updateIndownloadOn(downloadBeanonvideo);
            }
        }

    }


    /**
     * Returns the episode list of the last completed video whose id matches, or null when none
     * does. The list belongs to a freshly parsed copy, so changing it does not change what is
     * stored.
     */
    public ArrayList<DownloadBean> queryIndownloadDoneDownloadbeanList(String bean_video_main_id) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        DownloadBeanVideo downloadBeanVideoresult = null;
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(bean_video_main_id)) {
                    downloadBeanVideoresult = downloadBeanVideoItem;
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDone downloadBeanVideoItemArrayList == null>>>>>>");
        }
        return downloadBeanVideoresult != null ? downloadBeanVideoresult.getDownloadBeanList() : null;
    }


    /**
     * Returns a parsed copy of the completed video with this id, the last one if several match, or
     * null. Changes to it persist only when passed to updateIndownloadDone or addIndownloadDone.
     */
    public DownloadBeanVideo queryIndownloadDoneDetail(String bean_video_main_id) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        DownloadBeanVideo downloadBeanVideoresult = null;
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDone downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(bean_video_main_id)) {
                    downloadBeanVideoresult = downloadBeanVideoItem;
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDone downloadBeanVideoItemArrayList == null>>>>>>");
        }
        return downloadBeanVideoresult;
    }


    /**
     * Two-step lookup: the last video matching the video id, then the last episode inside it
     * matching the detail id. Returns null when either is missing or the library is empty.
     */
    public DownloadBean queryIndownloadDonebeanDetail(String bean_video_main_id, String bean_video_detail_id) {
        ArrayList<DownloadBeanVideo> downloadBeanVideoItemArrayList = getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        DownloadBeanVideo downloadBeanVideoresult = null;
        if (downloadBeanVideoItemArrayList != null && downloadBeanVideoItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDonebeanDetail downloadBeanVideoItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanVideoItem = downloadBeanVideoItemArrayList.get(i);
                if (downloadBeanVideoItem != null && downloadBeanVideoItem.get_id() != null && downloadBeanVideoItem.get_id().equalsIgnoreCase(bean_video_main_id)) {
                    downloadBeanVideoresult = downloadBeanVideoItem;
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDonebeanDetail downloadBeanVideoItemArrayList == null>>>>>>");
        }
        Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDonebeanDetail downloadBeanVideoresult ==" + downloadBeanVideoresult);
        DownloadBean downloadBeanresult = null;
        if (downloadBeanVideoresult != null && downloadBeanVideoresult.getDownloadBeanList() != null && downloadBeanVideoresult.getDownloadBeanList().size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDonebeanDetail != null>>>>>>");
            for (int i = 0; i < downloadBeanVideoresult.getDownloadBeanList().size(); i++) {
                DownloadBean downloadBeanItem = downloadBeanVideoresult.getDownloadBeanList().get(i);
                if (downloadBeanItem != null && downloadBeanItem.get_id() != null && downloadBeanItem.get_id().equalsIgnoreCase(bean_video_detail_id)) {
                    downloadBeanresult = downloadBeanItem;
                }
            }
        }

        Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadDonebeanDetail downloadBeanresult ==" + downloadBeanresult);
        return downloadBeanresult;
    }

    /**
     * Returns the queue entry whose first bean id equals _id, the last one if it appears more than
     * once, as a parsed copy; null when none matches.
     */
    public DownloadBeanVideo queryIndownloadOn(String _id) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        DownloadBeanVideo downloadBeanresult = null;
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanItem != null && downloadBeanItem.getDownloadBeanList() != null && downloadBeanItem.getDownloadBeanList().size() > 0) {
                    Logs.i(TAG, ">>>>>>>>>>>>>>++++++++++++====queryIndownloadOn downloadBeanItemArrayList downloadBeanItem==" + downloadBeanItem);
                    DownloadBean downloadBeanresultItem = downloadBeanItem.getDownloadBeanList().get(0);
                    if (downloadBeanresultItem != null && downloadBeanresultItem.get_id() != null && downloadBeanresultItem.get_id().equalsIgnoreCase(_id)) {
                        downloadBeanresult = downloadBeanItem;
                    }
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList == null>>>>>>");
        }
        Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList downloadBeanresult==" + downloadBeanresult);
        return downloadBeanresult;
    }


    /**
     * Same search as queryIndownloadOn, but returns the matched first bean instead of its entry;
     * querydownloadState reads queued states through it.
     */
    public DownloadBean queryIndownloadOnDetail(String _id) {
        ArrayList<DownloadBeanVideo> downloadBeanItemArrayList = getDownloadItemOnArrayList(TvboxApplication.getInstance());
        DownloadBean downloadBeanresult = null;
        if (downloadBeanItemArrayList != null && downloadBeanItemArrayList.size() > 0) {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList != null>>>>>>");
            for (int i = 0; i < downloadBeanItemArrayList.size(); i++) {
                DownloadBeanVideo downloadBeanItem = downloadBeanItemArrayList.get(i);
                if (downloadBeanItem != null && downloadBeanItem.getDownloadBeanList() != null && downloadBeanItem.getDownloadBeanList().size() > 0) {
                    Logs.i(TAG, ">>>>>>>>>>>>>>++++++++++++====queryIndownloadOn downloadBeanItemArrayList downloadBeanItem==" + downloadBeanItem);
                    DownloadBean downloadBeanresultItem = downloadBeanItem.getDownloadBeanList().get(0);
                    if (downloadBeanresultItem != null && downloadBeanresultItem.get_id() != null && downloadBeanresultItem.get_id().equalsIgnoreCase(_id)) {
                        downloadBeanresult = downloadBeanresultItem;
                    }
                }
            }
        } else {
            Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList == null>>>>>>");
        }
        Logs.i(TAG, ">>>>>>>>>>>>>>====queryIndownloadOn downloadBeanItemArrayList downloadBeanresult==" + downloadBeanresult);
        return downloadBeanresult;
    }


}
