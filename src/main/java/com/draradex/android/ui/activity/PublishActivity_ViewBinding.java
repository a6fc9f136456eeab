/*
 * Connects the eight view fields of PublishActivity to views found in a layout, and later clears
 * them. The constructor looks up each id in the given source view and casts it, failing if a view
 * is missing or of another type. unbind sets all eight fields back to null and may run only once.
 */
package com.draradex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draradex.android.R;

public class PublishActivity_ViewBinding<T extends PublishActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PublishActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description, so a missing or mistyped view is reported by its
    // field name.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEdttext = Utils.findRequiredViewAsType(source, R.id.edt_text, "field 'mEdttext'", EditText.class);
    target.mEdtTitle = Utils.findRequiredViewAsType(source, R.id.edt_publish_title, "field 'mEdtTitle'", EditText.class);
    target.mLlPublishTitle = Utils.findRequiredViewAsType(source, R.id.rl_publish_title, "field 'mLlPublishTitle'", RelativeLayout.class);
    target.mTvDeleteTitle = Utils.findRequiredViewAsType(source, R.id.tv_delete_title, "field 'mTvDeleteTitle'", TextView.class);
    target.mRlAddTitle = Utils.findRequiredViewAsType(source, R.id.rl_add_title, "field 'mRlAddTitle'", RelativeLayout.class);
    target.mTvAddTitle = Utils.findRequiredViewAsType(source, R.id.tv_add_title, "field 'mTvAddTitle'", TextView.class);
    target.mRlPublishing = Utils.findRequiredViewAsType(source, R.id.rl_publishing, "field 'mRlPublishing'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mEdttext = null;
    target.mEdtTitle = null;
    target.mLlPublishTitle = null;
    target.mTvDeleteTitle = null;
    target.mRlAddTitle = null;
    target.mTvAddTitle = null;
    target.mRlPublishing = null;

    // Dropping the reference releases the activity and marks the binding as cleared for the check
    // above.
    this.target = null;
  }
}
