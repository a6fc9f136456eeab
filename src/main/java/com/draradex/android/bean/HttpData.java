/*
 * Generic wrapper for a server list response: a payload of type T, the total item count and a
 * server timestamp as a long, each read and set through plain accessors.
 */
package com.draradex.android.bean;

public class HttpData<T> extends BaseBean {

	private T list;

	/** 数据总个数 **/
	private int allcount;

	private long sys_time;

	public T getList() {
		return list;
	}

	public void setList(T list) {
		this.list = list;
	}

	public int getAllcount() {
		return allcount;
	}

	public void setAllcount(int allcount) {
		this.allcount = allcount;
	}

	public long getSys_time() {
		return sys_time;
	}

	public void setSys_time(long sys_time) {
		this.sys_time = sys_time;
	}
}
