/*
 * Filter option on the area page of the video library: a display name, the value sent in queries
 * and a selected flag. The SORT constants give the hot, new and rate sort keys, and SORT_AREA_ALL
 * gives the all-areas value.
 */
package com.draradex.android.bean;

import com.google.gson.annotations.SerializedName;

/** 影视库分类 - 地区页面 */
public class MoviesTypeAreas extends BaseBean {

	/**
	 * 排序方式
	 * */
	public static final String SORT_HOT = "hot";
	public static final String SORT_NEW = "new";
	public static final String SORT_RATE = "rate";

	/** 全部地区 */
	public static final String SORT_AREA_ALL = "all";

	/**
	 * 展示的名称
	 * */
	private String name;

	/**
	 * 查询时使用的值
	 * */
	@SerializedName("value")
	private String _value;

	/**
	 * 是否选中
	 * */
	private boolean selected;

	/**
	 * The only declared constructor, taking all three fields at once.
	 */
	public MoviesTypeAreas(String name, String _value, boolean selected) {
		super();
		this.name = name;
		this._value = _value;
		this.selected = selected;
	}

	/**
	 * Leaves out selected, so two options that differ only in selection print alike.
	 */
	@Override
	public String toString() {
		return "MoviesTypeAreas [name=" + name + ", value=" + _value + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		this._value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
