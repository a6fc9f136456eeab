/*
 * Holds a name fixed at construction and a selected flag that starts false and changes only
 * through setSelect.
 */
package com.draradex.android.bean;

/**
 * 下载清晰度选项
 */
public class DefinitionItem extends BaseBean {
	private String name;
	private boolean select;

	public DefinitionItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
