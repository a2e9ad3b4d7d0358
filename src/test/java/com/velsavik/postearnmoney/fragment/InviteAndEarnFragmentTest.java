/*
 * Tests the invite screen's sharing. Tapping the link text opens a chooser whose send intent holds
 * the link, the message icon sends the same link, and the other icon shows a toast when its app is
 * missing. The link is nested: its "link" parameter is itself a URL, and that URL's "invitedby"
 * parameter is the user's uid. Taking FirebaseDynamicLinks offline drives the failure path.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteAndEarnFragmentTest {

    Activity activity;
    String uid;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        uid = TestApp.signIn("ann@mail.example", "100");
        activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Invite and Earn");
    }

    @Test
    public void sharesTheInvitationLinkByChooserSmsOrWhatsApp() {
        activity.findViewById(R.id.text_view_dynamic_url).performClick();
        TestApp.idle();
        // The chooser wraps the send intent as EXTRA_INTENT, and that intent's text is the full
        // link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is parsed twice: first the outer link's "link" parameter is taken, then
        // "invitedby" is read from that inner URL.
        assertEquals(uid, Uri.parse(Uri.parse(link).getQueryParameter("link")).getQueryParameter("invitedby"));

        activity.findViewById(R.id.image_view_share_message).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " " + link, sms.getAction() + " " + sms.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, starting an activity that nothing resolves throws, so the click
        // takes the not-installed branch and shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.image_view_share_whatsapp).performClick();
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLinkHidesTheWaitAndSaysWhy() {
        // Offline, creating the link fails; the test expects the progress dialog to be dismissed
        // and a toast giving the reason.
        FirebaseDynamicLinks.getInstance().goOffline();
        activity.findViewById(R.id.text_view_dynamic_url).performClick();
        TestApp.idle();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
