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
    public void a() {
        //get firebaseUser Token Id
        String firebaseUserToken= FirebaseInstanceId.a().d();

        //get current logged in user
        FirebaseUser user= FirebaseAuth.getInstance().a();

        //check if the user is not null
        if(user!=null){
            DatabaseReference databaseReference= FirebaseDatabase.a().a("Users");

            databaseReference.a(user.getUid()).a("userTokenId").a((Object) firebaseUserToken);
        }
    }
}
