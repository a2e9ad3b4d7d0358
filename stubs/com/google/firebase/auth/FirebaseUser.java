// Stand-in for Firebase Authentication's user (not served here): one in-memory account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "");
    final String password;
    boolean emailVerified;

    FirebaseUser(String password, boolean emailVerified) {
        this.password = password;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    // No profile is ever set here: no display name, no photo.
    public String getDisplayName() {
        // Firebase takes a Google sign-in's name from the Google account, but here it is always
        // null.
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail is sent here; FirebaseAuth.confirmEmail stands for following its link. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
