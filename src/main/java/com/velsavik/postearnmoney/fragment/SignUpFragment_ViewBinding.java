/*
 * Binds SignUpFragment's annotated fields to the views of its inflated layout, then clears them
 * again. The constructor looks up each view id in the source view and assigns it, checked for
 * type, to the matching field of the target; unbind then sets the same fields to null and drops
 * the target reference. ButterKnife.bind in the fragment runs the constructor, and unbind may be
 * called at most once per binding.
 */
package com.velsavik.postearnmoney.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsavik.postearnmoney.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type; the quoted field name appears in that message.
    target.editTextConfPassword = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_conf_password, "field 'editTextConfPassword'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_email, "field 'editTextEmail'", EditText.class);
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_name, "field 'editTextName'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_password, "field 'editTextPassword'", EditText.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_user_name, "field 'editTextUserName'", EditText.class);
    target.textInputLayoutConfPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_conf_password, "field 'textInputLayoutConfPassword'", TextInputLayout.class);
    target.textInputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.text_input_layout_email, "field 'textInputLayoutEmail'", TextInputLayout.class);
    target.textInputLayoutName = Utils.findRequiredViewAsType(source, R.id.text_input_layout_name, "field 'textInputLayoutName'", TextInputLayout.class);
    target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
    target.textInputLayoutUserName = Utils.findRequiredViewAsType(source, R.id.text_input_layout_user_name, "field 'textInputLayoutUserName'", TextInputLayout.class);
    target.buttonRegister = Utils.findRequiredViewAsType(source, R.id.button_sign_up_register, "field 'buttonRegister'", Button.class);
    target.textViewLogin = Utils.findRequiredViewAsType(source, R.id.text_view_sign_up_login, "field 'textViewLogin'", TextView.class);
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.editTextConfPassword = null;
    target.editTextEmail = null;
    target.editTextName = null;
    target.editTextPassword = null;
    target.editTextUserName = null;
    target.textInputLayoutConfPassword = null;
    target.textInputLayoutEmail = null;
    target.textInputLayoutName = null;
    target.textInputLayoutPassword = null;
    target.textInputLayoutUserName = null;
    target.buttonRegister = null;
    target.textViewLogin = null;
  }
}
