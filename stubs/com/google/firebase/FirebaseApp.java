// Stand-in for FirebaseApp (not served here): holds the app Context that FirebaseInitProvider hands over.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** FirebaseInitProvider calls it at start; a later call (a new test app) replaces the Context. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Firebase returns the existing default app on later calls, but each call here makes a new
        // one.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: FirebaseInitProvider has not run");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
