/*
 * Carousel entry for the circles section: a title, an image URL, circle and topic ids as strings,
 * a count and the Huati it points to. QuanziHomeData carries a list of these in its lunbotu field.
 */
package com.draradex.android.bean;

public class LunboQuanzi extends BaseBean {


	/** 轮播标题 **/
	private String title;

	/** 图片 **/
	private String image_url;

	/** 圈子id **/
	private String qzid;

	/** 话题id **/
	private String messageid;

	private int allcount;

	/**
	 * The full topic object, held alongside the messageid string.
	 */
	private Huati message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getQzid() {
		return qzid;
	}

	public void setQzid(String qzid) {
		this.qzid = qzid;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public Huati getMessage() {
		return message;
	}

	public void setMessage(Huati message) {
		this.message = message;
	}

	public int getAllcount() {
		return allcount;
	}

	public void setAllcount(int allcount) {
		this.allcount = allcount;
	}
}
