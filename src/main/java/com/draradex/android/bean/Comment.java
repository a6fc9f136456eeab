/*
 * Holds one comment as read-only data: its id, text, author and attached images, exposed through
 * getters only, since the class has no setters.
 */
package com.draradex.android.bean;

/**
 * 评论
 */
public class Comment extends BaseBean {
	private String _id;
	private String text;
	private UserInfo userinfo;
	private java.util.List<ImageItem> images;

	public String get_id() {
		return _id;
	}

	public String getText() {
		return text;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public java.util.List<ImageItem> getImages() {
		return images;
	}
}
