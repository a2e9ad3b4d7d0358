// Stand-in for Firebase Realtime Database's error (not served here): the refusal of a path that the rules deny.
package com.google.firebase.database;

public class DatabaseError {

    public String getMessage() {
        // The message is always this one here, while Firebase's error gives a code and a message
        // for each cause.
        return "Permission denied";
    }

    public Exception toException() {
        return new Exception(getMessage());
    }
}
