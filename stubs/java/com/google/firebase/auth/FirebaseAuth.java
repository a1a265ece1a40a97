// Plain stand-in for a sign-in service (Firebase Auth is served by no registry): a non-empty custom token signs in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.CompletedTask;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Ends (listeners on the main thread) with the signed-in user, or fails for an empty token. */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return new CompletedTask<>(null, new IllegalArgumentException("Given String is empty or null"));
        }
        currentUser = new FirebaseUser();
        return new CompletedTask<>(new AuthResult(), null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
