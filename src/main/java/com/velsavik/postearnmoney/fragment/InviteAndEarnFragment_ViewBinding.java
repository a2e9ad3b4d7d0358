/*
 * Connects InviteAndEarnFragment's link text and two share icons to their views and clears them
 * again. The constructor looks each one up by id in the given root view and fails if any is
 * missing or of another type. unbind nulls all three fields and drops the fragment reference.
 */
package com.velsavik.postearnmoney.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

public class InviteAndEarnFragment_ViewBinding implements Unbinder {
  private InviteAndEarnFragment target;

  public InviteAndEarnFragment_ViewBinding(InviteAndEarnFragment target, View source) {
    this.target = target;

    target.textViewDynamicUrl = Utils.findRequiredViewAsType(source, R.id.text_view_dynamic_url, "field 'textViewDynamicUrl'", TextView.class);
    target.imageViewShareMessage = Utils.findRequiredViewAsType(source, R.id.image_view_share_message, "field 'imageViewShareMessage'", ImageView.class);
    target.imageViewShareWhatsApp = Utils.findRequiredViewAsType(source, R.id.image_view_share_whatsapp, "field 'imageViewShareWhatsApp'", ImageView.class);
  }

  @Override
  public void unbind() {
    InviteAndEarnFragment target = this.target;
    // A second unbind throws, because the first call already cleared the fragment reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDynamicUrl = null;
    target.imageViewShareMessage = null;
    target.imageViewShareWhatsApp = null;
  }
}
