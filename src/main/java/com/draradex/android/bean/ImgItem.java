/*
 * Set of URL strings for one picture at several sizes: thumbnail, middle, origin and c480x270.
 * ImgItemSize gives dimensions for the first three only, under the same field names. Nothing here
 * checks or fills the URLs.
 */
package com.draradex.android.bean;

public class ImgItem extends BaseBean {

	/** 缩略图的url 地址 */
	private String thumbnail_pic ;

	/** 中等尺寸的url地址 */
	private String middle_pic;

	/** 原始分辨率 */
	private String origin_pic;
	
	/** 大图 */
	private String c480x270_pic;

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getMiddle_pic() {
		return middle_pic;
	}

	public void setMiddle_pic(String middle_pic) {
		this.middle_pic = middle_pic;
	}

	public String getOrigin_pic() {
		return origin_pic;
	}

	public void setOrigin_pic(String origin_pic) {
		this.origin_pic = origin_pic;
	}

	public String getC480x270_pic() {
		return c480x270_pic;
	}

	public void setC480x270_pic(String c480x270_pic) {
		this.c480x270_pic = c480x270_pic;
	}
	
	
}
