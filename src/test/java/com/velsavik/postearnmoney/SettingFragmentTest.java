/*
 * Checks the Settings screen's notification switch. It starts on, a tap stores false as
 * NOTIFICATION_STATUS in SHARED_PREFERENCE, and Settings shows it off again after a trip through
 * Home. A user is signed in so that the main screen with its drawer opens.
 */
package com.velsavik.postearnmoney;

import android.content.Context;
import android.widget.Switch;

import com.velsavik.postearnmoney.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.signIn("ann@example.com", "300");
    }

    @Test
    public void notificationSwitchIsStored() throws Exception {
        MainActivity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Settings");
        Switch notifications = activity.findViewById(R.id.switch_notification);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // getBoolean defaults to true here, so this passes only if the tap actually wrote false.
        assertFalse(activity.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("NOTIFICATION_STATUS", true));

        // Leaving for Home and opening Settings again makes the switch come from a new screen, so
        // its state must come from storage.
        TestApp.openDrawerItem(activity, "Home");
        TestApp.openDrawerItem(activity, "Settings");
        assertFalse(((Switch) activity.findViewById(R.id.switch_notification)).isChecked());
    }
}
