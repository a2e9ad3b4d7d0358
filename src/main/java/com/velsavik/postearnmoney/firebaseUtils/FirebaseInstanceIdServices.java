/*
 * Keeps the signed-in user's messaging token in the database. Whenever the instance token is
 * refreshed, the new token is written under that user's node, so the stored token matches this
 * device. When no user is signed in, nothing is written.
 */
package com.velsavik.postearnmoney.firebaseUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIdServices  extends FirebaseInstanceIdService{

    //handle Token Refresh from firebase
    @Override
    public void onTokenRefresh() {
        //get firebaseUser Token Id
        String firebaseUserToken= FirebaseInstanceId.getInstance().getToken();

        //get current logged in user
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();

        //check if the user is not null
        if(user!=null){
            DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("Users");

            // Overwrites any earlier value at Users/<uid>/userTokenId.
            databaseReference.child(user.getUid()).child("userTokenId").setValue(firebaseUserToken);
        }
    }
}
