/*
 * Groups ImgSize dimensions for the thumbnail, middle and origin pictures; the field names match
 * the URL fields of ImgItem, which also has a c480x270 URL with no size here.
 */
package com.draradex.android.bean;

/**
 * 图片的原始分辨率 宽高集合
 */
public class ImgItemSize extends BaseBean {
	
	private ImgSize thumbnail_pic ;
	private ImgSize middle_pic;
	private ImgSize origin_pic;
	
	public ImgSize getThumbnail_pic() {
		return thumbnail_pic;
	}
	public void setThumbnail_pic(ImgSize thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}
	public ImgSize getMiddle_pic() {
		return middle_pic;
	}
	public void setMiddle_pic(ImgSize middle_pic) {
		this.middle_pic = middle_pic;
	}
	public ImgSize getOrigin_pic() {
		return origin_pic;
	}
	public void setOrigin_pic(ImgSize origin_pic) {
		this.origin_pic = origin_pic;
	}
	
	
}
