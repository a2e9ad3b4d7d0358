/*
 * Lets the signed-in user turn points into a payment request sent to a stored mobile number.
 * onCreateView attaches two Realtime Database listeners, one for the user's mobileNumber and one
 * for totalPoints; their values land in fields that the text watcher and the submit button read.
 * Each edit in the points box recomputes pointsToRedeem and amountToReceive (points divided by
 * 100) and shows a preview. Submit checks those values and asks for confirmation, then re-reads
 * the balance once before pushing a PaymentRequest and writing the reduced balance.
 * showMobileNumberDialog collects the number, and onDestroyView removes both listeners.
 */
package com.velsavik.postearnmoney.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.util.CustomDialog;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.velsavik.postearnmoney.model.PaymentRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class PaymentFragment extends BaseFragment {

    @BindView(R.id.edit_text_points)
    EditText editTextPoints;
    @BindView(R.id.text_view_mobile_number)
    TextView textViewMobileNumber;
    @BindView(R.id.button_change_mobile_number)
    Button buttonChangeMobileNumber;
    @BindView(R.id.button_submit_payment_request)
    Button buttonSubmitPaymentRequest;
    FirebaseDatabase database;
    /**
     * Stored in onAttach because the dialogs are built inside callbacks that need a Context.
     */
    Context context;
    /**
     * These are kept together with their references so onDestroyView can detach the same listener
     * objects.
     */
    ValueEventListener pointsListener, mobileListener;
    DatabaseReference pointsRef, mobileRef;
    /**
     * Mirrors the stored number, and is also set straight from the dialog so a submit needs no
     * listener round trip.
     */
    private String mobileNumber;
    /**
     * Parsed from the points box on every edit; it is 0 when the text is empty or not a number.
     */
    private long pointsToRedeem = 0;
    private long totalPoints = 0;
    /**
     * The preview amount that submit validates and sends. It is set to 0 only when the redeem
     * count exceeds the balance.
     */
    private double amountToReceive;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        ButterKnife.bind(this, view);

        database = FirebaseDatabase.getInstance();

        setActionBarHidden(false);
        setTitle(getString(R.string.payment));

        buttonChangeMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMobileNumberDialog();
            }
        });

        // This view is looked up directly and kept final so the text watcher can update it.
        final TextView showAmountView = view.findViewById(R.id.text_view_show_amount);


        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no user no listener is attached, so totalPoints stays 0 and mobileNumber stays
        // null.
        if (user != null) {
            String userId = user.getUid();

            mobileRef = database.getReference().child("Users").child(userId).child("mobileNumber");
            // The listener fires with the current value and again on every change. A dialog submit
            // writes this same node, so the new number then appears in textViewMobileNumber.
            mobileListener = mobileRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mobileNumber = dataSnapshot.getValue(String.class);

                    // TextUtils.isEmpty is also true for null, so a missing node opens the number
                    // dialog too.
                    if (TextUtils.isEmpty(mobileNumber))
                        showMobileNumberDialog();
                    else
                        textViewMobileNumber.setText(mobileNumber);


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Points are stored as a string, which is why both reads here parse them.
            pointsRef = database.getReference().child("Users").child(userId).child("totalPoints");
            pointsListener = pointsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Integer.parseInt throws NumberFormatException for null as well, so a
                        // missing node also leaves a balance of 0.
                        totalPoints = Integer.parseInt(dataSnapshot.getValue(String.class));
                    } catch (NumberFormatException e) {
                        totalPoints = 0;
                    }

                    // Setting the text runs the watcher below with the full balance as the redeem
                    // amount. For example, a balance of 300 gives 300 − 300 = 0 < 50, which shows
                    // the red minimum-balance warning.
                    editTextPoints.setText(String.valueOf(totalPoints));

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        editTextPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    pointsToRedeem = Integer.parseInt(String.valueOf(charSequence));
                } catch (NumberFormatException e) {
                    pointsToRedeem = 0;

                }

                // At least 50 points must remain. With a balance of 300, entering 260 leaves 40
                // and shows the warning, while entering 200 leaves 100 and falls through to the
                // amount branch.
                if ((totalPoints - pointsToRedeem) < 50) {
                    showAmountView.setTextColor(Color.RED);
                    showAmountView.setText(getString(R.string.you_should_have_atleast_50_points));
                } else if (pointsToRedeem > totalPoints) {
                    showAmountView.setTextColor(Color.RED);
                    showAmountView.setText(getString(R.string.you_do_not_have) +
                            charSequence.toString() + getString(R.string.points));

                    amountToReceive = 0;
                } else {
                    // The amount is a double to keep fractions; 150 points gives 1.5 and 200 gives
                    // 2.0.
                    amountToReceive = pointsToRedeem / 100D;
                    showAmountView.setTextColor(Color.BLACK);
                    showAmountView.setText(getString(R.string.you_will_get) +
                            String.valueOf(amountToReceive) + getString(R.string.rs));

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buttonSubmitPaymentRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure shows its dialog. An amount under
                // 1 means fewer than 100 points, so 80 points gives 0.8 and is rejected here.
                if (amountToReceive < 1) {
                    CustomDialog
                            .Builder errorDialog = new CustomDialog.Builder(context)
                            .setTitle(getString(R.string.error))
                            .setImage(getResources().getDrawable(R.drawable.ic_dialog_error))
                            .setMessage("Minimum request amount should be 1rs.")
                            .setOkButton(getString(R.string.ok), null);
                    errorDialog.build().show();
                } else if ((totalPoints - pointsToRedeem) < 50) {
                    CustomDialog
                            .Builder errorDialog = new CustomDialog.Builder(context)
                            .setTitle(getString(R.string.error))
                            .setImage(getResources().getDrawable(R.drawable.ic_dialog_error))
                            .setMessage("You have to keep at least 50 points as balance.")
                            .setOkButton(getString(R.string.ok), null);
                    errorDialog.build().show();
                } else if (TextUtils.isEmpty(mobileNumber)) {
                    CustomDialog
                            .Builder errorDialog = new CustomDialog.Builder(context)
                            .setTitle(getString(R.string.error))
                            .setImage(getResources().getDrawable(R.drawable.ic_dialog_error))
                            .setMessage("Please provide your paytm registered mobile number before payment request")
                            .setOkButton(getString(R.string.ok), null);
                    errorDialog.build().show();
                } else if (amountToReceive == 0) {
                    CustomDialog
                            .Builder errorDialog = new CustomDialog.Builder(context)
                            .setTitle(getString(R.string.error))
                            .setImage(getResources().getDrawable(R.drawable.ic_dialog_error))
                            .setMessage(getString(R.string.enter_valid_points_you_do_not_have)
                                    + String.valueOf(pointsToRedeem) + getString(R.string.points))
                            .setOkButton(getString(R.string.ok), null);
                    errorDialog.build().show();
                } else {
                    // This is computed only for the confirmation text; the stored balance is
                    // recomputed after the fresh read.
                    final long remainingPoints = (totalPoints - pointsToRedeem);
                    final CustomDialog.Builder confirmDialog = new CustomDialog.Builder(context);
                    confirmDialog.setTitle(getString(R.string.confirm_payment_request));
                    confirmDialog.setMessage(getString(R.string.you_have_requested) +
                            String.valueOf(amountToReceive) + getString(R.string.rs_from) +
                            String.valueOf(pointsToRedeem) + getString(R.string.remaing_points_will) +
                            String.valueOf(remainingPoints));
                    confirmDialog.setLeftButton(getString(R.string.cancel), null);
                    confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every path of the read below closes this progress dialog, including
                            // failure.
                            showProgressDialog(getString(R.string.sending_payment_request));
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user != null) {
                                String userId = user.getUid();
                                // The name comes from the app's shared preferences and falls back
                                // to "Anonymous" when none is saved.
                                String profileName = Objects.requireNonNull(getContext()).getSharedPreferences("SHARED_PREFERENCE",
                                        Context.MODE_PRIVATE).getString("PROFILE_NAME", "Anonymous");

                                final DatabaseReference totalPointsRef =
                                        database.getReference().child("Users").child(userId).child("totalPoints");
                                // A single read of the stored balance, so the 50-point rule is
                                // applied to the current database value and not to the value shown
                                // on screen.
                                totalPointsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        long userCurrentPoints = 0;


                                        try {
                                            userCurrentPoints = Integer.parseInt(
                                                    dataSnapshot.getValue(String.class));
                                        } catch (NumberFormatException e) {
                                            // a missing or non-numeric value counts as 0 points
                                        }

                                        // The balance read now, not the one the screen showed, must keep 50 points
                                        if ((userCurrentPoints - pointsToRedeem) < 50) {
                                            hideProgressDialog();
                                            DialogHelper.showDialog(context, context.getString(R.string.error),
                                                    "You have to keep at least 50 points as balance.",
                                                    context.getResources().getDrawable(R.drawable.ic_dialog_error));
                                            return;
                                        }
                                        // push creates a new unique child under Payment, so each
                                        // confirmed request is its own record.
                                        DatabaseReference pushedNode = database.getReference().child("Payment").push();
                                        pushedNode.setValue(new PaymentRequest(userId, mobileNumber,
                                                profileName, String.valueOf(amountToReceive)));
                                        // The new balance is written back as a string to match the
                                        // format the listeners parse; this write also reaches
                                        // pointsListener above, which resets the points box.
                                        totalPointsRef.setValue(String.valueOf(userCurrentPoints - pointsToRedeem));
                                        // Clearing the box runs the watcher with empty text, which
                                        // sets pointsToRedeem to 0.
                                        editTextPoints.getText().clear();
                                        hideProgressDialog();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        hideProgressDialog();
                                        DialogHelper.showDialog(context, context.getString(R.string.error), databaseError.getMessage(),
                                                context.getResources().getDrawable(R.drawable.ic_dialog_error));
                                    }
                                });
                            }
                            // The confirm dialog closes right away while the read and writes
                            // continue in the background.
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.build();
                    confirmDialog.show();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // pointsRef and mobileRef are assigned together in the signed-in branch, so checking one
        // covers both; both are null when no user was present.
        if (pointsRef != null) {
            pointsRef.removeEventListener(pointsListener);
            mobileRef.removeEventListener(mobileListener);
        }
    }

    /**
     * Asks for a mobile number in a dialog and saves it under the user's mobileNumber node. It is
     * shown both when the stored number is empty and when the change button is tapped.
     */
    public void showMobileNumberDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_and_input_and_button);

        final TextView buttonCancel = dialog.findViewById(R.id.button_dialog_cancel);
        final TextView buttonSubmit = dialog.findViewById(R.id.button_dialog_submit);
        final TextView textViewHeader = dialog.findViewById(R.id.text_view_dialog_header);
        final TextView textViewMessage = dialog.findViewById(R.id.text_view_dialog_message);
        textViewHeader.setText(R.string.number_for_payment);
        final TextInputLayout textInputLayoutDialog = dialog.findViewById(R.id.text_input_layout_dialog);
        textViewMessage.setText(R.string.enter_paytm_register_number);

        final EditText text = dialog.findViewById(R.id.edit_text_input);
        text.setHint(R.string.paytm_number);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mobile_number, 0, 0, 0);

        // The dialog can't be closed by back or by an outside tap, only by cancel or by a
        // non-empty submit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows the error on the input layout.
                if (!TextUtils.isEmpty(text.getText().toString())) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        String userId = user.getUid();
                        // The local field is updated before the write, so the submit button's
                        // mobile check passes at once.
                        mobileNumber = text.getText().toString();
                        database.getReference().child("Users").child(userId).child("mobileNumber").setValue(text.getText().toString());

                        // The dialog is dismissed only when a user is signed in; otherwise it
                        // stays open.
                        dialog.dismiss();
                    }
                } else {
                    textInputLayoutDialog.setError(getString(R.string.number_can_not_empty));
                }

            }
        });
    }
}
