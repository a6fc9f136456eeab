/*
 * Holds a user's nickname and image, an ImgItem, both read-only.
 */
package com.draradex.android.bean;

/**
 * 用户信息
 */
public class UserInfo extends BaseBean {
	private String nickname;
	private ImgItem image;

	public String getNickname() {
		return nickname;
	}

	public ImgItem getImage() {
		return image;
	}
}
