package com.draradex.android.downloader;

import java.io.Serializable;

/**
 * One file of a download: its url, where it is saved, its DownloadState (COMPLETED or FAILED)
 * and how much of it has been read. Saved with its DownloadBean, so an interrupted file resumes.
 */
public class DownloadRecord implements Serializable {
    private String url;
    private String savePath;
    private String name;
    private int state;
    private long countLength;
    private long readLength;

    public DownloadRecord() {
    }

    public DownloadRecord(String url, String savePath, String name) {
        this.url = url;
        this.savePath = savePath;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    @Override
    public String toString() {
        return "DownloadRecord [url=" + url + ", savePath=" + savePath + ", state=" + state
                + ", readLength=" + readLength + ", countLength=" + countLength + "]";
    }
}
