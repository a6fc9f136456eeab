/*
 * Serializable record of one downloadable item: name, image, file count, total size, a state code
 * from DownloadState, playback and m3u8 addresses, per-file DownloadRecord entries, and rate,
 * percent, type and episode values. The records are stored as an array but exposed as an ArrayList
 * through getRecordList and setRecordList, which copy between the two forms. editState and checked
 * are plain flags with no logic here, and isffconcat is an int passed through untouched.
 */
package com.draradex.android.downloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadBean implements Serializable {

    private static final String TAG = "DownloadBean";
    private String _id;//主键
    private String bean_name; //名字
    private String bean_image; //图片
    private int bean_fileNum; //文件数量
    private long bean_totalSize; //总大小
    /**
     * New beans start in DownloadState.NORMAL; the full constructor overwrites this with whatever
     * code it is given.
     */
    private int bean_downloadState = DownloadState.NORMAL; //状态
    private String bean_originalurl; //视频播放地址 用于保存原始视频地址
    private String m3u8Fileurl;//m3u8文件下载地址
    private String m3u8Filepath;//m3u8文件地址
    /**
     * Held as an array rather than a list; Java serialization of a bean that has records succeeds
     * only if DownloadRecord is serializable as well.
     */
    private DownloadRecord[] recordList;
    /**
     * downloadRate is kept as a String and downloadPercent as an int; nothing here checks or
     * derives either, so any value a caller sets is stored as given.
     */
    private String downloadRate;
    private int downloadPercent;
    private int type;
    private String episode;

    /**
     * Both default to false and change only through their setters.
     */
    private boolean editState;
    private boolean checked;
    private int isffconcat;

    public DownloadBean() {
    }

    /**
     * Sets every field except editState and checked, which stay false. recordList is stored as the
     * given array, not copied, so later writes to that array show up in the bean.
     */
    public DownloadBean(String _id, String bean_name, String bean_image, int bean_fileNum, long bean_totalSize,
                        int bean_downloadState, String m3u8Fileurl, String m3u8Filepath, String bean_originalurl,
                        DownloadRecord[] recordList, String downloadRate, int downloadPercent, int type, String episode,
                        int isffconcat) {
        this._id = _id;
        this.bean_name = bean_name;
        this.bean_image = bean_image;
        this.bean_fileNum = bean_fileNum;
        this.bean_totalSize = bean_totalSize;
        this.bean_downloadState = bean_downloadState;
        this.m3u8Fileurl = m3u8Fileurl;
        this.m3u8Filepath = m3u8Filepath;
        this.bean_originalurl = bean_originalurl;
        this.recordList = recordList;
        this.downloadRate = downloadRate;
        this.downloadPercent = downloadPercent;
        this.type = type;
        this.episode = episode;
        this.isffconcat = isffconcat;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBean_name() {
        return bean_name;
    }

    public void setBean_name(String bean_name) {
        this.bean_name = bean_name;
    }

    public String getBean_image() {
        return bean_image;
    }

    public void setBean_image(String bean_image) {
        this.bean_image = bean_image;
    }

    public int getBean_downloadState() {
        return bean_downloadState;
    }

    public void setBean_downloadState(int bean_downloadState) {
        this.bean_downloadState = bean_downloadState;
    }

    public int getBean_fileNum() {
        return bean_fileNum;
    }

    public void setBean_fileNum(int bean_fileNum) {
        this.bean_fileNum = bean_fileNum;
    }

    public long getBean_totalSize() {
        return bean_totalSize;
    }

    public void setBean_totalSize(long bean_totalSize) {
        this.bean_totalSize = bean_totalSize;
    }

    public String getBean_originalurl() {
        return bean_originalurl;
    }

    public void setBean_originalurl(String bean_originalurl) {
        this.bean_originalurl = bean_originalurl;
    }

    public String getM3u8Fileurl() {
        return m3u8Fileurl;
    }

    public void setM3u8Fileurl(String m3u8Fileurl) {
        this.m3u8Fileurl = m3u8Fileurl;
    }

    public String getM3u8Filepath() {
        return m3u8Filepath;
    }

    public void setM3u8Filepath(String m3u8Filepath) {
        this.m3u8Filepath = m3u8Filepath;
    }

    /**
     * Builds a new ArrayList on each call, holding the same record objects in array order; a null
     * or empty array yields an empty list, never null. Adding or removing items in the returned
     * list does not change the bean, but changing a record's fields does, since the records are
     * shared.
     */
    public ArrayList<DownloadRecord> getRecordList() {
        ArrayList<DownloadRecord> downloadRecordItemList = new ArrayList<>();
        if (recordList != null && recordList.length > 0) {
            for (int i = 0; i < recordList.length; i++) {
                DownloadRecord downloadRecordItem = recordList[i];
                downloadRecordItemList.add(downloadRecordItem);
            }
        }
        return downloadRecordItemList;
    }

    /**
     * Copies the list into a fresh array of equal size, so later changes to the list's membership
     * don't affect the bean. A null list is ignored and the previous records stay; an empty list
     * replaces them with a zero-length array.
     */
    public void setRecordList(ArrayList<DownloadRecord> downloadRecordItemList) {
        if (downloadRecordItemList != null) {
            DownloadRecord[] downloadRecordItems = new DownloadRecord[downloadRecordItemList.size()];
            for (int i = 0; i < downloadRecordItemList.size(); i++) {
                DownloadRecord downloadRecordItem = downloadRecordItemList.get(i);
                downloadRecordItems[i] = downloadRecordItem;
            }
            this.recordList = downloadRecordItems;
        }
    }

    public boolean isEditState() {
        return editState;
    }

    public void setEditState(boolean editState) {
        this.editState = editState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIsffconcat() {
        return isffconcat;
    }

    public void setIsffconcat(int isffconcat) {
        this.isffconcat = isffconcat;
    }

    public String getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(String downloadRate) {
        this.downloadRate = downloadRate;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each record rather than the array's identity, and prints null
        // when no records were ever set.
        return "DownloadBean{" +
                "_id='" + _id + '\'' +
                ", bean_name='" + bean_name + '\'' +
                ", bean_image='" + bean_image + '\'' +
                ", bean_fileNum=" + bean_fileNum +
                ", bean_totalSize=" + bean_totalSize +
                ", bean_downloadState=" + bean_downloadState +
                ", bean_originalurl='" + bean_originalurl + '\'' +
                ", m3u8Fileurl='" + m3u8Fileurl + '\'' +
                ", m3u8Filepath='" + m3u8Filepath + '\'' +
                ", recordList=" + Arrays.toString(recordList) +
                ", downloadRate='" + downloadRate + '\'' +
                ", downloadPercent=" + downloadPercent +
                ", type=" + type +
                ", episode='" + episode + '\'' +
                ", editState=" + editState +
                ", checked=" + checked +
                ", isffconcat=" + isffconcat +
                '}';
    }
}
