// Stand-in for the Facebook SDK's LoginButton: a click opens the host's login screen (action
// "com.facebook.LOGIN") for a result from the activity it sits in; the screen answers RESULT_OK with
// the extras "token", "userId" and "name", which CallbackManager.onActivityResult reads.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public static final int REQUEST_CODE = 0xface;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            ((Activity) c).startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
