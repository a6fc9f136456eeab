/*
 * Keeps three play URLs, one per definition, as plain get and set pairs. Each field stays null
 * until it is set or filled in.
 */
package com.draradex.android.bean;

/**
 * 播放地址（普清、高清、超清）
 */
public class Definition extends BaseBean {
	private String low;
	private String high;
	private String sp;

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}
}
