/*
 * Tests the rewarded-video screen for a user holding 100 points. Each test starts the app from the
 * launcher, so the splash sets the day flag and a video count of 0, which the quota is read from.
 * Then the test opens the drawer item. A reward is measured by reading totalPoints from the
 * database before and after a watch click. AMRewardedVideo's no-fill switch drives the failed-load
 * path.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.appmediation.sdk.AMRewardedVideo;
import com.google.firebase.database.FirebaseDatabase;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earn more points: rewarded videos up to the daily limit (3 by the defaults), 3 to 20 points each. */
@RunWith(RobolectricTestRunner.class)
public class EarnMorePointsFragmentTest {

    Activity activity;
    String uid;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        uid = TestApp.signIn("ann@mail.example", "100");
        // The splash starts the day: today's flag and a video count of 0.
        activity = TestApp.startFromLauncher();
        TestApp.openDrawerItem(activity, "Earn More Points");
    }

    @Test
    public void completedVideoAddsRandomPoints() {
        // The quota starts at the default daily limit and drops by one for each completed video.
        assertEquals("Your remaining quota is 3", text(activity.findViewById(R.id.text_view_quota)));
        int earned = watchVideo();
        assertEquals("Your remaining quota is 2", text(activity.findViewById(R.id.text_view_quota)));
        assertEquals("Congratulations! You have earned " + earned + " points",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_message)));
        assertTrue(earned >= 3 && earned <= 20);
    }

    @Test
    public void noVideoAfterTheDailyLimit() {
        for (int i = 0; i < 3; i++) {
            int earned = watchVideo();
            assertTrue(earned >= 3 && earned <= 20);
        }
        // The balance after three videos is noted, so the check after the fourth click shows that
        // nothing was added.
        String points = TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class);
        activity.findViewById(R.id.button_watch_video_ad).performClick();
        TestApp.idle();
        assertEquals("Daily Limit Over!!", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_title)));
        assertEquals(points, TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }

    @Test
    public void rewardOfAUserWithoutPointsIsKept() {
        // With totalPoints removed, the reward starts from no balance, so the stored total is the
        // reward alone.
        FirebaseDatabase.getInstance().getReference("Users/" + uid + "/totalPoints").setValue(null);
        activity.findViewById(R.id.button_watch_video_ad).performClick();
        TestApp.idle();
        int earned = Integer.parseInt(TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
        assertTrue(earned >= 3 && earned <= 20);
    }

    @Test
    public void failedLoadHidesTheWaitAndLeavingEndsTheCallbacks() {
        // No fill makes the load fail; the screen is opened again so that its new load meets this
        // setting.
        AMRewardedVideo.setNoFill(true);
        TestApp.openDrawerItem(activity, "Earn More Points");
        // One second of looper time lets the failed load's delayed callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Oops!", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_title)));
        // After the failure, no progress dialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        // The screen is left and five more seconds are run; an unchanged dialog count shows that
        // the fragment's callbacks ended when it left.
        TestApp.openDrawerItem(activity, "Invite and Earn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Watches one video; gives the points it added to the user's total. */
    private int watchVideo() {
        // totalPoints is stored as a string, so it is parsed before and after the click, and the
        // difference is the reward.
        int before = Integer.parseInt(TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
        activity.findViewById(R.id.button_watch_video_ad).performClick();
        TestApp.idle();
        return Integer.parseInt(TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class)) - before;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
