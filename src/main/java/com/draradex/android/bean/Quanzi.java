/*
 * Holds one circle as read-only data: id, title, image, description, message count and the lock
 * flag. The lock flag stays 0, the int default, when it is not filled in.
 */
package com.draradex.android.bean;

/**
 * 圈子. lock 1 means only the circle's own members may publish.
 */
public class Quanzi extends BaseBean {
	private String _id;
	private String title;
	private String img;
	private String desc;
	private int message_num;
	private int lock;

	public String get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}

	public int getMessage_num() {
		return message_num;
	}

	public int getLock() {
		return lock;
	}
}
