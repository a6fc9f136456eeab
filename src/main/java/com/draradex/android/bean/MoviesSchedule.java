/*
 * Holds one day of the schedule: the date as a string and that day's Movies.
 */
package com.draradex.android.bean;

/**
 * 影视时间表：一天的影视
 */
public class MoviesSchedule extends BaseBean {
	private String date;
	private java.util.List<Movie> list;

	public String getDate() {
		return date;
	}

	public java.util.List<Movie> getList() {
		return list;
	}
}
