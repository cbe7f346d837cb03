// Stand-in for Google Sign-In. The host's sign-in screen (see GoogleSignInClient) answers with the
// result extras "email", "displayName", "photoUrl" and "idToken"; an account is kept in memory by its id token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    private static final Map<String, GoogleSignInAccount> ACCOUNTS = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("photoUrl"));
        ACCOUNTS.put(idToken, account);
        return new Task<>(account, null);
    }

    /** The account that was handed the given id token, or null. */
    public static GoogleSignInAccount accountFor(String idToken) {
        return ACCOUNTS.get(idToken);
    }
}
