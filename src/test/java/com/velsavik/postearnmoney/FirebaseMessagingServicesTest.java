/*
 * Feeds a like message to the messaging service and checks the notification it posts. It also
 * checks that none is posted once the Settings switch is turned off. The service is built with the
 * MESSAGING_EVENT action and the sender's name in the username extra, as the system would deliver
 * it.
 */
package com.velsavik.postearnmoney;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.firebaseUtils.FirebaseMessagingServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServicesTest {

    /**
     * Notification manager of the test application, read through its shadow to see what was
     * posted.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void receiveLike() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("username", "Bob");
        // Each call builds a new service instance, so nothing carries over between messages.
        Robolectric.buildService(FirebaseMessagingServices.class, message).create().startCommand(0, 1);
    }

    @Test
    public void likeMessageShowsNotification() {
        receiveLike();
        // One message gives exactly one notification, with no summary or duplicate.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The text is built from the username extra: "Bob" gives "Bob liked your post".
        assertEquals("Bob liked your post", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void noNotificationWhileSwitchedOffInSettings() throws Exception {
        // The Settings screen is reached through the drawer, so a signed-in main screen is needed
        // first.
        TestApp.signIn("ann@example.com", "300");
        MainActivity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Settings");
        // Notifications are on by default, as the first test shows, so one click turns them off.
        activity.findViewById(R.id.switch_notification).performClick();
        receiveLike();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
