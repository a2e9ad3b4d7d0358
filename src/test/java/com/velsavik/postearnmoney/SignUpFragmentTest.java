/*
 * Tests the sign-up form and its rules. setUp starts the main screen with no one signed in and
 * taps the register link on the login screen it shows. register fills the five fields, taps the
 * button and idles. users reads every child of Users once. shown gives the fragment in
 * main_container, and error gives a TextInputLayout's error. Together they check what is stored,
 * whether anyone stays signed in, which dialog appears and which screen is left showing.
 */
package com.velsavik.postearnmoney;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.fragment.LoginFragment;
import com.velsavik.postearnmoney.fragment.SignUpFragment;
import com.velsavik.postearnmoney.model.User;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign up, opened by the login screen's register link, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        // No signIn comes before this, so the main screen shows the login form that holds the
        // register link.
        activity = TestApp.startMain();
        activity.findViewById(R.id.text_view_register).performClick();
        TestApp.idle();
    }

    @Test
    public void signUpStoresUserSendsVerificationAndSignsOut() {
        // A successful sign-up stores one user starting at 150 points, signs out, shows the
        // confirmation dialog and returns to the login screen.
        register("annie", "Ann Smith", "ann@example.com", "secret1", "secret1");

        List<User> users = users();
        assertEquals(1, users.size());
        assertEquals("150", users.get(0).getTotalPoints());
        assertEquals("Ann Smith", users.get(0).getName());
        assertEquals("ann@example.com", users.get(0).getUserEmail());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(activity.getString(R.string.confirmation_mail_sent), LoginFragmentTest.dialogMessage());
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void validationSetsEachRulesMessageOnItsField() {
        // Each call fixes the field the previous rule flagged and breaks the next one, in this
        // order: empty user name, user name under 4 ("ann"), empty name, name under 5 ("Ann "),
        // bad email ("ann@example"), empty passwords, mismatched passwords, and passwords under 6
        // ("abc12"). The three password rules set the same message on both password fields.
        register("", "", "", "", "");
        assertEquals(activity.getString(R.string.user_name_can_not_be_empty), error(R.id.text_input_layout_user_name));
        register("ann", "", "", "", "");
        assertEquals(activity.getString(R.string.user_name_must_contain_4_char), error(R.id.text_input_layout_user_name));
        register("anne", "", "", "", "");
        assertEquals(activity.getString(R.string.name_can_not_empty), error(R.id.text_input_layout_name));
        register("anne", "Ann ", "", "", "");
        assertEquals(activity.getString(R.string.name_must_contain_5_char), error(R.id.text_input_layout_name));
        register("anne", "Ann S", "ann@example", "", "");
        assertEquals(activity.getString(R.string.enter_valid_email), error(R.id.text_input_layout_email));
        register("anne", "Ann Smith", "ann@example.com", "", "");
        assertEquals(activity.getString(R.string.password_cannot_empty), error(R.id.text_input_layout_password));
        assertEquals(activity.getString(R.string.password_cannot_empty), error(R.id.text_input_layout_conf_password));
        register("anne", "Ann Smith", "ann@example.com", "secret1", "secret2");
        assertEquals(activity.getString(R.string.password_must_be_same), error(R.id.text_input_layout_password));
        assertEquals(activity.getString(R.string.password_must_be_same), error(R.id.text_input_layout_conf_password));
        register("anne", "Ann Smith", "ann@example.com", "abc12", "abc12");
        assertEquals(activity.getString(R.string.password_size_minimum_6), error(R.id.text_input_layout_password));
        assertEquals(activity.getString(R.string.password_size_minimum_6), error(R.id.text_input_layout_conf_password));

        // After every rejected attempt, nothing is stored, the button stays enabled and the form
        // stays on screen.
        assertTrue(users().isEmpty());
        assertTrue(activity.findViewById(R.id.button_sign_up_register).isEnabled());
        assertTrue(shown() instanceof SignUpFragment);
    }

    @Test
    public void usedEmailShowsErrorDialogAndLoginLinkGoesBack() {
        // The account is made directly through auth so that its email is already taken. The test
        // then signs out and taps the register link again before filling the form.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", TestApp.PASSWORD);
        TestApp.idle();
        FirebaseAuth.getInstance().signOut();
        TestApp.idle();
        activity.findViewById(R.id.text_view_register).performClick();
        TestApp.idle();

        register("annie", "Ann Smith", "ann@example.com", "secret1", "secret1");
        // The auth error's message is shown as it stands in the dialog, and no user is written.
        assertEquals("The email address is already in use by another account.", LoginFragmentTest.dialogMessage());
        assertTrue(users().isEmpty());
        assertTrue(activity.findViewById(R.id.button_sign_up_register).isEnabled());

        // The login link leaves the form and returns to the login screen.
        activity.findViewById(R.id.text_view_sign_up_login).performClick();
        TestApp.idle();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void appInTheBackgroundWhileTheAccountIsMadeStillStoresTheUser() {
        final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // the app goes to the background before the new account's answer comes
        new Handler(Looper.getMainLooper()).post(() -> {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        });
        register("annie", "Ann Smith", "ann@example.com", "secret1", "secret1");
        // Even though the activity was stopped mid-request, the user is stored and the
        // confirmation dialog still appears.
        assertEquals(1, users().size());
        assertEquals(activity.getString(R.string.confirmation_mail_sent), LoginFragmentTest.dialogMessage());
    }

    void register(String userName, String name, String email, String password, String confPassword) {
        ((EditText) activity.findViewById(R.id.tv_sign_up_user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.tv_sign_up_name)).setText(name);
        ((EditText) activity.findViewById(R.id.tv_sign_up_email)).setText(email);
        ((EditText) activity.findViewById(R.id.tv_sign_up_password)).setText(password);
        ((EditText) activity.findViewById(R.id.tv_sign_up_conf_password)).setText(confPassword);
        activity.findViewById(R.id.button_sign_up_register).performClick();
        TestApp.idle();
    }

    Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    String error(int layoutId) {
        // String.valueOf turns a missing error into "null" instead of throwing, so assertEquals
        // reports the difference.
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

    static List<User> users() {
        // The list is filled only inside the callback. On cancellation nothing is added and an
        // empty list is returned.
        final List<User> users = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    users.add(child.getValue(User.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The list is returned only after this idle, which lets the single-value callback run and
        // add the users.
        TestApp.idle();
        return users;
    }
}
