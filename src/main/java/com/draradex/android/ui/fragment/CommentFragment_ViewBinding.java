/*
 * Connects CommentFragment's view fields to the views of its inflated layout and later releases
 * them. The constructor looks up each id in the source view and assigns the result to the matching
 * field of the target. unbind sets every field back to null and forgets the target, so it can
 * succeed only once.
 */
package com.draradex.android.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draradex.android.R;

public class CommentFragment_ViewBinding<T extends CommentFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CommentFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field text names the field in that error message.
    target.mLlCommentAll = Utils.findRequiredViewAsType(source, R.id.ll_comment_all, "field 'mLlCommentAll'", LinearLayout.class);
    target.mIvCommentAll = Utils.findRequiredViewAsType(source, R.id.imgv_comment_all, "field 'mIvCommentAll'", ImageView.class);
    target.mTvCommentAll = Utils.findRequiredViewAsType(source, R.id.tv_comment_all, "field 'mTvCommentAll'", TextView.class);
    // The line views are kept as plain View, so only their presence is checked, not their type.
    target.mLineCommentAll = Utils.findRequiredView(source, R.id.line_comment_all, "field 'mLineCommentAll'");
    target.mLlHotAll = Utils.findRequiredViewAsType(source, R.id.ll_comment_hot, "field 'mLlHotAll'", LinearLayout.class);
    target.mIvHotAll = Utils.findRequiredViewAsType(source, R.id.imgv_comment_hot, "field 'mIvHotAll'", ImageView.class);
    target.mTvHotAll = Utils.findRequiredViewAsType(source, R.id.tv_comment_hot, "field 'mTvHotAll'", TextView.class);
    target.mLineHotAll = Utils.findRequiredView(source, R.id.line_comment_hot, "field 'mLineHotAll'");
    target.mLlReverseAll = Utils.findRequiredViewAsType(source, R.id.ll_comment_reverse, "field 'mLlReverseAll'", LinearLayout.class);
    target.mIvReverseAll = Utils.findRequiredViewAsType(source, R.id.imgv_comment_reverse, "field 'mIvReverseAll'", ImageView.class);
    target.mTvReverseAll = Utils.findRequiredViewAsType(source, R.id.tv_comment_reverse, "field 'mTvReverseAll'", TextView.class);
    target.mLineReverseAll = Utils.findRequiredView(source, R.id.line_comment_reverse, "field 'mLineReverseAll'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvloading = Utils.findRequiredViewAsType(source, R.id.tv_comment_loading, "field 'mTvloading'", TextView.class);
    target.mLlCommentEmpty = Utils.findRequiredViewAsType(source, R.id.ll_comment_empty, "field 'mLlCommentEmpty'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version, as the CallSuper mark requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlCommentAll = null;
    target.mIvCommentAll = null;
    target.mTvCommentAll = null;
    target.mLineCommentAll = null;
    target.mLlHotAll = null;
    target.mIvHotAll = null;
    target.mTvHotAll = null;
    target.mLineHotAll = null;
    target.mLlReverseAll = null;
    target.mIvReverseAll = null;
    target.mTvReverseAll = null;
    target.mLineReverseAll = null;
    target.mRecyclerView = null;
    target.mTvloading = null;
    target.mLlCommentEmpty = null;

    // Dropping the target reference lets the fragment be collected even if this binding object is
    // still referenced.
    this.target = null;
  }
}
