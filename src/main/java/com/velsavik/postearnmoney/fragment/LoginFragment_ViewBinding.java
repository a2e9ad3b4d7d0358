/*
 * Binds and releases LoginFragment's view fields for ButterKnife. The constructor finds each id in
 * the inflated view and writes the view into the fragment's package-visible field, and unbind sets
 * them all back to null. An instance is created by ButterKnife.bind(this, view) in
 * LoginFragment.onCreateView. Each instance can be unbound only once.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null marks a binding that has already been released.
   */
  private LoginFragment target;

  /**
   * findRequiredViewAsType throws IllegalStateException, with the quoted field description in its
   * message, when an id is absent from source or its view has another type, so layout mismatches
   * surface at bind time.
   */
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.buttonGoogleSignIn = Utils.findRequiredViewAsType(source, R.id.button_google_sign_in, "field 'buttonGoogleSignIn'", Button.class);
    target.buttonSignIn = Utils.findRequiredViewAsType(source, R.id.button_sign_in, "field 'buttonSignIn'", Button.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.et_sign_in_email, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.et_sign_in_password, "field 'editTextPassword'", EditText.class);
    target.textInputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.text_input_layout_login_email, "field 'textInputLayoutEmail'", TextInputLayout.class);
    target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_login_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
    target.textViewRegister = Utils.findRequiredViewAsType(source, R.id.text_view_register, "field 'textViewRegister'", TextView.class);
    target.textViewForgotPassword = Utils.findRequiredViewAsType(source, R.id.text_view_forgot_password, "field 'textViewForgotPassword'", TextView.class);
    target.linearLayoutL1 = Utils.findRequiredViewAsType(source, R.id.linear_layout_l1, "field 'linearLayoutL1'", LinearLayout.class);
    target.linearLayoutL2 = Utils.findRequiredViewAsType(source, R.id.linear_layout_l2, "field 'linearLayoutL2'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind fails loudly instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the old view tree be collected after the fragment's view is
    // destroyed.
    target.buttonGoogleSignIn = null;
    target.buttonSignIn = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
    target.textInputLayoutEmail = null;
    target.textInputLayoutPassword = null;
    target.textViewRegister = null;
    target.textViewForgotPassword = null;
    target.linearLayoutL1 = null;
    target.linearLayoutL2 = null;
  }
}
