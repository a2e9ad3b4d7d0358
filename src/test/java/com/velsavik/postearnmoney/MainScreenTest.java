package com.velsavik.postearnmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.appmediation.sdk.AMInterstitial;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.fragment.PostFragment;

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
import static org.junit.Assert.assertTrue;

/** The main screen's tabs (MainFragment) and the invitation link it reads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.writeCategories();
    }

    /** Opens the main screen from an invitation link of the given user, as a tap on a shared link does. */
    private static void openInvitation(String inviterUid) throws Exception {
        Uri deepLink = Uri.parse("https://play.google.com/store/apps/details?id=com.velsavik.postearnmoney")
                .buildUpon().appendQueryParameter("invitedby", inviterUid).build();
        Uri link = new Uri.Builder().scheme("https").authority("invite.example").path("/")
                .appendQueryParameter("link", deepLink.toString()).build();
        AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(link));
    }

    @Test
    public void oneTabPerCategoryEachAPostFeed() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        TabLayout tabs = TestApp.startMain().findViewById(R.id.tab_layout);
        ViewPager pager = tabs.getRootView().findViewById(R.id.view_pager);

        assertEquals(2, tabs.getTabCount());
        assertEquals("Jokes", tabs.getTabAt(0).getText());
        assertEquals("Quotes", tabs.getTabAt(1).getText());
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof PostFragment);
    }

    @Test
    public void ratingDialogOnceEnoughPosts() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putInt("POST_COUNT", 5).commit();
        TestApp.startMain();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Rate Us", ((TextView) dialog.findViewById(R.id.text_view_dialog_title)).getText().toString());
    }

    @Test
    public void interstitialAfterFivePageChanges() throws Exception {
        TestApp.signIn("reader@mail.example", "150");
        ViewPager pager = TestApp.startMain().findViewById(R.id.view_pager);
        for (int change = 1; change <= 5; change++) {
            assertTrue(AMInterstitial.isReady());
            pager.setCurrentItem(change % 2);
        }
        assertFalse("shown", AMInterstitial.isReady());
    }

    @Test
    public void invitationLinkCreditsTheInviter50Points() throws Exception {
        String inviter = TestApp.signIn("inviter@mail.example", "100");
        String uid = TestApp.signIn("friend@mail.example", "150");
        openInvitation(inviter);

        assertEquals("\"150\"", PostFeedTest.read("Users/" + inviter + "/totalPoints").toString());
        assertEquals("\"150\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
    }

    @Test
    public void ownInvitationLinkCreditsNothing() throws Exception {
        String uid = TestApp.signIn("me@mail.example", "150");
        openInvitation(uid);

        assertEquals("\"150\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
    }
}
