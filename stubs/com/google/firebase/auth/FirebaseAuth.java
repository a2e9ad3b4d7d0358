// Stand-in for Firebase Authentication (not served here): in-memory accounts, e-mail/password and Google id-token sign-in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> accountsByGoogleIdToken = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes an unverified account and signs it in; fails when the e-mail already has one. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accountsByEmail.containsKey(email)) {
            // Firebase fails here with FirebaseAuthUserCollisionException, a subclass, but this
            // gives the base FirebaseAuthException.
            return signIn(null, new FirebaseAuthException("The email address is already in use by another account."));
        }
        // Firebase also refuses a malformed e-mail and a password under six characters, but no
        // such checks are made here.
        FirebaseUser user = new FirebaseUser(password, false);
        accountsByEmail.put(email, user);
        return signIn(user, null);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accountsByEmail.get(email);
        if (user == null) {
            return signIn(null, new FirebaseAuthInvalidUserException("There is no account for this email address."));
        }
        if (!user.password.equals(password)) {
            return signIn(null, new FirebaseAuthInvalidCredentialsException("The password is wrong."));
        }
        return signIn(user, null);
    }

    /** Signs in the account of the credential's Google id token, making it on the token's first use. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Firebase checks the id token with Google and fails on an invalid or expired one, but any
        // string is accepted here.
        FirebaseUser user = accountsByGoogleIdToken.get(credential.idToken);
        if (user == null) {
            // Google has already verified a Google account's address.
            user = new FirebaseUser(null, true);
            accountsByGoogleIdToken.put(credential.idToken, user);
        }
        return signIn(user, null);
    }

    /** No mail is sent here; it fails for an e-mail without an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accountsByEmail.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account for this email address."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }

    /** The listener is told once this call has returned, and on every sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * For tests and tries only (the real SDK has no such member): confirms the e-mail address as
     * following the link in the verification mail would. False when no account has that address.
     */
    public boolean confirmEmail(String email) {
        FirebaseUser user = accountsByEmail.get(email);
        if (user != null) {
            user.emailVerified = true;
        }
        return user != null;
    }

    /** Completes later on the main thread. */
    private Task<AuthResult> signIn(final FirebaseUser user, final Exception failure) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    source.setException(failure);
                    return;
                }
                currentUser = user;
                notifyListeners();
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
            }
        });
        return source.getTask();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
