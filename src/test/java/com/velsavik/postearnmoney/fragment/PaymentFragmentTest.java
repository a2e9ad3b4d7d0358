/*
 * Tests the payment screen for a user holding 1250 points. The screen opens with the mobile-number
 * dialog, shows the rupee amount for the typed points, and on confirm stores a request under
 * Payment and deducts the points. 1000 points give 10.0 rs, so 100 points make a rupee. Each
 * refusal goes through assertRefused, which submits and expects an error dialog with Payment and
 * the balance left untouched. type enters one character at a time so the field's watcher runs as
 * it would for real typing.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.TestApp;
import com.velsavik.postearnmoney.model.PaymentRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Payment: the mobile-number dialog, the request with its deduction, and the four refusals. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    Activity activity;
    String uid;
    EditText points;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        uid = TestApp.signIn("ann@mail.example", "1250");
        activity = TestApp.startMain();
        TestApp.openDrawerItem(activity, "Payment");
        points = activity.findViewById(R.id.edit_text_points);
    }

    @Test
    public void requestIsStoredAndItsPointsDeducted() {
        // The points field starts filled with the whole balance.
        assertEquals("1250", points.getText().toString());
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        // Submitting an empty number sets the input layout's error and keeps the dialog open.
        numberDialog.findViewById(R.id.button_dialog_submit).performClick();
        assertEquals("Mobile number cannot be empty",
                ((TextInputLayout) numberDialog.findViewById(R.id.text_input_layout_dialog)).getError().toString());
        ((EditText) numberDialog.findViewById(R.id.edit_text_input)).setText("9876543210");
        numberDialog.findViewById(R.id.button_dialog_submit).performClick();
        TestApp.idle();
        assertEquals("9876543210", TestApp.read("Users/" + uid + "/mobileNumber").getValue(String.class));
        // The number is both stored on the user's record and shown on the screen.
        assertEquals("9876543210", ((TextView) activity.findViewById(R.id.text_view_mobile_number)).getText().toString());

        type("1000");
        // 1000 points at 100 points a rupee give 10.0 rs.
        assertEquals("You will get 10.0 rs", ((TextView) activity.findViewById(R.id.text_view_show_amount)).getText().toString());
        activity.findViewById(R.id.button_submit_payment_request).performClick();
        // The confirm dialog's right button places the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        TestApp.idle();

        PaymentRequest request = TestApp.read("Payment").getChildren().iterator().next().getValue(PaymentRequest.class);
        assertEquals(uid + " 9876543210 10.0", request.getSenderUid() + " " + request.getSenderMobileNumber()
                + " " + request.getRequestedAmount());
        // 1250 minus 1000 leaves 250.
        assertEquals("250", TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }

    @Test
    public void refusesUnderOneRupee() {
        giveMobileNumber();
        // 50 points come to 0.5 rs, under the 1 rs minimum.
        type("50");
        assertRefused("Minimum request amount should be 1rs.");
    }

    @Test
    public void refusesToLeaveUnderFiftyPointsOrToTakeMoreThanTheBalance() {
        giveMobileNumber();
        // 1210 would leave 40, under the 50-point floor; 2000 is more than the balance of 1250 and
        // is refused with an error whose message is not checked.
        type("1210");
        assertRefused("You have to keep at least 50 points as balance.");
        type("2000");
        assertRefused(null);
    }

    @Test
    public void refusesWithoutMobileNumber() {
        // Cancelling the number dialog leaves the user without a mobile number.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_cancel).performClick();
        type("1000");
        assertRefused("Please provide your paytm registered mobile number before payment request");
    }

    @Test
    public void confirmRefusedWhenTheBalanceDroppedMeanwhile() {
        giveMobileNumber();
        type("1000");
        activity.findViewById(R.id.button_submit_payment_request).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // points spent on another device meanwhile
        FirebaseDatabase.getInstance().getReference("Users/" + uid + "/totalPoints").setValue("300");
        // The idle lets the new balance of 300 arrive before confirming, so the confirm is checked
        // against it and the 1000 requested is refused.
        TestApp.idle();
        confirm.findViewById(R.id.button_right).performClick();
        TestApp.idle();
        assertEquals("You have to keep at least 50 points as balance.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_message)).getText().toString());
        assertEquals(0, TestApp.read("Payment").getChildrenCount());
        assertEquals("300", TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }

    @Test
    public void deniedBalanceReadHidesTheWaitAndSaysWhy() {
        giveMobileNumber();
        type("1000");
        activity.findViewById(R.id.button_submit_payment_request).performClick();
        // The denial is set after the confirm dialog is shown, so the balance read made on confirm
        // fails with permission denied.
        FirebaseDatabase.getInstance().deny("Users/" + uid + "/totalPoints");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        TestApp.idle();
        // The wait dialog must be gone after the denied read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("Permission denied", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_dialog_message)).getText().toString());
        assertEquals(0, TestApp.read("Payment").getChildrenCount());
    }

    private void giveMobileNumber() {
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.edit_text_input)).setText("9876543210");
        numberDialog.findViewById(R.id.button_dialog_submit).performClick();
        TestApp.idle();
    }

    /** Types key by key, as the keyboard does, each key telling the field's watcher. */
    private void type(String text) {
        // Clearing first gives the watcher an empty field, and each append fires it again; "1000"
        // passes through "1", "10", "100" and "1000".
        points.getText().clear();
        for (char key : text.toCharArray()) {
            points.append(String.valueOf(key));
        }
    }

    /** An error dialog (with the message, where given), and neither a request nor a deduction. */
    private void assertRefused(String message) {
        // Submits whatever is typed at the moment.
        activity.findViewById(R.id.button_submit_payment_request).performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.text_view_dialog_title)).getText().toString());
        if (message != null) assertEquals(message, ((TextView) dialog.findViewById(R.id.text_view_dialog_message)).getText().toString());
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        assertEquals(0, TestApp.read("Payment").getChildrenCount());
        // A balance still at 1250 shows that no points were deducted.
        assertEquals("1250", TestApp.read("Users/" + uid + "/totalPoints").getValue(String.class));
    }

}
