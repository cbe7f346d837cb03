/*
 * Shows the launch screen: two alpha animation sequences fade in developer and app branding while
 * ApiCall checks the login. On success it waits 2.5 seconds, opens MainActivity with no transition
 * and finishes itself. On error it shows the message as a toast and lets the back button work
 * again. Nothing here retries the check.
 */
package com.obretor.bigwheelcasino;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class SplashActivity extends Activity {

    /**
     * Set in init and cleared only on login error; on success it stays true until the activity
     * finishes.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        init();
    }

    @Override
    public void onBackPressed() {
        // While the login check is pending, back is swallowed.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    private void init() {
        isLoading = true;
        View logo_dev = findViewById(R.id.logo_dev);
        View logo_app = findViewById(R.id.logo_app);
        AnimatorSet logoAnims = new AnimatorSet();
        // The logo sequence lasts 500 + 1000 + 1000 = 2500 ms: the developer logo brightens from
        // half to full, fades out, then the app logo fades in.
        ObjectAnimator logo_dev_alpha_start = ObjectAnimator.ofFloat(logo_dev, View.ALPHA, .5f, 1);
        logo_dev_alpha_start.setDuration(500);
        ObjectAnimator logo_dev_alpha_end = ObjectAnimator.ofFloat(logo_dev, View.ALPHA, 1, 0);
        logo_dev_alpha_end.setDuration(1000);
        ObjectAnimator logo_app_alpha_start = ObjectAnimator.ofFloat(logo_app, View.ALPHA, 0, 1);
        logo_app_alpha_start.setDuration(1000);
        logoAnims.playSequentially(logo_dev_alpha_start, logo_dev_alpha_end, logo_app_alpha_start);
        logoAnims.start();

        View text_dev = findViewById(R.id.text_dev);
        View text_app = findViewById(R.id.text_app);
        AnimatorSet textAnims = new AnimatorSet();
        ObjectAnimator text_dev_alpha_start = ObjectAnimator.ofFloat(text_dev, View.ALPHA, .5f, 1);
        text_dev_alpha_start.setDuration(500);
        ObjectAnimator text_app_alpha_start = ObjectAnimator.ofFloat(text_app, View.ALPHA, 0, 1);
        text_app_alpha_start.setDuration(1000);
        // The text sequence lasts 500 + 1000 = 1500 ms, and the developer text is not faded out.
        textAnims.playSequentially(text_dev_alpha_start, text_app_alpha_start);
        textAnims.start();

        // The animations are already running, so a slow response leaves the final frames on screen
        // until the callback arrives.
        ApiCall.getInstance().checkLogin(getApplicationContext(), new ApiCall.IWebCallback<PlayerInfo>() {
            @Override
            public void onSuccess(PlayerInfo response) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        // Finishing removes the splash, so back from MainActivity does not return
                        // here.
                        finish();
                    }
                }, 2500);

            }

            @Override
            public void onError(String message) {
                ViewUtils.makeToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                isLoading = false;
            }
        });

    }
}
