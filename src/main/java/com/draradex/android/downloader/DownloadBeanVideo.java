/*
 * Serializable group of DownloadBean items under one id, name, image, file count and total size,
 * with type, editState and checked flags. Unlike DownloadBean, the bean list is stored and
 * returned as the same ArrayList reference, so callers editing the returned list change this
 * object directly. Equality depends on _id alone.
 */
package com.draradex.android.downloader;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadBeanVideo implements Serializable{

    private String _id;//主键
    private String bean_video_name;
    private String bean_video_image;
    private int bean_video_fileNum;
    private long bean_video_totalSize;
    /**
     * The default constructor creates no list, so getDownloadBeanList returns null until one is
     * set.
     */
    private ArrayList<DownloadBean> downloadBeanList;
    private int type;
    private boolean editState;
    private boolean checked;

    public DownloadBeanVideo() {
    }

    /**
     * Argument order differs from field order: type, editState and checked come before the list,
     * which is stored without copying.
     */
    public DownloadBeanVideo(String _id, String bean_video_name, String bean_video_image, int bean_video_fileNum, long bean_video_totalSize, int type, boolean editState, boolean checked,ArrayList<DownloadBean> downloadBeanList) {
        this._id = _id;
        this.bean_video_name = bean_video_name;
        this.bean_video_image = bean_video_image;
        this.bean_video_fileNum = bean_video_fileNum;
        this.bean_video_totalSize = bean_video_totalSize;
        this.type = type;
        this.editState = editState;
        this.checked = checked;
        this.downloadBeanList = downloadBeanList;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBean_video_name() {
        return bean_video_name;
    }

    public void setBean_video_name(String bean_video_name) {
        this.bean_video_name = bean_video_name;
    }

    public String getBean_video_image() {
        return bean_video_image;
    }

    public void setBean_video_image(String bean_video_image) {
        this.bean_video_image = bean_video_image;
    }

    public int getBean_video_fileNum() {
        return bean_video_fileNum;
    }

    public void setBean_video_fileNum(int bean_video_fileNum) {
        this.bean_video_fileNum = bean_video_fileNum;
    }

    public long getBean_video_totalSize() {
        return bean_video_totalSize;
    }

    public void setBean_video_totalSize(long bean_video_totalSize) {
        this.bean_video_totalSize = bean_video_totalSize;
    }

    public ArrayList<DownloadBean> getDownloadBeanList() {
        return downloadBeanList;
    }

    public void setDownloadBeanList(ArrayList<DownloadBean> downloadBeanItemList) {
        this.downloadBeanList = downloadBeanItemList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    @Override
    public String toString() {
        // The list part is printed through ArrayList's toString, which calls DownloadBean.toString
        // for each element, so the output grows with the number of beans and their records.
        return "DownloadBeanVideo{" +
                "_id='" + _id + '\'' +
                ", bean_video_name='" + bean_video_name + '\'' +
                ", bean_video_image='" + bean_video_image + '\'' +
                ", bean_video_fileNum=" + bean_video_fileNum +
                ", bean_video_totalSize=" + bean_video_totalSize +
                ", type=" + type +
                ", editState=" + editState +
                ", checked=" + checked +
                ", downloadBeanList=" + downloadBeanList +
                '}';
    }

    /**
     * Two objects are equal when both are DownloadBeanVideo with equal _id strings, whatever their
     * names, sizes or lists; null and other types give false. ArrayList.contains, indexOf and
     * remove therefore find a group by id alone, so a fresh object holding only the _id matches a
     * stored full one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DownloadBeanVideo) {
            DownloadBeanVideo downloadBeanVideo = (DownloadBeanVideo) obj;
            if (_id.equals(downloadBeanVideo.get_id())) {
                return true;
            }
        }
        return false;
    }
}
