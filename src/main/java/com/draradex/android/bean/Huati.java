/*
 * Holds one topic as read-only data: its ids, its title, its text both plain and as HTML, comment
 * and view counts, publish time, images and author. There are no setters, so the getters return
 * whatever was filled in elsewhere, or the defaults null, 0 and 0L.
 */
package com.draradex.android.bean;

/**
 * 话题. public_time is the publish time in milliseconds.
 */
public class Huati extends BaseBean {
	private String _id;
	private String qzid;
	private String title;
	private String text;
	private String html_text;
	private int comment_num;
	private int views;
	private long public_time;
	private java.util.List<ImageItem> images;
	private UserInfo userinfo;

	public String get_id() {
		return _id;
	}

	public String getQzid() {
		return qzid;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getHtml_text() {
		return html_text;
	}

	public int getComment_num() {
		return comment_num;
	}

	public int getViews() {
		return views;
	}

	public long getPublic_time() {
		return public_time;
	}

	public java.util.List<ImageItem> getImages() {
		return images;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}
}
