/*
 * Connects MyPostFragment's view fields to the views of an inflated layout and disconnects them
 * again. The constructor looks up each id in the given root view, casts it to the field's type and
 * assigns it to the target fragment. unbind nulls the same five fields and forgets the target. A
 * second unbind throws because target is already null.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

import pl.droidsonroids.gif.GifImageView;

public class MyPostFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this field is also the guard that rejects a second unbind.
   */
  private MyPostFragment target;

  @UiThread
  public MyPostFragment_ViewBinding(MyPostFragment target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing or the
    // view has another type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.gif_view_post, "field 'mProgressBar'", GifImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_post, "field 'mRecyclerView'", RecyclerView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_post, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.mProgressBarScroll = Utils.findRequiredViewAsType(source, R.id.gif_view_post_scroll, "field 'mProgressBarScroll'", GifImageView.class);
    target.textViewNoPost = Utils.findRequiredViewAsType(source, R.id.text_view_no_result_message, "field 'textViewNoPost'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPostFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails at the check above.
    this.target = null;

    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.coordinatorLayout = null;
    target.mProgressBarScroll = null;
    target.textViewNoPost = null;
  }
}
