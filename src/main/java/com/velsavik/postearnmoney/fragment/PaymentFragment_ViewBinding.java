/*
 * Connects PaymentFragment's four view fields to the views of an inflated layout and disconnects
 * them again. The constructor finds each id in the root view, casts it to the field's type and
 * assigns it to the target. unbind nulls those fields and forgets the target, so calling it a
 * second time throws IllegalStateException.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  @UiThread
  public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type fails here, with the quoted field name in the
    // error.
    target.editTextPoints = Utils.findRequiredViewAsType(source, R.id.edit_text_points, "field 'editTextPoints'", EditText.class);
    target.textViewMobileNumber = Utils.findRequiredViewAsType(source, R.id.text_view_mobile_number, "field 'textViewMobileNumber'", TextView.class);
    target.buttonChangeMobileNumber = Utils.findRequiredViewAsType(source, R.id.button_change_mobile_number, "field 'buttonChangeMobileNumber'", Button.class);
    target.buttonSubmitPaymentRequest = Utils.findRequiredViewAsType(source, R.id.button_submit_payment_request, "field 'buttonSubmitPaymentRequest'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind fails at the check above.
    this.target = null;

    target.editTextPoints = null;
    target.textViewMobileNumber = null;
    target.buttonChangeMobileNumber = null;
    target.buttonSubmitPaymentRequest = null;
  }
}
