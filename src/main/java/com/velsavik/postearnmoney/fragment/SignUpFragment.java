/*
 * Sign-up screen: a form of user name, name, email and two passwords is checked locally and then
 * runs through a chain of asynchronous Firebase steps. The account is created, the user record is
 * written under Users/<uid> with the device token, a verification email is sent, and the new
 * session is signed out. The register button is disabled for the whole chain; an invalid form or a
 * failure at any step hides the progress dialog, re-enables the button and shows an error dialog.
 * Form values are copied to fields when the button is pressed so later callbacks can use them.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.User;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

public class SignUpFragment extends BaseFragment {

    @BindView(R.id.button_sign_up_register)
    Button buttonRegister;
    @BindView(R.id.tv_sign_up_conf_password)
    EditText editTextConfPassword;
    @BindView(R.id.tv_sign_up_email)
    EditText editTextEmail;
    @BindView(R.id.tv_sign_up_name)
    EditText editTextName;
    @BindView(R.id.tv_sign_up_password)
    EditText editTextPassword;
    @BindView(R.id.tv_sign_up_user_name)
    EditText editTextUserName;
    @BindView(R.id.text_input_layout_conf_password)
    TextInputLayout textInputLayoutConfPassword;
    @BindView(R.id.text_input_layout_email)
    TextInputLayout textInputLayoutEmail;
    @BindView(R.id.text_input_layout_name)
    TextInputLayout textInputLayoutName;
    @BindView(R.id.text_input_layout_password)
    TextInputLayout textInputLayoutPassword;
    @BindView(R.id.text_input_layout_user_name)
    TextInputLayout textInputLayoutUserName;
    @BindView(R.id.text_view_sign_up_login)
    TextView textViewLogin;
    private FirebaseDatabase database;

    private FirebaseAuth firebaseAuth;
    /**
     * Saved at attach time so the asynchronous callbacks can build dialogs and read resources.
     */
    Context context;
    /**
     * Copied from the form on each register press and read later by the account creation callback.
     */
    String userName;
    String fullName;
    String email;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        setActionBarHidden(true);
        // Binding has to follow inflation, since every annotated view is found in this view.
        ButterKnife.bind(this, view);

        // Passing false tells the host activity to unlock the drawer.
        setDrawerLocked(false);

        database = FirebaseDatabase.getInstance();

        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole back stack is cleared before the login screen is pushed, leaving it as
                // the only entry.
                popBackStack(0);
                replaceFragment(R.id.main_container, LoginFragment.newInstance());
            }
        });
        firebaseAuth = FirebaseAuth.getInstance();


        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before validation so repeated taps cannot start a second registration
                // while one is running.
                buttonRegister.setEnabled(false);
                // Reads the form values and registers the user when they are valid.
                userName = editTextUserName.getText().toString();
                fullName = editTextName.getText().toString();
                email = editTextEmail.getText().toString();
                String password = editTextPassword.getText().toString();

                if (validateInputs()) {

                    registerUser(email, password);

                } else {
                    buttonRegister.setEnabled(true);
                }
            }
        });
        return view;
    }

    /**
     * Creates the Firebase account for the given email and password.
     */
    private void registerUser(String email, String password) {

        // The dialog stays up across all three steps and is hidden only by a failure or by the
        // verification email being sent.
        showProgressDialog(getString(R.string.sending_verification_email));
        // The complete listener is not activity-scoped, so the record and the verification email
        // still follow when the app goes to the background meanwhile.
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // Only a successful creation moves on; the uid comes from the new user and the
                // token from the device's instance id.
                if (task.isSuccessful()) {
                    saveUserToDatabase(userName, fullName, email, task.getResult().getUser().getUid(), FirebaseInstanceId.getInstance().getToken());

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                hideProgressDialog();
                buttonRegister.setEnabled(true);
                DialogHelper.showDialog(context, context.getString(R.string.registration_error), exception.getMessage(), context.getResources().getDrawable(R.drawable.ic_dialog_error));

            }
        });

    }

    /**
     * This method save user information to the database.
     * Save User information to firebase console like user id and its name.
     *
     * @param userName userName as provide on sign up Fragment.
     * @param email    Getting email form the android edit text.
     * @param uid      User unique id.
     */
    private void saveUserToDatabase(String userName, String fullname, String email, String uid, String token) {

        // setValue replaces whatever is stored at this uid node with the new User; the email is
        // sent only after the write succeeds.
        database.getReference("Users").child(uid).setValue(new User(fullname, email, userName, "150", token, "")).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    sendVerificationEmail();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                hideProgressDialog();
                buttonRegister.setEnabled(true);
                DialogHelper.showDialog(context, context.getString(R.string.registration_error), exception.getLocalizedMessage(), context.getResources().getDrawable(R.drawable.ic_dialog_error));
            }
        });
    }

    public void sendVerificationEmail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // With no current user or an already verified address, neither listener runs, so the
        // dialog and the disabled button stay as they are.
        if (user != null && !user.isEmailVerified()) {

            user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        hideProgressDialog();

                        // The account is signed out once the mail is sent, so no session is left
                        // over from sign-up.
                        FirebaseAuth.getInstance().signOut();
                        DialogHelper.showDialog(context, context.getString(R.string.confirmation_email_sent), context.getString(R.string.confirmation_mail_sent), context.getResources().getDrawable(R.drawable.ic_check_mark));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    hideProgressDialog();
                    buttonRegister.setEnabled(true);
                    DialogHelper.showDialog(context, context.getString(R.string.registration_error), exception.getLocalizedMessage(), context.getResources().getDrawable(R.drawable.ic_dialog_error));
                }
            });
        }
    }

    /**
     * Clears the earlier errors, then checks the fields in order and stops at the first failure,
     * setting an error only on that field's layout. The rules are: user name of at least 4
     * characters, name of at least 5, an email matching Patterns.EMAIL_ADDRESS, equal passwords,
     * and passwords of at least 6 characters.
     */
    public boolean validateInputs() {
        // Stays false unless every check below passes and the final else is reached.
        boolean validate = false;
        // Old errors are cleared first so only the field failing this time shows a message.
        textInputLayoutUserName.setError(null);
        textInputLayoutName.setError(null);
        textInputLayoutEmail.setError(null);
        textInputLayoutPassword.setError(null);
        textInputLayoutConfPassword.setError(null);
        if (TextUtils.isEmpty(editTextUserName.getText().toString())) {
            textInputLayoutUserName.setError(getString(R.string.user_name_can_not_be_empty));
        } else if (editTextUserName.getText().toString().length() < 4) {
            textInputLayoutUserName.setError(getString(R.string.user_name_must_contain_4_char));
        } else if (TextUtils.isEmpty(editTextName.getText().toString())) {
            textInputLayoutName.setError(getString(R.string.name_can_not_empty));
        } else if (editTextName.getText().toString().length() < 5) {
            textInputLayoutName.setError(getString(R.string.name_must_contain_5_char));
        } else if (TextUtils.isEmpty(editTextEmail.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText().toString()).matches()) {
            textInputLayoutEmail.setError(getString(R.string.enter_valid_email));
        } else if (TextUtils.isEmpty(editTextPassword.getText().toString()) && TextUtils.isEmpty(editTextConfPassword.getText().toString())) {
            textInputLayoutPassword.setError(getString(R.string.password_cannot_empty));
            textInputLayoutConfPassword.setError(getString(R.string.password_cannot_empty));
        } else if (!editTextPassword.getText().toString().equals(editTextConfPassword.getText().toString())) {
            textInputLayoutPassword.setError(getString(R.string.password_must_be_same));
            textInputLayoutConfPassword.setError(getString(R.string.password_must_be_same));
        } else if (editTextPassword.getText().toString().length() < 6 || editTextConfPassword.getText().toString().length() < 6) {
            textInputLayoutPassword.setError(getString(R.string.password_size_minimum_6));
            textInputLayoutConfPassword.setError(getString(R.string.password_size_minimum_6));
        } else {
            validate = true;
        }

        return validate;
    }
}
