/*
 * Home page payload for the video library. It holds a module list of MoviesLibMainItem sections
 * and a lunbotu carousel wrapped in HttpData, so the carousel brings its own count and time. It
 * also holds a top-level sys_time and allcount.
 */
package com.draradex.android.bean;

import java.util.List;

/**
 * 影视点播首页数据集 服务端返回数据结构体
 */
public class MoviesLibHomeData extends BaseBean {

    /**
     * A String here, while HttpData and QuanziHomeData hold sys_time as a long.
     */
    private String sys_time;

    private int allcount;

    /** 影视点播首页 分类下的 list */
    private List<MoviesLibMainItem> module;

    /** 轮播图 */
    private HttpData<List<MoviesLibLunbo>> lunbotu;

    public String getSys_time() {
        return sys_time;
    }

    public void setSys_time(String sys_time) {
        this.sys_time = sys_time;
    }

    public int getAllcount() {
        return allcount;
    }

    public void setAllcount(int allcount) {
        this.allcount = allcount;
    }

    public List<MoviesLibMainItem> getModule() {
        return module;
    }

    public void setModule(List<MoviesLibMainItem> module) {
        this.module = module;
    }

    public HttpData<List<MoviesLibLunbo>> getLunbotu() {
        return lunbotu;
    }

    public void setLunbotu(HttpData<List<MoviesLibLunbo>> lunbotu) {
        this.lunbotu = lunbotu;
    }
}
