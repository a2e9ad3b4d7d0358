/*
 * Launches the activity that the manifest names as manageSpaceActivityName, which system settings
 * opens for the app's storage. It checks that the first text of its layout is "Manage space". The
 * class name is read from ApplicationInfo, so the test follows whatever the manifest declares.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Manage space: the screen that system settings opens for the app's storage. */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void settingsOpenTheManageSpaceScreen() throws Exception {
        TestApp.newStart();
        Context context = RuntimeEnvironment.getApplication();
        String screenName = context.getApplicationInfo().manageSpaceActivityName;
        Activity screen = AppStart.launch(new Intent().setClassName(context, screenName));
        // The content frame's first child is the inflated layout root, and its first child is
        // expected to be the title TextView.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Manage space", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
