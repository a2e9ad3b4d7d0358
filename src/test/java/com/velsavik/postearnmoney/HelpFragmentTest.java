/*
 * Opens Help from the drawer and checks the expandable list that is filled from an asset: four
 * group headers, then a tap that expands one group in place. Row texts are read from bound view
 * holders after a forced layout.
 */
package com.velsavik.postearnmoney;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavik.postearnmoney.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        TestApp.signIn("ann@example.com", "300");
    }

    private static String text(RecyclerView list, int position, int id) {
        // A fixed 400x4000 layout makes the RecyclerView bind its rows.
        // findViewHolderForAdapterPosition returns null for any position not laid out, and 4000
        // pixels is tall enough for every row here.
        list.measure(0, 0);
        list.layout(0, 0, 400, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsFromAssetExpandToTheirQuestions() throws Exception {
        MainActivity activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Help");
        RecyclerView list = activity.findViewById(R.id.recycler_view_help);
        // Only the four group headers show while all groups are collapsed.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Points", text(list, 0, R.id.txtHeader));
        assertEquals("Invite and Earn More", text(list, 3, R.id.txtHeader));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.idle();
        // Expanding the group at position 1 adds its three questions: 4 + 3 = 7.
        assertEquals(7, list.getAdapter().getItemCount());
        // The questions take positions 2 to 4, so position 3 is the group's second question.
        assertEquals("Where are my posts?", text(list, 3, R.id.text_view_question));
        assertEquals("Open My Posts from the menu to see all your posts, newest first.", text(list, 3, R.id.text_view_answer));
        // Payment moves from position 2 to 5 because three rows were inserted above it.
        assertEquals("Payment", text(list, 5, R.id.txtHeader));
    }
}
