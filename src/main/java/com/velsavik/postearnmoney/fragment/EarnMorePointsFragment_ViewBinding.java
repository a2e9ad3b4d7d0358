/*
 * Connects EarnMorePointsFragment's button and quota text to their views and clears them again.
 * The constructor looks both up by id in the given root view and fails if either is missing or of
 * another type. unbind nulls both fields and may run only once.
 */
package com.velsavik.postearnmoney.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

public class EarnMorePointsFragment_ViewBinding implements Unbinder {
  private EarnMorePointsFragment target;

  public EarnMorePointsFragment_ViewBinding(EarnMorePointsFragment target, View source) {
    this.target = target;

    target.buttonWatchVideoAd = Utils.findRequiredViewAsType(source, R.id.button_watch_video_ad, "field 'buttonWatchVideoAd'", Button.class);
    target.textViewQuota = Utils.findRequiredViewAsType(source, R.id.text_view_quota, "field 'textViewQuota'", TextView.class);
  }

  @Override
  public void unbind() {
    EarnMorePointsFragment target = this.target;
    // A second call throws, because the first call already cleared the fragment reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonWatchVideoAd = null;
    target.textViewQuota = null;
  }
}
