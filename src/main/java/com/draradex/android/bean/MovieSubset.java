/*
 * One episode or sub-item stored apart from its Movie. It holds its own id, title, episode and
 * period labels, description, play start and end, publish time, and source, page, download and
 * subtitle URLs. It also holds two external video ids, a star list, download objects, a Definition
 * and a selected flag. isempty equal to SUBSET_ISEMPTY (1) marks an entry with no play address.
 * Every field has a plain getter and setter with no checks.
 */
package com.draradex.android.bean;

import java.util.List;

/**
 * 该类主要可以用来存储原movie信息分集存储
 */
public class MovieSubset extends BaseBean {

    /** 当isempty为1时，代表没有对应的播放地址 */
    public static final int SUBSET_ISEMPTY = 1;

    /** 二级影片ID **/
    private String _id;

    /** 影片名称 **/
    private String title;

    /** 当前是第几期/集 **/
    private String episode;

    /** 影片版本类型 **/
    private int type;

    /** 是否为空 1为空 */
    private int isempty;

    /**
     * Video id for one external source, separate from _id and qqvid.
     */
    private String sohuvid;

    /**
     * A second external video id; nothing here requires either to be set.
     */
    private String qqvid;

    /** json：期数 **/
    private String periods;

    /** json:节目描述 **/
    private String dsc;

    /** json:播放开始时间 **/
    private String play_start;

    /** json:播放结束时间 **/
    private String play_end;

    /** 加入时间 **/
    private String public_time;

    /** 来源url **/
    private String url_source;

    /** 页面地址 **/
    private String url_page;

    /** 下载地址 **/
    private String url_download;

    /*** 下载状态 **/
    private int download_state;

    /** 字幕地址 **/
    private String subtitle_url;

    /** json: 明星列表 **/
    private List<StarInfo> starlist;

    /** 下载集数对象 **/
    private PlayListDownload playlist_download;

    /** 是否选中 */
    private boolean isSelected;

    /** 播放项 */
    private Definition playlist;

    /**
     * Id of this sub-item, distinct from the parent Movie's _id; no method in this class compares
     * it.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Kept as a String; nothing here parses it into a number.
     */
    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getUrl_source() {
        return url_source;
    }

    public void setUrl_source(String url_source) {
        this.url_source = url_source;
    }

    public String getUrl_page() {
        return url_page;
    }

    public void setUrl_page(String url_page) {
        this.url_page = url_page;
    }

    public String getUrl_download() {
        return url_download;
    }

    public void setUrl_download(String url_download) {
        this.url_download = url_download;
    }

    /**
     * Structured download data, separate from the url_download string.
     */
    public PlayListDownload getPlaylist_download() {
        return playlist_download;
    }

    public void setPlaylist_download(PlayListDownload playlist_download) {
        this.playlist_download = playlist_download;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }

    /**
     * Compare with SUBSET_ISEMPTY: 1 means no play address, and the default 0 does not match.
     */
    public int getIsempty() {
        return isempty;
    }

    public void setIsempty(int isempty) {
        this.isempty = isempty;
    }

    public String getSubtitle_url() {
        return subtitle_url;
    }

    public void setSubtitle_url(String subtitle_url) {
        this.subtitle_url = subtitle_url;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    /**
     * Returns the stored list itself, not a copy; null until set.
     */
    public List<StarInfo> getStarlist() {
        return starlist;
    }

    public void setStarlist(List<StarInfo> starlist) {
        this.starlist = starlist;
    }

    public String getPublic_time() {
        return public_time;
    }

    public void setPublic_time(String public_time) {
        this.public_time = public_time;
    }

    /**
     * Start and end are both strings; nothing here checks that start comes before end.
     */
    public String getPlay_start() {
        return play_start;
    }

    public void setPlay_start(String play_start) {
        this.play_start = play_start;
    }

    public String getPlay_end() {
        return play_end;
    }

    public void setPlay_end(String play_end) {
        this.play_end = play_end;
    }

    public String getQqvid() {
        return qqvid;
    }

    public void setQqvid(String qqvid) {
        this.qqvid = qqvid;
    }

    public String getSohuvid() {
        return sohuvid;
    }

    public void setSohuvid(String sohuvid) {
        this.sohuvid = sohuvid;
    }

    /**
     * False until set.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * A single Definition object, separate from playlist_download.
     */
    public Definition getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Definition playlist) {
        this.playlist = playlist;
    }

    /**
     * This class defines no state constants for it; 0 until set.
     */
    public int getDownload_state() {
        return download_state;
    }

    public void setDownload_state(int download_state) {
        this.download_state = download_state;
    }
}
