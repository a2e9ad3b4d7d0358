/*
 * Checks, under Robolectric, that the profile screen shows the signed-in user's record. Each test
 * first gets a fresh app state, signs in and starts the main activity. It then opens the Profile
 * drawer item and compares the text of each profile TextView with the expected value.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.signIn("ann@mail.example", "1250");
        activity = TestApp.startMain();
    }

    @Test
    public void showsTheUsersRecord() {
        TestApp.openDrawerItem(activity, "Profile");
        assertEquals("Test User", text(R.id.text_view_profile_name));
        assertEquals("ann@mail.example", text(R.id.text_view_profile_email));
        assertEquals("XXXXXXXXXX", text(R.id.text_view_profile_mobile_number));
        assertEquals("1250", text(R.id.text_view_profile_points));
        // Expects the 1250 points to show as 12.5rs.
        assertEquals("12.5rs", text(R.id.text_view_profile_amount));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
