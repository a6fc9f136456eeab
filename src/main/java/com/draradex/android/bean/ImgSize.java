/*
 * Width and height of one image, read-only here since there are no setters.
 */
package com.draradex.android.bean;

public class ImgSize extends BaseBean{
	
	private int width;
	private int height; 

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	

}
