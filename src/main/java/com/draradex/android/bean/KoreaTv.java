/*
 * Holds one TV station: a display title and its numeric tvid.
 */
package com.draradex.android.bean;

/**
 * 电视台
 */
public class KoreaTv extends BaseBean {
	private String title;
	private int tvid;

	public String getTitle() {
		return title;
	}

	public int getTvid() {
		return tvid;
	}
}
