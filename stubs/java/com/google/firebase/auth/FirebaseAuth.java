// Stand-in for Firebase Auth: signs in the Google account behind an id token that the Google Sign-In
// stand-in handed out; the user is kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.accountFor(credential.idToken);
        if (account == null) return new Task<>(null, new IllegalArgumentException("unknown id token"));
        currentUser = new FirebaseUser(account.getEmail(), account.getDisplayName(), account.getPhotoUrl());
        return new Task<>(new AuthResult() {
        }, null);
    }
}
