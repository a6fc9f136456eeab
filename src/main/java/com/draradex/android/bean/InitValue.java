package com.draradex.android.bean;

/**
 * app初始值. download 1 shows the movie tabs, anything else the community tabs.
 */
public class InitValue extends BaseBean {
	private int download;

	public int getDownload() {
		return download;
	}

	@Override
	public String toString() {
		return "InitValue [" + "download=" + download + "]";
	}
}
