/*
 * Holds three download URLs by quality. The top one is named _super because super is a Java
 * keyword.
 */
package com.draradex.android.bean;

/**
 * 下载地址（普清、高清、超清）
 */
public class PlayListDownload extends BaseBean {
	private String low;
	private String high;
	private String _super;

	public String getLow() {
		return low;
	}

	public String getHigh() {
		return high;
	}

	public String get_super() {
		return _super;
	}
}
