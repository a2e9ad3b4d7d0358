/*
 * Checks the drawer on MainActivity for a signed-in user with 300 points: the header name, every
 * row's title and icon, the screen each row opens, the logout confirmation and the interstitial
 * cadence. Each test starts the app fresh and then drives rows through TestApp helpers. After
 * those actions, shown() reads whichever fragment fills main_container.
 */
package com.velsavik.postearnmoney;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appmediation.sdk.AMInterstitial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.fragment.EarnMorePointsFragment;
import com.velsavik.postearnmoney.fragment.HelpFragment;
import com.velsavik.postearnmoney.fragment.InviteAndEarnFragment;
import com.velsavik.postearnmoney.fragment.LoginFragment;
import com.velsavik.postearnmoney.fragment.MainFragment;
import com.velsavik.postearnmoney.fragment.MyPostFragment;
import com.velsavik.postearnmoney.fragment.NewPostFragment;
import com.velsavik.postearnmoney.fragment.PaymentFragment;
import com.velsavik.postearnmoney.fragment.ProfileFragment;
import com.velsavik.postearnmoney.fragment.SettingFragment;
import com.velsavik.postearnmoney.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    /**
     * Titles in adapter order. Position i here is also position i of the screens array in
     * eachItemOpensItsScreen.
     */
    private static final String[] TITLES = {"Home", "Profile", "New Post", "My Posts", "Payment", "Invite and Earn",
            "Settings", "Help", "Contact Us", "Earn More Points", "Logout"};

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.signIn("ann@example.com", "300");
    }

    private Fragment shown() {
        // Whatever fragment currently fills main_container. It is only valid after activity is
        // assigned.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void headerShowsNameAndItemsHaveTitlesAndIcons() throws Exception {
        // Signing out undoes setUp's sign-in, so the login form is shown and the header is filled
        // by a real sign-in through the form.
        FirebaseAuth.getInstance().signOut();
        activity = TestApp.startMain();
        ((EditText) activity.findViewById(R.id.et_sign_in_email)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.et_sign_in_password)).setText(TestApp.PASSWORD);
        activity.findViewById(R.id.button_sign_in).performClick();
        // Idling lets the sign-in and the profile read finish before the header is checked.
        TestApp.idle();

        assertEquals("Test User", ((TextView) activity.findViewById(R.id.text_drawer_header)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.drawer_recycler);
        // All 11 titles must be present: Logout is a row even though no screen checks it.
        assertEquals(TITLES.length, list.getAdapter().getItemCount());
        for (int i = 0; i < TITLES.length; i++) {
            // drawerRow returns the row view at that adapter position, so the title and icon are
            // read from the bound row.
            View row = TestApp.drawerRow(list, i);
            assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.text_view__drawer_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.image_view_drawer_icon)).getDrawable());
        }
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        // New Post selects the first category; the server holds at least one.
        FirebaseDatabase.getInstance().getReference("Category").child("0").setValue(new Category(0, "Jokes"));
        activity = TestApp.startMain();
        // Index 8 (Contact Us) is null because it opens a mail chooser instead of a fragment.
        // Logout, at index 10, lies past this 10-entry array and is never clicked here.
        Class<?>[] screens = {MainFragment.class, ProfileFragment.class, NewPostFragment.class, MyPostFragment.class,
                PaymentFragment.class, InviteAndEarnFragment.class, SettingFragment.class, HelpFragment.class, null,
                EarnMorePointsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            TestApp.openDrawerItem(activity, TITLES[i]);
            if (screens[i] == null) {
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                // The chooser wraps the real mail intent in EXTRA_INTENT.
                Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                // For a mailto URI the scheme-specific part is the bare address.
                assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
            } else {
                // TITLES[i] is the failure message, so a mismatch names the row that opened the
                // wrong screen.
                assertEquals(TITLES[i], screens[i], shown().getClass());
            }
        }
    }

    @Test
    public void logoutSignsOutOnlyAfterConfirming() throws Exception {
        activity = TestApp.startMain();
        SharedPreferences prefs = activity.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        TestApp.openDrawerItem(activity, "Settings");
        // Toggling the notification switch writes a preference, so prefs is not empty and the
        // later isEmpty check shows a real clear.
        activity.findViewById(R.id.switch_notification).performClick();
        TestApp.openDrawerItem(activity, "Logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs.getAll().isEmpty());

        TestApp.openDrawerItem(activity, "Logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(LoginFragment.class, shown().getClass());
    }

    /** DrawerClickCount is 3 by the remote-config defaults: the ready ad is shown on the third click. */
    @Test
    public void interstitialEveryDrawerClickCountClicks() throws Exception {
        activity = TestApp.startMain();
        // Two clicks out of three leave a ready interstitial untouched.
        TestApp.openDrawerItem(activity, "Home");
        TestApp.openDrawerItem(activity, "Home");
        assertTrue(AMInterstitial.isReady());
        // The third click is the DrawerClickCount-th one; isReady then turning false shows that
        // the ready ad was used.
        TestApp.drawerRow((RecyclerView) activity.findViewById(R.id.drawer_recycler), 0).performClick();
        assertFalse(AMInterstitial.isReady());
    }
}
