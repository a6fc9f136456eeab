/*
 * Holds one star: a name and a logo image string, both read-only.
 */
package com.draradex.android.bean;

/**
 * 明星
 */
public class StarInfo extends BaseBean {
	private String name;
	private String logo_img;

	public String getName() {
		return name;
	}

	public String getLogo_img() {
		return logo_img;
	}
}
