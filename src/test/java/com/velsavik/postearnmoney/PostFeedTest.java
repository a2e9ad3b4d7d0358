/*
 * Tests a category tab's post feed: newest-first paging, voting and its guards, reporting, sharing
 * and the add button. setUp signs in an owner with 100 points and then a reader with 150. The
 * reader, signed in last, does the voting, and the owner's balance shows each credit. The static
 * helpers post, read, shows, dragToEnd and text are also used by MyPostTest and NewPostTest.
 * openQuotes starts the main activity, stores it in the activity field and returns the "Quotes"
 * page. openRow taps a row on that page to open its vote, share and report bar.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.velsavik.postearnmoney.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post feed of a category tab: PostFragment and PostAdapter. */
@RunWith(RobolectricTestRunner.class)
public class PostFeedTest {

    private String ownerUid, uid;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.writeCategories();
        // The owner is signed in first and the reader last, so posts written for ownerUid belong
        // to someone other than the current user.
        ownerUid = TestApp.signIn("owner@mail.example", "100");
        uid = TestApp.signIn("reader@mail.example", "150");
    }

    /** Writes a post under Post/Quotes, hours old. */
    static void post(String owner, String text, int hoursOld, String likes) {
        // Post time is in whole seconds since the epoch, kept as a string. For example, a post 18
        // hours old is now minus 64800 seconds.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - hoursOld * 3600L;
        // push creates an unknown key, so tests with a single post recover it by taking the only
        // key under Post/Quotes.
        FirebaseDatabase.getInstance().getReference("Post/Quotes").push()
                .setValue(new Post("Owner", text, 2, owner, "Quotes", String.valueOf(time), likes));
    }

    static JsonElement read(String path) {
        // Reading as a JsonElement makes toString give JSON text, with strings in quotes such as
        // "\"145\"". Tests expect a null result for a path with nothing written.
        return TestApp.read(path).getValue(JsonElement.class);
    }

    /**
     * Depth-first search for any TextView whose text equals the given string. Tests use it to find
     * snackbar text anywhere on the page.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // The instanceof test sits in the loop condition, so a leaf view simply skips the loop and
        // returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Starts the main screen and swipes to the "Quotes" tab; gives its page. */
    private View openQuotes() throws Exception {
        activity = TestApp.startMain();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        TestApp.idle();
        // The pager's page 1 is the Quotes tab, and its fragment's view is what the tests search.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    /** Taps the row at the position to open its vote, share and report bar; gives the row. */
    private View openRow(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_post);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle();
        // The holder is looked up again after idling, so the returned view is whatever is bound at
        // that position after the tap.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the list up with a finger until its end has come into view. */
    static void dragToEnd(RecyclerView list) {
        // Four drags, each pressing at y 700 and moving up to 0 in 50-pixel steps, with an idle
        // after each drag so that any page load it triggers finishes before the next one.
        for (int drag = 0; drag < 4; drag++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
            for (int y = 650; y >= 0; y -= 50) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
            TestApp.idle();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsNewestPostsAndLoadsTheNextPageAtTheEnd() throws Exception {
        // Post i is 30 - i hours old, so post 12 is newest at 18 hours and post 1 is oldest at 29
        // hours. Twelve posts against a page size of ten leave two posts for the second page.
        for (int i = 1; i <= 12; i++) {
            post(ownerUid, "post " + i, 30 - i, "7");
        }
        RecyclerView list = openQuotes().findViewById(R.id.recycler_post);
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("post 12", text(first, R.id.text_post));
        assertEquals("18 Hours ago", text(first, R.id.text_view_post_time));
        assertEquals("7 Votes", text(first, R.id.textview_likes_counts));

        dragToEnd(list);
        // The drag loads the last two posts, and the oldest, post 1, ends at position 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("post 1", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.text_post));
    }

    @Test
    public void voteCreditsOwnerAndShowsOneMoreVote() throws Exception {
        // One vote from the reader on this 12-vote post should give 13 votes, raise the owner from
        // 100 to 101, and record the reader's like and a notification.
        post(ownerUid, "a quote", 1, "12");
        String key = read("Post/Quotes").getAsJsonObject().keySet().iterator().next();
        View row = openRow(openQuotes(), 0);
        row.findViewById(R.id.linear_layout_likes).performClick();
        TestApp.idle();

        assertEquals("13 Votes", text(row, R.id.textview_likes_counts));
        assertEquals("\"101\"", read("Users/" + ownerUid + "/totalPoints").toString());
        assertEquals("\"true\"", read("PostLikes/" + uid + "/" + key).toString());
        assertEquals("\"13\"", read("Post/Quotes/" + key + "/totalLikes").toString());
        // The only notification entry written by the vote carries the userTokenId "token".
        assertEquals("token", read("Notifications").getAsJsonObject().entrySet().iterator().next()
                .getValue().getAsJsonObject().get("userTokenId").getAsString());
    }

    @Test
    public void rowsScrolledToOtherPostsCanVoteOnThem() throws Exception {
        for (int i = 1; i <= 12; i++) post(ownerUid, "post " + i, 30 - i, "0");
        View page = openQuotes();
        RecyclerView list = page.findViewById(R.id.recycler_post);
        int votes = 0;
        // The update clause runs dragToEnd after every round, so the second round clicks rows
        // bound after scrolling. votes counts every click, and the expected balance of 100 plus
        // votes assumes each click credits one point.
        for (int drag = 0; drag < 2; drag++, dragToEnd(list)) {
            for (int i = 0; i < list.getChildCount(); i++, votes++) {
                list.getChildAt(i).findViewById(R.id.linear_layout_likes).performClick();
                TestApp.idle();
            }
        }
        String points = "\"" + (100 + votes) + "\"";
        assertEquals(points, read("Users/" + ownerUid + "/totalPoints").toString());
        // Opening a voted row binds it again; its post stays voted.
        openRow(page, list.getChildAdapterPosition(list.getChildAt(0))).findViewById(R.id.linear_layout_likes).performClick();
        TestApp.idle();
        // The balance is unchanged, so the voted post gives no second credit.
        assertEquals(points, read("Users/" + ownerUid + "/totalPoints").toString());
    }

    @Test
    public void voteOnOwnPostShowsSnackbarAndCountsNothing() throws Exception {
        // The post belongs to the signed-in reader, so voting hits the own-post guard. No like is
        // recorded and the balance stays 150.
        post(uid, "my quote", 1, "0");
        View page = openQuotes();
        openRow(page, 0).findViewById(R.id.linear_layout_likes).performClick();
        TestApp.idle();

        assertTrue(shows(page, activity.getString(R.string.cannot_like_own_post)));
        assertNull(read("PostLikes"));
        assertEquals("\"150\"", read("Users/" + uid + "/totalPoints").toString());
    }

    @Test
    public void voteOnAlreadyLikedPostShowsSnackbarAndCountsNothing() throws Exception {
        post(ownerUid, "a quote", 1, "1");
        String key = read("Post/Quotes").getAsJsonObject().keySet().iterator().next();
        // The like is written before the feed opens, so the row starts as already voted.
        FirebaseDatabase.getInstance().getReference("PostLikes/" + uid + "/" + key).setValue("true");
        View page = openQuotes();
        View row = openRow(page, 0);
        row.findViewById(R.id.linear_layout_likes).performClick();
        TestApp.idle();

        assertTrue(shows(page, activity.getString(R.string.already_liked_post)));
        // The count, the owner's 100 points and totalLikes all stay where they were.
        assertEquals("1 Votes", text(row, R.id.textview_likes_counts));
        assertEquals("\"100\"", read("Users/" + ownerUid + "/totalPoints").toString());
        assertEquals("\"1\"", read("Post/Quotes/" + key + "/totalLikes").toString());
    }

    @Test
    public void reportWritesTheChosenReason() throws Exception {
        post(ownerUid, "a quote", 1, "0");
        openRow(openQuotes(), 0).findViewById(R.id.linear_layout_report_post).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // List item 1 is the reason stored as "Offensive or abusive content", together with a copy
        // of the reported post.
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        JsonElement report = read("Report").getAsJsonObject().entrySet().iterator().next().getValue();
        assertEquals("Offensive or abusive content", report.getAsJsonObject().get("reason").getAsString());
        assertEquals("a quote", report.getAsJsonObject().getAsJsonObject("post").get("post").getAsString());
    }

    @Test
    public void shareOpensChooserWithThePostText() throws Exception {
        post(ownerUid, "a quote", 1, "0");
        openRow(openQuotes(), 0).findViewById(R.id.linear_layout_share_post).performClick();

        // Sharing starts a chooser whose wrapped intent carries the post text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("a quote", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addButtonOpensNewPostInThisCategory() throws Exception {
        // The add button on the Quotes page opens New Post with the tab's category already
        // selected in the spinner.
        openQuotes().findViewById(R.id.floating_action_button_add_post).performClick();
        TestApp.idle();

        Spinner spinner = activity.findViewById(R.id.spinner_post_category);
        assertEquals("Quotes", spinner.getSelectedItem().toString());
    }
}
