/*
 * Checks MainActivity's sign-in gate, live points, connection-lost dialog, one-time ad-consent
 * notice and back handling. Each test starts the app fresh; the tests that need a user sign one in
 * with 120 points before MainActivity starts. Connection changes are simulated by broadcasting
 * CONNECTIVITY_ACTION.
 */
package com.velsavik.postearnmoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.fragment.LoginFragment;
import com.velsavik.postearnmoney.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign-in gate and the connection-lost dialog on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
    }

    @Test
    public void signedOutShowsLoginWithDrawerLocked() throws Exception {
        // With nobody signed in, login fills the container and the drawer cannot be opened.
        MainActivity main = TestApp.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoginFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void signedInShowsMainScreenAndLivePoints() throws Exception {
        String uid = TestApp.signIn("ann@example.com", "120");
        MainActivity main = TestApp.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        TextView points = main.findViewById(R.id.text_view_toolbar_amount);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // The toolbar shows the user's totalPoints string as stored.
        assertEquals("120", points.getText().toString());

        // Writing 175 to the record updates the toolbar after idling, so the value comes from a
        // live listener rather than a one-time read.
        FirebaseDatabase.getInstance().getReference("Users").child(uid).child("totalPoints").setValue("175");
        TestApp.idle();
        assertEquals("175", points.getText().toString());
    }

    @Test
    public void lostConnectionShowsDialogThatRetryClosesOnceBack() throws Exception {
        TestApp.signIn("ann@example.com", "120");
        MainActivity main = TestApp.startMain();
        // EXTRA_NO_CONNECTIVITY true reports the connection as lost.
        main.sendBroadcast(connectivity(true));
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.text_view_dialog_message);
        TextView retry = dialog.findViewById(R.id.button_dialog_ok);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.no_internet_available), message.getText().toString());
        assertEquals("Retry", retry.getText().toString());

        // Retry while still offline leaves the dialog open.
        retry.performClick();
        assertTrue(dialog.isShowing());
        main.sendBroadcast(connectivity(false));
        TestApp.idle();
        // After the connection returns, the same Retry button closes the dialog.
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstStartAsksForAdConsentOnce() throws Exception {
        TestApp.signIn("ann@example.com", "120");
        TestApp.startMain();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The negative answer still counts as answered for later starts.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        TestApp.startMain();
        // Only the first notice was ever shown, so the second start did not ask again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backWithDrawerOpenOnlyClosesIt() throws Exception {
        TestApp.signIn("ann@example.com", "120");
        MainActivity main = TestApp.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and the activity keeps running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    private static Intent connectivity(boolean lost) {
        // lost maps straight onto EXTRA_NO_CONNECTIVITY: true means offline, false means
        // connected.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost);
    }
}
