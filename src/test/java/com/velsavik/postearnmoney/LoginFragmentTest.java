/*
 * Drives the login screen of MainActivity through its views. Each test starts with a stored,
 * verified user who is signed out, so LoginFragment is shown. Helpers fill fields, click, and idle
 * the looper so auth and database callbacks finish before the asserts. Results are read from the
 * latest dialog, field errors, shared preferences and the database.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.fragment.MainFragment;
import com.velsavik.postearnmoney.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email sign-in, forgot password and Google sign-in on the login screen and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    static final String EMAIL = "ann@example.com";
    /**
     * JSON passed to GoogleSignInAccount.zaa to build the returned account. Its tokenId matches
     * the credential built in googleSignInKeepsExistingRecord, so both paths reach the same
     * Firebase user.
     */
    static final String GOOGLE_ACCOUNT = "{\"id\":\"g1\",\"tokenId\":\"google-token\",\"email\":\"gina@example.com\","
            + "\"displayName\":\"Gina Green\",\"givenName\":\"Gina\",\"expirationTime\":4102444800,"
            + "\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[\"email\"]}";

    MainActivity activity;
    /**
     * Uid of the user created in setUp; tests use it to build database paths.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        // Creating the user also signs them in, so the next line signs out again to leave the
        // login form on screen.
        uid = TestApp.signIn(EMAIL, "300");
        FirebaseAuth.getInstance().signOut();
        activity = TestApp.startMain();
    }

    @Test
    public void verifiedUserSignsInWithEmail() throws Exception {
        signIn(EMAIL, TestApp.PASSWORD);

        // A successful sign-in copies the profile name into shared preferences.
        assertEquals("Test User", activity.getSharedPreferences("SHARED_PREFERENCE", 0).getString("PROFILE_NAME", null));
        // The current instance-id token is written to the user's record as part of sign-in.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestApp.read("Users/" + uid + "/userTokenId").getValue(String.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void validationSetsFieldErrors() {
        // An email without a domain fails validation and sets the error on the email layout.
        signIn("ann@", TestApp.PASSWORD);
        assertEquals(activity.getString(R.string.enter_valid_email), error(R.id.text_input_layout_login_email));
        signIn(EMAIL, "");
        assertEquals(activity.getString(R.string.password_cannot_empty), error(R.id.text_input_layout_login_password));
        // The latest dialog is not the progress dialog, so validation stopped before any auth
        // call.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void wrongPasswordShowsErrorDialog() {
        // Wrong password for a known email gives the invalid email/password message and leaves
        // nobody signed in.
        signIn(EMAIL, "wrong1");
        assertEquals(activity.getString(R.string.invalid_email_password), dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void unknownEmailShowsErrorDialog() {
        signIn("bob@example.com", TestApp.PASSWORD);
        assertEquals(activity.getString(R.string.email_not_register), dialogMessage());
    }

    @Test
    public void unverifiedAccountIsSignedOut() {
        // createUserWithEmailAndPassword leaves the account unverified and signs it in, so it is
        // signed out before the form is used.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("new@example.com", TestApp.PASSWORD);
        TestApp.idle();
        FirebaseAuth.getInstance().signOut();
        TestApp.idle();

        signIn("new@example.com", TestApp.PASSWORD);
        // An unverified account is signed out again after signing in, and its profile name is
        // never stored.
        assertEquals(activity.getString(R.string.confirm_email_first), dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(activity.getSharedPreferences("SHARED_PREFERENCE", 0).getString("PROFILE_NAME", null));
    }

    @Test
    public void forgotPasswordSendsResetForKnownEmailOnly() {
        // An invalid email puts the error on the dialog's own layout and sends nothing.
        Dialog dialog = forgotPassword("ann@");
        assertEquals(activity.getString(R.string.enter_valid_email),
                ((TextInputLayout) dialog.findViewById(R.id.text_input_layout_dialog)).getError().toString());

        // An unknown email opens a new dialog with the not-registered message.
        forgotPassword("bob@example.com");
        assertEquals(activity.getString(R.string.provided_email_not_register), dialogMessage());

        // A known email leads to a dialog titled with the password-reset text.
        forgotPassword(EMAIL);
        assertEquals(activity.getString(R.string.password_reset),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_title)).getText().toString());
    }

    @Test
    public void googleSignInCreatesNewUser() throws Exception {
        // RESULT_OK with an account and a success status is what the Google sign-in screen returns
        // when a user picks an account.
        googleAnswer(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(GOOGLE_ACCOUNT))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A first-time Google user gets a new record starting at 150 points, with the email taken
        // from the account.
        assertEquals("150", TestApp.read("Users/" + googleUid + "/totalPoints").getValue(String.class));
        assertEquals("gina@example.com", TestApp.read("Users/" + googleUid + "/userEmail").getValue(String.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void googleSignInKeepsExistingRecord() throws Exception {
        // Signs in once with the same Google token so the uid exists, then stores a record with
        // 420 points under it.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token", null));
        TestApp.idle();
        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("Users").child(googleUid)
                .setValue(new User("Gina Green", "gina@example.com", "Gina", "420", "token", ""));
        TestApp.idle();

        googleAnswer(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(GOOGLE_ACCOUNT))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertEquals(googleUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // 420 survives the Google sign-in, so an existing record is not overwritten with the
        // starting points.
        assertEquals("420", TestApp.read("Users/" + googleUid + "/totalPoints").getValue(String.class));
    }

    @Test
    public void failedGoogleAnswerOffersTryAgain() {
        // A cancelled answer carries only a status and no account.
        googleAnswer(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        // Play services' own "not supported" dialog may come before or after it.
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // valueOf turns a missing message into "null" instead of throwing.
            if (dialog instanceof AlertDialog) messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(messages.contains(activity.getString(R.string.signin_failed_try_again)));
        // A failed Google answer leaves nobody signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void deniedNameReadHidesTheWaitAndSaysSo() {
        // Denying the read of the name path makes sign-in fail after auth succeeds.
        FirebaseDatabase.getInstance().deny("Users/" + uid + "/name");
        signIn(EMAIL, TestApp.PASSWORD);
        assertEquals(activity.getString(R.string.something_went_wrong), dialogMessage());
        // No progress dialog may still be showing after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_sign_in_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_sign_in_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        // Idling runs the auth and database callbacks so the asserts see their results.
        TestApp.idle();
    }

    Dialog forgotPassword(String email) {
        // Each call opens a new dialog from the link; later results show in whatever dialog is
        // newest, not necessarily this one.
        activity.findViewById(R.id.text_view_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_input)).setText(email);
        dialog.findViewById(R.id.button_dialog_submit).performClick();
        TestApp.idle();
        return dialog;
    }

    /** Taps "Sign in with Google" and plays back the answer of Google Play services' sign-in screen. */
    void googleAnswer(int resultCode, Intent answer) {
        activity.findViewById(R.id.button_google_sign_in).performClick();
        // The click must have started an activity for result; the assert fails otherwise.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        // receiveResult delivers resultCode and answer to the activity's onActivityResult for the
        // matching request.
        shadowOf(activity).receiveResult(request.intent, resultCode, answer);
        TestApp.idle();
    }

    String error(int layoutId) {
        // valueOf gives "null" when the layout has no error set.
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

    static String dialogMessage() {
        // Reads the message view of the newest dialog; this throws NullPointerException if that
        // dialog has no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_message)).getText().toString();
    }

}
