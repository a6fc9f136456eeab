/*
 * Holds one carousel slide: the image to show, its title and the web URL tied to it. toString
 * lists all three.
 */
package com.draradex.android.bean;

/**
 * 影视库首页轮播图
 */
public class MoviesLibLunbo extends BaseBean {
	private String image_url;
	private String title;
	private String web_url;

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getWeb_url() {
		return web_url;
	}

	@Override
	public String toString() {
		return "MoviesLibLunbo [" + "image_url=" + image_url + ", " + "title=" + title + ", " + "web_url=" + web_url + "]";
	}
}
