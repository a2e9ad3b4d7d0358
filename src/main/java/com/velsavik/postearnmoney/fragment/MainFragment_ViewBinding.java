/*
 * Binds MainFragment's progress GIF, tab layout and view pager from the inflated view when
 * ButterKnife.bind runs, and sets them back to null in unbind.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

import pl.droidsonroids.gif.GifImageView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing or the view has another
    // type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.gif_view_main, "field 'mProgressBar'", GifImageView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws rather than clearing an already released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
