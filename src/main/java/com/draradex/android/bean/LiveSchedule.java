/*
 * One programme entry in a live channel's schedule. It holds the day, title, and begin and end
 * times as strings, a live-state flag compared against STATE_LIVING, the KoreaTv channel, and
 * begin and end times as longs. compareTo orders entries by beginTimeLong, so sorting a list puts
 * earlier starts first; the string times are never consulted.
 */
package com.draradex.android.bean;

public class LiveSchedule extends BaseBean implements Comparable {
    /** 正在直播 */
    public static final int STATE_LIVING = 1;
    /** 日期 */
    private String day;
    /** 节目名称 */
    private String title;
    /** 开始时间 */
    private String xbegintime;
    /** 结束时间 */
    private String xendtime;
    /** 直播状态，1表示正在直播，其他值表示非正在直播 */
    private int is_live;
    /** 频道 */
    private KoreaTv tvstation;
    /** 开始时间戳 */
    private long beginTimeLong;
    /** 结束时间戳 */
    private long endTimeLong;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getXbegintime() {
        return this.xbegintime;
    }

    public void setXbegintime(String xbegintime) {
        this.xbegintime = xbegintime;
    }

    public String getXendtime() {
        return this.xendtime;
    }

    public void setXendtime(String xendtime) {
        this.xendtime = xendtime;
    }

    public int getIs_live() {
        return this.is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public KoreaTv getTvstation() {
        return this.tvstation;
    }

    public void setTvstation(KoreaTv tvstation) {
        this.tvstation = tvstation;
    }

    public long getBeginTimeLong() {
        return this.beginTimeLong;
    }

    public void setBeginTimeLong(long beginTimeLong) {
        this.beginTimeLong = beginTimeLong;
    }

    public long getEndTimeLong() {
        return this.endTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    /**
     * Raw Comparable, so the argument is cast: a non-LiveSchedule throws ClassCastException and
     * null throws NullPointerException. Example: begins of 1000 and 2000 give a negative result,
     * and equal begins give 0. An entry whose beginTimeLong was never set stays 0 and sorts first.
     */
    @Override
    public int compareTo(Object another) {
        LiveSchedule liveSchedule = (LiveSchedule) another;
        return Long.valueOf(this.beginTimeLong).compareTo(liveSchedule.getBeginTimeLong());
    }
}
