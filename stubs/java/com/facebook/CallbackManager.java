// Stand-in for the Facebook SDK's CallbackManager: takes the answer of the host's login screen
// (see LoginButton) and calls the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || callback == null) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("token") != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("userId"), data.getStringExtra("name")));
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else {
            // Any other answer gives onCancel here; the Facebook SDK reports failed logins through
            // onError.
            callback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
