/*
 * Presents the sign-in screen and drives two sign-in paths that both end in a Firebase Auth
 * session: e-mail/password and Google. onCreateView wires every control and builds the
 * password-reset dialog, the retry dialog and the GoogleApiClient. Clicks then run either
 * signInWithEmail → handleEmailSignIn, or startGoogleSignIn → onActivityResult →
 * firebaseAuthWithGoogle → saveUserProfile. Both paths store the profile name and an
 * IS_PROFILE_DETAILS_SAVED flag in the private "SHARED_PREFERENCE" file and then notify the
 * ProfileSavedListener. Click handlers show a progress dialog that the asynchronous Firebase
 * callbacks later hide.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.User;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Calls helpers inherited through BaseFragment (progress dialog, fragment replacement, action bar
 * and drawer state); the bound view fields below are null until ButterKnife.bind runs in
 * onCreateView.
 */
public class LoginFragment extends BaseFragment {
    /**
     * Filled by LoginFragment_ViewBinding when ButterKnife.bind runs; every id must exist in the
     * inflated layout or binding throws.
     */
    @BindView(R.id.button_google_sign_in)
    Button buttonGoogleSignIn;
    @BindView(R.id.button_sign_in)
    Button buttonSignIn;
    @BindView(R.id.et_sign_in_email)
    EditText editTextEmail;
    @BindView(R.id.et_sign_in_password)
    EditText editTextPassword;
    @BindView(R.id.text_input_layout_login_email)
    TextInputLayout textInputLayoutEmail;
    @BindView(R.id.text_input_layout_login_password)
    TextInputLayout textInputLayoutPassword;
    @BindView(R.id.text_view_register)
    TextView textViewRegister;
    @BindView(R.id.text_view_forgot_password)
    TextView textViewForgotPassword;
    @BindView(R.id.linear_layout_l1)
    LinearLayout linearLayoutL1;
    @BindView(R.id.linear_layout_l2)
    LinearLayout linearLayoutL2;
    /**
     * Recreated on every onCreateView and filled from the Google account only after Firebase
     * accepts the credential.
     */
    User user;
    /**
     * Built in onCreateView as non-cancelable, so it closes only through its cancel button or a
     * submit with a matching address.
     */
    Dialog forgotPasswordDialog;
    /**
     * A builder is kept rather than a dialog, so each show() call creates and shows a new retry
     * dialog; used when Google sign-in returns unsuccessfully or Firebase rejects the Google
     * credential.
     */
    AlertDialog.Builder signInFailedDialogBuilder;
    /**
     * Optional; while null, the profile-saved event is dropped silently.
     */
    ProfileSavedListener profileSavedListener;
    /**
     * Set in onAttach; activity is the same object cast, so the host must be an Activity, and
     * Google auto-management further needs a FragmentActivity.
     */
    Context context;
    Activity activity;
    Animation upToDownAnimation;
    Animation downToTopAnimation;
    /**
     * Stays null, or keeps an older instance, when building it throws; startGoogleSignIn checks
     * for null.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase database;

    /**
     * Must be set before a sign-in finishes, because the listener is read only at the moment the
     * profile flag is written.
     */
    public void setListener(ProfileSavedListener listener) {
        this.profileSavedListener = listener;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException when the host context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setActionBarHidden(true);
        // Must precede every use of the bound fields below, starting with the two layouts that
        // receive animations.
        ButterKnife.bind(this, view);
        setDrawerLocked(false);
        upToDownAnimation = AnimationUtils.loadAnimation(context, R.anim.up_to_down);
        downToTopAnimation = AnimationUtils.loadAnimation(context, R.anim.down_to_top);
        // setAnimation schedules rather than starts the animation; it runs when each layout is
        // next drawn.
        linearLayoutL1.setAnimation(upToDownAnimation);
        linearLayoutL2.setAnimation(downToTopAnimation);
        user = new User();
        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        forgotPasswordDialog = new Dialog(context);
        forgotPasswordDialog.setContentView(R.layout.dailog_and_input_and_button);
        TextView cancelView = forgotPasswordDialog.findViewById(R.id.button_dialog_cancel);
        TextView submitView = forgotPasswordDialog.findViewById(R.id.button_dialog_submit);
        TextInputLayout emailInputLayout = forgotPasswordDialog.findViewById(R.id.text_input_layout_dialog);
        emailInputLayout.setHint(getString(R.string.email));
        EditText emailEditText = forgotPasswordDialog.findViewById(R.id.edit_text_input);
        forgotPasswordDialog.setCancelable(false);
        forgotPasswordDialog.setCanceledOnTouchOutside(false);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog.dismiss();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address that fails Patterns.EMAIL_ADDRESS, an empty one included, keeps the
                // dialog open and marks the field. A matching address closes the dialog before the
                // request is sent.
                if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                    emailInputLayout.setError(getString(R.string.enter_valid_email));
                } else {
                    forgotPasswordDialog.dismiss();
                    showProgressDialog(getString(R.string.wait_sending_reset_password));

                    FirebaseAuth.getInstance().sendPasswordResetEmail(emailEditText.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // For a failed task both listeners run, so this branch handles
                                    // only success and leaves errors to the failure listener
                                    // below.
                                    if (task.isSuccessful()) {
                                        hideProgressDialog();
                                        DialogHelper.showDialog(context, getString(R.string.password_reset),
                                                getString(R.string.check_mail_password_reset),
                                                getResources().getDrawable(R.drawable.ic_check_mark));

                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    hideProgressDialog();
                                    // An address with no account gets a dedicated message; any
                                    // other error shows the exception's own localized text.
                                    String errorMessage = e instanceof FirebaseAuthInvalidUserException ?
                                            getString(R.string.provided_email_not_register)
                                            :
                                            e.getLocalizedMessage();

                                    DialogHelper.showDialog(context, getString(R.string.error), errorMessage, getResources().getDrawable(R.drawable.ic_dialog_error));
                                }
                            });
                }
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog.show();
            }
        });

        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.main_container, SignUpFragment.newInstance());
            }
        });

        // The ID token is requested for the web client id from resources; firebaseAuthWithGoogle
        // turns it into a Firebase credential. The e-mail address is requested too and ends up in
        // the profile record.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();


        // Builds a client only when none exists or the existing one is disconnected, as it is
        // after onPause when the view is created again.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            try {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .enableAutoManage((FragmentActivity) activity, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Toast.makeText(getContext(), "ConnectionFailed", Toast.LENGTH_LONG).show();
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            } catch (Exception e) {
                Log.d("auth_error", e.getMessage());
            }
            // Connects explicitly. If the build threw, this connects whatever client the field
            // still holds.
            if (googleApiClient != null)
                googleApiClient.connect();
        }

        buttonGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read before validation; when validateInputs returns false, it
                // has already marked the failing field and no request is made.
                String password = editTextPassword.getText().toString();
                String email = editTextEmail.getText().toString();
                if (validateInputs()) {
                    signInWithEmail(password, email);
                    // Shown after the request is issued. Firebase delivers its callbacks later on
                    // the main thread, so the dialog is up before any callback can hide it.
                    showProgressDialog(getString(R.string.signin_wait));
                }
            }
        });

        // The retry dialog's positive button restarts Google sign-in; its negative button closes
        // it and hides any progress dialog still showing.
        signInFailedDialogBuilder = new AlertDialog.Builder(context);
        signInFailedDialogBuilder.setMessage(R.string.signin_failed_try_again);
        signInFailedDialogBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGoogleSignIn();
            }
        });
        signInFailedDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hideProgressDialog();
            }
        });

        return view;
    }

    /**
     * The completion listener is scoped to the activity, so it is removed if the activity stops
     * before the result arrives; the failure listener is not scoped. Success continues in
     * handleEmailSignIn, which enforces e-mail verification.
     */
    private void signInWithEmail(final String password, final String email) {
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            handleEmailSignIn();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgressDialog();
                        // A wrong password or malformed address maps to invalid_email_password, an
                        // unknown or disabled account to email_not_register, and anything else to
                        // the generic message.
                        String errorMessage = e instanceof FirebaseAuthInvalidCredentialsException ?
                                getString(R.string.invalid_email_password)
                                :
                                e instanceof FirebaseAuthInvalidUserException ? getString(R.string.email_not_register) : getString(R.string.something_went_wrong);
                        DialogHelper.showDialog(context, getString(R.string.login_error), errorMessage, getResources().getDrawable(R.drawable.ic_dialog_error));
                    }
                });
    }

    /**
     * Accepts only verified addresses. The first time the flag is unset on this device, it reads
     * Users/<uid>/name once, stores it as PROFILE_NAME, sets the flag and notifies the listener.
     * When the flag is already set, nothing further happens.
     */
    public void handleEmailSignIn() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && firebaseUser.isEmailVerified()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("IS_PROFILE_DETAILS_SAVED", false)) {
                String uid = firebaseUser.getUid();
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                FirebaseDatabase.getInstance().getReference().child("Users")
                        .child(uid).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing name node yields null, and putString with null removes the
                        // key, so PROFILE_NAME then falls back to readers' defaults.
                        editor.putString("PROFILE_NAME", dataSnapshot.getValue(String.class));
                        editor.putBoolean("IS_PROFILE_DETAILS_SAVED", true);
                        // apply writes to disk asynchronously, but later reads in this process see
                        // the new values at once.
                        editor.apply();
                        hideProgressDialog();
                        if (profileSavedListener != null) {
                            profileSavedListener.onProfileSaved();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        hideProgressDialog();
                        DialogHelper.showDialog(context, getString(R.string.login_error), getString(R.string.something_went_wrong),
                                getResources().getDrawable(R.drawable.ic_dialog_error));
                    }
                });
            }
        } else {
            // Unverified accounts are signed out again
            FirebaseAuth.getInstance().signOut();
            hideProgressDialog();
            DialogHelper.showDialog(context, getString(R.string.login_error),
                    getString(R.string.confirm_email_first),
                    getResources().getDrawable(R.drawable.ic_dialog_error));
        }
    }

    /**
     * Request code 1 is the value onActivityResult matches to pick up this result.
     */
    private void startGoogleSignIn() {
        if (googleApiClient == null) {
            // A null client means building it failed in onCreateView.
            Toast.makeText(getContext(), "ConnectionFailed", Toast.LENGTH_LONG).show();
            return;
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 1);
    }

    /**
     * Handles only request code 1. A successful result with an account moves on to
     * firebaseAuthWithGoogle; any unsuccessful one, including the user backing out, opens the
     * retry dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    firebaseAuthWithGoogle(account);
                }
                // Shown after the Firebase request is issued, as in the e-mail path; the success
                // callback hides it.
                showProgressDialog(getString(R.string.signin_wait));
            } else {
                signInFailedDialogBuilder.show();
            }
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential. With no attached activity,
     * nothing is sent and no callback runs.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        if (getActivity() != null)
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // The Google account id and token go only into the in-memory user; the
                        // database record is keyed by the Firebase uid from the auth result.
                        user.setName(account.getGivenName());
                        user.setUserId(account.getId());
                        user.setUserTokenId(account.getIdToken());
                        user.setUserEmail(account.getEmail());
                        saveUserProfile(account.getGivenName(), account.getDisplayName(),
                                account.getEmail(), task.getResult().getUser().getUid(), FirebaseInstanceId.getInstance().getToken());

                        hideProgressDialog();
                    }
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    signInFailedDialogBuilder.show();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }


    /**
     * Does two independent things. It starts an asynchronous read of Users/<uid> that may create
     * the record, and it saves the display name locally at once without waiting for that read. The
     * listener is therefore notified before any database write completes.
     */
    private void saveUserProfile(final String givenName, final String displayName, final String email, final String uid, final String userToken) {
        database.getReference().child("Users")
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        // A new user, or a stored user without an e-mail, gets the full record written
                        if (user == null || TextUtils.isEmpty(user.getUserEmail())) {
                            database.getReference("Users")
                                    .child(uid)
                                    .setValue(new User(displayName, email, givenName, "150", userToken, ""));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        // Runs immediately, not after the read above. When the flag is already set, the stored
        // name is not refreshed and the listener is not called.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("IS_PROFILE_DETAILS_SAVED", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PROFILE_NAME", displayName);
            editor.putBoolean("IS_PROFILE_DETAILS_SAVED", true);
            editor.apply();
            if (profileSavedListener != null) {
                profileSavedListener.onProfileSaved();
            }
        }
    }

    /**
     * Stops auto-management and disconnects on every pause. Once disconnected, isConnected is
     * false, so the onStop block runs only if the client reconnected in between.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            if (getActivity() != null)
                googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected() && getActivity() != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * Clears both errors first, then reports only the first failing check; an empty or malformed
     * e-mail takes precedence over an empty password. Example: e-mail "user" with an empty
     * password marks only the e-mail field. The password is checked only for length zero, so
     * whitespace passes.
     */
    public boolean validateInputs() {
        boolean isValid = false;
        textInputLayoutEmail.setError(null);
        textInputLayoutPassword.setError(null);
        if (TextUtils.isEmpty(editTextEmail.getText().toString()) ||
                !Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText().toString()).matches()) {
            textInputLayoutEmail.setError(getString(R.string.enter_valid_email));
        } else if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            textInputLayoutPassword.setError(getString(R.string.password_cannot_empty));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Implemented by the host to learn that a signed-in user's profile name has been stored
     * locally, from either sign-in path.
     */
    public interface ProfileSavedListener {

        void onProfileSaved();
    }
}
