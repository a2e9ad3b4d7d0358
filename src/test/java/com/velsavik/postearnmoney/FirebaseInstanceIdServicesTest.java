/*
 * Checks that a token-refresh event stores the current instance-id token on the signed-in user's
 * record. The service is built with the INSTANCE_ID_EVENT action and started once, as the system
 * would deliver it. Idling lets the database write finish before Users/<uid>/userTokenId is read.
 */
package com.velsavik.postearnmoney;

import android.content.Intent;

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
        Robolectric.buildService(FirebaseInstanceIdServices.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        TestApp.idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                TestApp.read("Users/" + uid + "/userTokenId").getValue(String.class));
    }
}
