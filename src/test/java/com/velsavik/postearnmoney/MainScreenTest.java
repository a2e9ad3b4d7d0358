/*
 * Robolectric tests for the main screen: its one tab per category, the rating dialog driven by a
 * stored post count, the interstitial after page changes, and the invitation link shared from the
 * drawer. Each test begins from a new start with two categories written, signs in a user with a
 * points balance, starts the main activity and drives it through its views and the Firebase
 * singletons. The invitation tests chain two helpers. invitationLink captures the link the current
 * user would share. openLinkThenStartAndSignIn replays that link for another sign-in, and the
 * inviter's points are then read from the database.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.appmediation.sdk.AMInterstitial;
import com.appmediation.sdk.AMSDK;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.velsavik.postearnmoney.fragment.PostFragment;
import com.velsavik.postearnmoney.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs (MainFragment) and the invitation link it reads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Categories are written after the new start, so every test sees the same two, shown later
        // as the "Jokes" and "Quotes" tabs.
        TestApp.newStart();
        TestApp.writeCategories();
    }

    /** The invitation link the user's invite screen shares. */
    private static Uri invitationLink() throws Exception {
        // Whoever is signed in when this runs is the inviter, because the link comes from that
        // user's invite screen.
        Activity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Invite and Earn");
        activity.findViewById(R.id.text_view_dynamic_url).performClick();
        // Idling lets the click's work finish before the started activity is read.
        TestApp.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser that wraps the share intent under EXTRA_INTENT, and
        // the link is that inner intent's EXTRA_TEXT parsed back into a Uri.
        return Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the link on the phone, then starts the app from the launcher and signs in on the login screen. */
    private static void openLinkThenStartAndSignIn(Uri link, String email) throws Exception {
        // The link is opened before any screen starts, so it is already waiting when the launcher
        // start and the sign-in below run.
        FirebaseDynamicLinks.getInstance().openLink(link);
        // Callers sign out first, so the launcher start gives the login screen whose fields are
        // filled next.
        Activity login = TestApp.startFromLauncher();
        ((EditText) login.findViewById(R.id.et_sign_in_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_sign_in_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.button_sign_in).performClick();
        TestApp.idle();
    }

    @Test
    public void oneTabPerCategoryEachAPostFeed() throws Exception {
        // Points are passed as strings, matching the string totalPoints values the other tests
        // read back.
        TestApp.signIn("reader@mail.example", "150");
        TabLayout tabs = TestApp.startMain().findViewById(R.id.tab_layout);
        ViewPager pager = tabs.getRootView().findViewById(R.id.view_pager);

        assertEquals(2, tabs.getTabCount());
        assertEquals("Jokes", tabs.getTabAt(0).getText());
        assertEquals("Quotes", tabs.getTabAt(1).getText());
        // Page 1 is the "Quotes" tab, and its page must be a post feed.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof PostFragment);
    }

    @Test
    public void ratingDialogOnceEnoughPosts() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        // A POST_COUNT of 5 in SHARED_PREFERENCE is enough for the main screen to offer the rating
        // dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putInt("POST_COUNT", 5).commit();
        TestApp.startMain();
        // The main looper is advanced five seconds so that the delayed dialog has time to appear.
        // Without this, the latest dialog would not be the rating dialog.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Rate Us", ((TextView) dialog.findViewById(R.id.text_view_dialog_title)).getText().toString());
    }

    /** A screen opened over the main screen within the five seconds gets no rating dialog, nor a crash on a new category. */
    @Test
    public void screenOpenedOverTheMainScreenStopsItsRatingDialogAndCategoryListener() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putInt("POST_COUNT", 5).commit();
        // Because consent is already stored, a null latest dialog below refers to the rating
        // dialog alone.
        AMSDK.setGdprConsent(RuntimeEnvironment.getApplication(), true); // answered on an earlier start
        Activity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Profile");
        // The category is added while Profile covers the main screen, so the main screen's
        // listener fires while it is not in front.
        FirebaseDatabase.getInstance().getReference("Category/3").setValue(new Category(3, "Facts"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // Returning with back and finding three tabs shows that the category written while away is
        // picked up without a crash.
        activity.onBackPressed();
        TestApp.idle();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void interstitialAfterFivePageChanges() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        ViewPager pager = TestApp.startMain().findViewById(R.id.view_pager);
        // change % 2 alternates the page 1, 0, 1, 0, 1, so each of the five calls is a real page
        // change. The ad is ready before each change and gone after the fifth.
        for (int change = 1; change <= 5; change++) {
            assertTrue(AMInterstitial.isReady());
            pager.setCurrentItem(change % 2);
        }
        assertFalse("shown", AMInterstitial.isReady());
    }

    @Test
    public void invitationLinkOpenedBeforeTheStartCreditsTheInviter50Points() throws Exception {
        // The inviter starts at 80 points, so one 50-point credit gives the 130 checked below.
        String inviter = TestApp.signIn("inviter@mail.example", "80");
        Uri link = invitationLink();
        String uid = TestApp.signIn("friend@mail.example", "150");
        // Signing out makes the friend's sign-in go through the login screen while the link is
        // pending.
        FirebaseAuth.getInstance().signOut();
        openLinkThenStartAndSignIn(link, "friend@mail.example");

        assertEquals("130", TestApp.read("Users/" + inviter + "/totalPoints").getValue(String.class));
        assertEquals("150", TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));

        // A second open of the same link followed by a start must leave the inviter at 130.
        FirebaseDynamicLinks.getInstance().openLink(link);
        TestApp.startMain();
        assertEquals("credited once", "130", TestApp.read("Users/" + inviter + "/totalPoints").getValue(String.class));
    }

    @Test
    public void ownInvitationLinkCreditsNothing() throws Exception {
        // The inviter and the one who opens the link are the same user here, so the balance must
        // stay at 150.
        String uid = TestApp.signIn("me@mail.example", "150");
        Uri link = invitationLink();
        FirebaseAuth.getInstance().signOut();
        openLinkThenStartAndSignIn(link, "me@mail.example");

        assertEquals("150", TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }
}
