/*
 * Holds one block of the library home page: a logo, a title, a numeric type, an area string and
 * the Movies it lists. Every field is read-only here.
 */
package com.draradex.android.bean;

/**
 * 影视库首页的一个模块
 */
public class MoviesLibMainItem extends BaseBean {
	private String logo;
	private String title;
	private int type;
	private String area;
	private java.util.List<Movie> list;

	public String getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getArea() {
		return area;
	}

	public java.util.List<Movie> getList() {
		return list;
	}
}
