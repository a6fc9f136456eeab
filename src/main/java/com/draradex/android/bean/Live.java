/*
 * Data for one live broadcast: title, stream url, page, station, a numeric tv id, a time string
 * and an isliving flag held as an int. Every field has a matching getter and setter with no
 * checks. Movie refers to one of these through its live_obj field.
 */
package com.draradex.android.bean;

public class Live extends BaseBean{
	
	
	/** 直播标题**/
	private String live_title;
	
	private String live_url;
	
	private String live_page;
	
	private String live_station;
	
	private int tvid;
	
	/**
	 * Kept as the server's string; nothing here parses it.
	 */
	private String live_time;
	
	/** 是否正在直播 */
	private int isliving;

	public String getLive_time() {
		return live_time;
	}

	public void setLive_time(String live_time) {
		this.live_time = live_time;
	}

	public String getLive_title() {
		return live_title;
	}

	public void setLive_title(String live_title) {
		this.live_title = live_title;
	}

	public String getLive_url() {
		return live_url;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public String getLive_page() {
		return live_page;
	}

	public void setLive_page(String live_page) {
		this.live_page = live_page;
	}

	public String getLive_station() {
		return live_station;
	}

	public void setLive_station(String live_station) {
		this.live_station = live_station;
	}

	public int getTvid() {
		return tvid;
	}

	public void setTvid(int tvid) {
		this.tvid = tvid;
	}

	public int getIsliving() {
		return isliving;
	}

	public void setIsliving(int isliving) {
		this.isliving = isliving;
	}
}
