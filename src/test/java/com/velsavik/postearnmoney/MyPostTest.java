/*
 * Tests the drawer's My Posts list, which is fed from Firestore documents under
 * User-Specific-Post/<uid>/Post. setUp starts fresh and signs in one writer whose uid the posts
 * are filed under. Each test writes its data before openMyPosts starts the main screen and opens
 * the drawer item. The list pages by ten, newest first, and loads the rest when dragged to its end
 * with the helpers PostFeedTest shares.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.velsavik.postearnmoney.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** My posts (MyPostFragment), opened from the drawer's "My Posts". */
@RunWith(RobolectricTestRunner.class)
public class MyPostTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        uid = TestApp.signIn("writer@mail.example", "150");
    }

    private Activity openMyPosts() throws Exception {
        Activity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "My Posts");
        return activity;
    }

    @Test
    public void myPostsShowNewestFirstAndPageAtTheEnd() throws Exception {
        // Eleven posts against a page size of ten force a second page holding exactly one post.
        for (int i = 1; i <= 11; i++) {
            Post post = new Post("Writer", "post " + i, 1, uid, "Jokes", "1500000000", "0");
            // Each post is created i minutes after a fixed base, so newest-first order runs from
            // post 11 down to post 1, and post 1 is the one left for the second page.
            post.setCreatedDate(new Date(1500000000000L + i * 60000L));
            FirebaseFirestore.getInstance().collection("User-Specific-Post").document(uid).collection("Post")
                    .document().set(post);
        }
        RecyclerView list = openMyPosts().findViewById(R.id.recycler_post);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("post 11", PostFeedTest.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text_post));

        PostFeedTest.dragToEnd(list);
        assertEquals(11, list.getAdapter().getItemCount());
        // After the drag, the eleventh row at position 10 is the oldest post.
        assertEquals("post 1", PostFeedTest.text(list.findViewHolderForAdapterPosition(10).itemView, R.id.text_post));
    }

    @Test
    public void noPostsShowsNoResultMessage() throws Exception {
        Activity activity = openMyPosts();
        // With nothing under the user's Firestore path, the no-result message is shown instead of
        // rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_no_result_message).getVisibility());
    }
}
