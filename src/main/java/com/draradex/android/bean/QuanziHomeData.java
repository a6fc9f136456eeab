/*
 * Home page payload for the circles section. It holds three HttpData-wrapped lists, each with its
 * own count and time: carousel LunboQuanzi entries, Quanzi circles and Huati topics. It also holds
 * a top-level sys_time as a long.
 */
package com.draradex.android.bean;

import java.util.List;

public class QuanziHomeData extends BaseBean {

	private HttpData<List<LunboQuanzi>> lunbotu;

	private HttpData<List<Quanzi>> quanzi_list;

	private HttpData<List<Huati>> message_list;

	/**
	 * Separate from the sys_time inside each HttpData; nothing here ties them together.
	 */
	private long sys_time;

	public HttpData<List<LunboQuanzi>> getLunbotu() {
		return lunbotu;
	}

	public void setLunbotu(HttpData<List<LunboQuanzi>> lunbotu) {
		this.lunbotu = lunbotu;
	}

	public HttpData<List<Quanzi>> getQuanzi_list() {
		return quanzi_list;
	}

	public void setQuanzi_list(HttpData<List<Quanzi>> quanzi_list) {
		this.quanzi_list = quanzi_list;
	}

	public HttpData<List<Huati>> getMessage_list() {
		return message_list;
	}

	public void setMessage_list(HttpData<List<Huati>> message_list) {
		this.message_list = message_list;
	}

	public long getSys_time() {
		return sys_time;
	}

	public void setSys_time(long sys_time) {
		this.sys_time = sys_time;
	}

	
}
