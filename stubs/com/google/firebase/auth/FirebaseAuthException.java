// Stand-in for Firebase Authentication's failure (not served here).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    /**
     * Firebase's constructor also takes an error code, read by getErrorCode, but none is kept
     * here.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
