/*
 * Tests the New Post screen: spending points, writing the post, the user's Firestore copy, and the
 * error paths. open signs in a writer with the given balance, starts the main screen, opens the
 * drawer item and keeps the activity in a field. It must run before send, which types the text,
 * taps submit and idles, and before dialogMessage, which reads the latest dialog. Each post costs
 * five points and is written under Post/<category> in the Realtime Database and under
 * User-Specific-Post/<uid>/Post in Firestore. The deny calls make writes to one path fail, to
 * exercise the refund and error dialogs.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;
import com.velsavik.postearnmoney.model.Category;
import com.velsavik.postearnmoney.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New post (NewPostFragment), opened from the drawer's "New Post". */
@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.writeCategories();
    }

    /**
     * Returns the writer's uid so that tests can read their own totalPoints and Firestore path.
     */
    private String open(String points) throws Exception {
        String uid = TestApp.signIn("writer@mail.example", points);
        activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "New Post");
        return uid;
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.edit_text_post)).setText(text);
        activity.findViewById(R.id.button_post_submit).performClick();
        TestApp.idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_view_dialog_message)).getText().toString();
    }

    @Test
    public void postSpendsPointsAndIsWrittenForTheCategoryAndTheUser() throws Exception {
        String uid = open("150");
        send("a new joke");

        // 150 minus the five-point cost gives 145. The value is read as JSON, so the string keeps
        // its quotes.
        assertEquals("\"145\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
        // The push key is unknown, so the only child under Post/Jokes is taken. The test never
        // chooses a category, and the post still lands under Jokes.
        JsonObject post = PostFeedTest.read("Post/Jokes").getAsJsonObject().entrySet().iterator().next()
                .getValue().getAsJsonObject();
        assertEquals("a new joke", post.get("post").getAsString());
        assertEquals(uid, post.get("postOwnerUuid").getAsString());
        QuerySnapshot mine = FirebaseFirestore.getInstance().collection("User-Specific-Post").document(uid)
                .collection("Post").get().getResult();
        assertEquals(1, mine.size());
        for (DocumentSnapshot document : mine) {
            assertEquals("a new joke", document.toObject(Post.class).getPost());
        }
        assertTrue(dialogMessage().contains("145"));

        // Closing the success dialog with its left button raises POST_COUNT from 0 to 1. This is
        // the counter the main screen's rating dialog checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertEquals(1, activity.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE).getInt("POST_COUNT", 0));
    }

    @Test
    public void failedPostWriteGivesThePointsBack() throws Exception {
        String uid = open("150");
        // The category write fails here, so the five points already taken must be given back,
        // leaving 150.
        FirebaseDatabase.getInstance().deny("Post/Jokes");
        send("a new joke");

        assertEquals("something went wrong, please try again.", dialogMessage());
        assertEquals("\"150\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
    }

    @Test
    public void failedCopyForMyPostsShowsErrorNotPosted() throws Exception {
        String uid = open("150");
        // Only the Firestore copy fails, and the user still gets the generic error message.
        FirebaseFirestore.getInstance().deny("User-Specific-Post/" + uid + "/Post");
        send("a new joke");

        assertEquals(activity.getString(R.string.something_went_wrong), dialogMessage());
    }

    @Test
    public void categoriesChangedWhileOpenAreListedOnce() throws Exception {
        open("150");
        FirebaseDatabase.getInstance().getReference("Category/3").setValue(new Category(3, "Facts"));
        TestApp.idle();

        // Four entries are the two written categories plus "Facts", with a non-category entry at
        // position 0. Any duplicate left by the listener re-adding categories would raise the
        // count.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner_post_category)).getCount());
    }

    @Test
    public void tooFewPointsShowsErrorAndPostsNothing() throws Exception {
        // A balance of 4 is below the five-point cost, so the balance stays 4 and nothing is
        // written under Post.
        String uid = open("4");
        send("a new joke");

        assertEquals(activity.getString(R.string.you_do_not_have_points), dialogMessage());
        assertEquals("\"4\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
        assertNull(PostFeedTest.read("Post"));
    }

    @Test
    public void noCategoryChosenShowsErrorAndPostsNothing() throws Exception {
        String uid = open("150");
        ((Spinner) activity.findViewById(R.id.spinner_post_category)).setSelection(0);
        send("a new joke");

        assertEquals("Please select Category based on your post.", dialogMessage());
        assertEquals("\"150\"", PostFeedTest.read("Users/" + uid + "/totalPoints").toString());
        assertNull(PostFeedTest.read("Post"));
    }

    @Test
    public void emptyTextShowsErrorOnTheField() throws Exception {
        open("150");
        // Empty text is rejected on the field itself, with no dialog and no write.
        send("");

        assertEquals("Post can't be empty", ((EditText) activity.findViewById(R.id.edit_text_post)).getError().toString());
        assertNull(PostFeedTest.read("Post"));
    }

    @Test
    public void requestCategoryOpensEmail() throws Exception {
        open("150");
        activity.findViewById(R.id.text_view_request_category).performClick();

        // The started activity is a chooser whose wrapped intent is a SENDTO with a mailto
        // address.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }
}
