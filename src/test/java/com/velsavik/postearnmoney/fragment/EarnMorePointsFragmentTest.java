package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.velsavik.postearnmoney.AppStart;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earn more points: rewarded videos up to the daily limit (3 by the defaults), 3 to 20 points each. */
@RunWith(RobolectricTestRunner.class)
public class EarnMorePointsFragmentTest {

    Activity activity;
    String uid;

    @Before
    public void setUp() throws Exception {
        // The day is fetched from a web service: here its address leads to a closed local port, so
        // the fetch fails and the app falls back to today, at once (on the calling thread).
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApp.newStart();
        uid = TestApp.signIn("ann@mail.example", "100");
        // The splash starts the day: today's flag and a video count of 0.
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        activity = AppStart.launch(shadowOf(splash).getNextStartedActivity());
        TestApp.openDrawerItem(activity, "Earn More Points");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void completedVideoAddsRandomPoints() {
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
        String points = TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class);
        activity.findViewById(R.id.button_watch_video_ad).performClick();
        TestApp.idle();
        assertEquals("Daily Limit Over!!", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_title)));
        assertEquals(points, TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }

    /** Watches one video; gives the points it added to the user's total. */
    private int watchVideo() {
        int before = Integer.parseInt(TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
        activity.findViewById(R.id.button_watch_video_ad).performClick();
        TestApp.idle();
        return Integer.parseInt(TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class)) - before;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
