/*
 * Each test starts from a fresh app state with a signed-in user who has already answered the
 * ad-consent question. Remote values are set before MainActivity starts. The tests then read the
 * dialog that DialogHelper shows, through ShadowDialog. The shown-dialog list spans all starts
 * within one test, which lets the tests count dialogs across restarts.
 */
package com.velsavik.postearnmoney;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.appmediation.sdk.AMSDK;
import com.velsavik.postearnmoney.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote dialogs on the main screen (DialogHelper.checkRemoteDialog) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Alternating key and value pairs for TestApp.remoteValues describe an update dialog. Tests
     * that call remoteValues again change single keys on top of these.
     */
    static final String[] UPDATE = {"DialogType", "UpdateType", "NewVersionCode", "23", "DialogTitle", "Version 23",
            "DialogPositiveButtonTitle", "Update", "DialogNegativeButtonTitle", "Remind me later",
            "DialogPositiveButtonActionUrl", "com.velsavik.postearnmoney"};
    /**
     * Store URI that both the update and the ad buttons are expected to open for this package.
     */
    static final String STORE = "market://details?id=com.velsavik.postearnmoney";

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        // The points string is only stored on the user record; these tests do not read it.
        TestApp.signIn("ann@example.com", "120");
        TestApp.remoteValues(UPDATE);
        AMSDK.setGdprConsent(RuntimeEnvironment.getApplication(), true); // answered on an earlier start
    }

    @Test
    public void updateAboveVersion22OpensTheStore() throws Exception {
        // With NewVersionCode 23 the update dialog appears at start; the next test shows that 22
        // does not, so the dialog needs a remote code above 22.
        MainActivity main = TestApp.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 23", ((TextView) dialog.findViewById(R.id.text_view_dialog_title)).getText().toString());
        // The right button uses DialogPositiveButtonActionUrl, a package name, to build the store
        // intent.
        dialog.findViewById(R.id.button_right).performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void noUpdateDialogAtVersion22() throws Exception {
        TestApp.remoteValues("NewVersionCode", "22");
        TestApp.startMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void announcementShowsWithoutAVersionCode() throws Exception {
        // An empty version code does not stop an announcement, so the version check applies to
        // updates.
        TestApp.remoteValues("NewVersionCode", "", "DialogType", "AnnouncementType", "DialogAnnouncementId", "7");
        TestApp.startMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adShowsItsImageAndOpensTheStore() throws Exception {
        // The image URL names a drawable inside the app, so the image view is filled without any
        // network access.
        TestApp.remoteValues("DialogType", "AdType",
                "DialogImageUrl", "android.resource://com.velsavik.postearnmoney/drawable/ic_dialog_coin");
        MainActivity main = TestApp.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image_view_success).getVisibility());
        dialog.findViewById(R.id.button_right).performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void remindMeLaterSilencesUpdateAndAd() throws Exception {
        // The first start shows the update dialog; Remind me later closes it.
        TestApp.startMain();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.button_left).performClick();
        assertFalse(update.isShowing());

        TestApp.startMain();
        TestApp.remoteValues("DialogType", "AdType");
        // Neither the update on the second start nor the ad on the third is shown, so one answer
        // silences both types.
        TestApp.startMain();
        // Only the first update dialog counts, which means both later starts showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void announcementShowsOnlyOnce() throws Exception {
        // Announcement 7 is remembered once OK is tapped, so a later start with the same id shows
        // nothing.
        TestApp.remoteValues("DialogType", "AnnouncementType", "DialogAnnouncementId", "7");
        TestApp.startMain();
        Dialog announcement = ShadowDialog.getLatestDialog();
        announcement.findViewById(R.id.button_dialog_ok).performClick();
        assertFalse(announcement.isShowing());

        TestApp.startMain();
        // The count stays at 1 because the second start did not show the announcement again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
