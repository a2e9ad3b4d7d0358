package com.velsavik.postearnmoney;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavik.postearnmoney.firebaseUtils.FirebaseInstanceIdServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIdServicesTest {

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
    }

    @Test
    public void refreshedTokenIsStoredUnderTheUser() {
        String uid = TestApp.signIn("ann@example.com", "300");
        Robolectric.setupService(FirebaseInstanceIdServices.class).onTokenRefresh();
        TestApp.idle();
        final String[] stored = new String[1];
        FirebaseDatabase.getInstance().getReference("Users").child(uid).child("userTokenId")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestApp.idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored[0]);
    }
}
