/*
 * Wraps the single Comment returned by a publish, and shows it inside toString.
 */
package com.draradex.android.bean;

/**
 * 发布评论或话题的返回
 */
public class CommentResponse extends BaseBean {
	private Comment comment;

	public Comment getComment() {
		return comment;
	}

	@Override
	public String toString() {
		return "CommentResponse [" + "comment=" + comment + "]";
	}
}
