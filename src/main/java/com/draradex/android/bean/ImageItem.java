/*
 * Image record that pairs an id with an ImgItem of URLs and an ImgItemSize of matching dimensions;
 * its fields are public, so the accessors are optional.
 */
package com.draradex.android.bean;

public class ImageItem extends BaseBean{

	public String _id ;
	
	
	public ImgItem  img_url;
	
	public ImgItemSize size;


	public String get_id() {
		return _id;
	}


	public void set_id(String _id) {
		this._id = _id;
	}


	public ImgItem getImg_url() {
		return img_url;
	}


	public void setImg_url(ImgItem img_url) {
		this.img_url = img_url;
	}


	public ImgItemSize getSize() {
		return size;
	}


	public void setSize(ImgItemSize size) {
		this.size = size;
	}

}
