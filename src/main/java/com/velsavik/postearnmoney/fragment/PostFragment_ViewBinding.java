/*
 * Connects PostFragment's @BindView fields to the views in its inflated layout. ButterKnife.bind
 * creates this object, and its constructor looks up each id and casts the view to the field's
 * type. If a view is missing or has another type, the lookup fails with an exception that names
 * the field. unbind clears the fields and the target, and a second call throws.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

import pl.droidsonroids.gif.GifImageView;

public class PostFragment_ViewBinding implements Unbinder {
  private PostFragment target;

  @UiThread
  public PostFragment_ViewBinding(PostFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_post, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBarGif = Utils.findRequiredViewAsType(source, R.id.gif_view_post, "field 'mProgressBarGif'", GifImageView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_post, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.mProgressBarScroll = Utils.findRequiredViewAsType(source, R.id.gif_view_post_scroll, "field 'mProgressBarScroll'", GifImageView.class);
    target.floatingActionButtonAddPost = Utils.findRequiredViewAsType(source, R.id.floating_action_button_add_post, "field 'floatingActionButtonAddPost'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PostFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBarGif = null;
    target.coordinatorLayout = null;
    target.mProgressBarScroll = null;
    target.floatingActionButtonAddPost = null;
  }
}
