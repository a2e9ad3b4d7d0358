/*
 * Shows the signed-in user's profile: the account photo, loaded with Picasso using a round
 * placeholder and a circular transform, plus the fields read once from Users/<uid>. The points
 * balance is also shown as money at 100 points per unit with an "rs" suffix. When no user is
 * signed in, the views keep their layout defaults.
 */
package com.velsavik.postearnmoney.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.User;
import com.velsavik.postearnmoney.util.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class ProfileFragment extends BaseFragment {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    ImageView profileImage;
    TextView pointsView, nameView, emailView, amountView, mobileView;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profileImage = view.findViewById(R.id.image_view_profile);
        nameView = view.findViewById(R.id.text_view_profile_name);
        pointsView = view.findViewById(R.id.text_view_profile_points);
        amountView = view.findViewById(R.id.text_view_profile_amount);
        emailView = view.findViewById(R.id.text_view_profile_email);
        mobileView = view.findViewById(R.id.text_view_profile_mobile_number);
        setActionBarHidden(false);
        setTitle(getString(R.string.profile));
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            Uri photoUri = firebaseUser.getPhotoUrl();
            Picasso.get().load(photoUri).placeholder(R.drawable.round_profile).transform(new CircleTransform()).into(profileImage);

            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
            // A single read, so the screen does not refresh if the record changes while it is
            // open.
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    // A missing Users/<uid> node yields null and leaves every text view unchanged.
                    if (user != null) {
                        emailView.setText(user.getUserEmail());
                        // A null or empty mobile number shows the placeholder string resource
                        // instead.
                        if (TextUtils.isEmpty(user.getMobileNumber())) {
                            mobileView.setText(R.string.xxxxxxxxxxx);
                        } else {
                            mobileView.setText(user.getMobileNumber());
                        }
                        nameView.setText(user.getName());
                        int pointsValue;
                        // A null or non-numeric totalPoints counts as 0 for the amount only; the
                        // points view still shows the raw string.
                        try {
                            pointsValue = Integer.parseInt(user.getTotalPoints());
                        } catch (NumberFormatException ex) {
                            pointsValue = 0;
                        }

                        // Dividing by a double keeps the fraction, so 250 points give 2.5 and the
                        // view reads "2.5rs".
                        double totalAmount = pointsValue / 100.00;
                        amountView.setText(String.valueOf(totalAmount).concat("rs"));
                        pointsView.setText(user.getTotalPoints());

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        return view;
    }

}
