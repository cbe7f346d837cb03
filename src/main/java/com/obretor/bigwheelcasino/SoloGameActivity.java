/*
 * Runs the solo roulette screen: it builds the layout and fonts, attaches the chip holder to
 * GameLayout, and listens to UserPref so the coin label follows balance changes. As GameLayout's
 * bet callback it counts spins, requests an interstitial at the start of every tenth spin and
 * shows it when that spin finishes, if it has loaded by then. A flag set between spin start and
 * finish blocks the buy-chips screen mid-spin. Session length is measured from the first onStart
 * to onDestroy and posted in whole minutes through ApiCall.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.ui.GameLayout;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SoloGameActivity extends Activity implements
        UserPref.IOnPrefChangeListener,
        GameLayout.IOnPlayersBetCallback {

    private TextView tvCoins;
    /**
     * Zero means not started; set once so later onStart calls keep the original time.
     */
    private long sessionStartTime = 0;
    /**
     * Stays null when ads are disabled at creation; loadAd and showAd check the same flag before
     * using it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Spins since the ad was set up; initAd resets it to zero.
     */
    private int counter = 0;
    /**
     * True from onSpinStarted until onSpinFinished.
     */
    private boolean isRunning = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes game music each time the screen returns to the foreground.
        SoundManager.getInstance().resumeMusicGame();
    }

    private void initAd() {
        if(!RouletteApp._SHOW_AD){
            return;
        }
        counter = 0;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    private void loadAd() {
        if(!RouletteApp._SHOW_AD){
            return;
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAd() {
        if(!RouletteApp._SHOW_AD){
            return;
        }
        // If loading hasn't finished by the end of the tenth spin, this chance is skipped; the
        // next load is only requested at spin 20, 30 and so on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears temporary chips before the game is built; onDestroy clears them again if a bet is
        // still on the table.
        UserPref.getInstance().resetTempChips();

        // Applied before the layout is set and again whenever focus returns, because the system
        // can clear immersive flags.
        fullscreen();
        ViewUtils.init(this);
        setContentView(R.layout.activity_game);
        tvCoins = findViewById(R.id.tv_coins);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "SHOWG.TTF");
        ((TextView) findViewById(R.id.tv_level_coin)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_level_up)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_won_coin)).setTypeface(typeface);

        GameLayout gameLayout = findViewById(R.id.game_layout);
        FrameLayout chipHolderLayout = findViewById(R.id.chips_parent);
        gameLayout.setUsersChips(chipHolderLayout);
        gameLayout.setOnPlayersBetCallback(this);

        // Registered under this class as key; onDestroy removes it with the same key.
        UserPref.getInstance().addListener(getClass(), this);

        ((TextView) findViewById(R.id.tv_name)).setText(UserPref.getInstance().getDisplayName());
        tvCoins.setText(ViewUtils.formatChips(UserPref.getInstance().getChips()));

        ViewUtils.loadDp(findViewById(R.id.im_profile), UserPref.getInstance().getDisplayName(),
                UserPref.getInstance().getImageDP(), 50);
        findViewById(R.id.im_add_coins).setOnClickListener(v -> {
            // Ignores the tap while a spin is running.
            if (isRunning) {
                return;
            }
            BuyChipsActivity.start(SoloGameActivity.this, false);
        });
        // Must run after the views are ready and before any spin, since loadAd and showAd use
        // mInterstitialAd.
        initAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    private void onExit() {
        new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setTitle(R.string.exit_title_solo)
                .setMessage(getString(R.string.exit_message_solo))
                .setPositiveButton(R.string.exit_yes, (dialog, which) -> finish())
                .setNegativeButton(R.string.exit_no, null)
                .create().show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullscreen();
        }
    }

    @Override
    protected void onStart() {
        if (sessionStartTime == 0) {
            sessionStartTime = System.currentTimeMillis();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops the wheel sound so it doesn't keep playing after the screen is hidden.
        SoundManager.getInstance().stopSpinWheel();
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sounds are loaded once onCreate has finished.
        SoundManager.getInstance().loadAllSounds(getApplicationContext());
    }

    private void fullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onCoinUpdated(long coins) {
        tvCoins.setText(ViewUtils.formatChips(coins));
    }

    @Override
    protected void onDestroy() {
        if (sessionStartTime > 0) {
            // The difference is in milliseconds and is logged as seconds; integer division posts
            // whole minutes. For example, 150000 ms logs 150 seconds and posts 2, and any session
            // under 60000 ms posts 0.
            long diff = (System.currentTimeMillis() - sessionStartTime);
            Log.e("Time Spend", (diff / 1000) + " Seconds");
            ApiCall.getInstance().postTimeSession(this.getApplicationContext(), diff / 60000);
        }
        // totalBet is static on ChipHolderLayout; a positive value means chips were still bet when
        // the screen closed.
        if(ChipHolderLayout.totalBet > 0) {
            UserPref.getInstance().resetTempChips();
        }
        UserPref.getInstance().removeListener(this.getClass());
        super.onDestroy();
    }

    @Override
    public void onBetUpdate(String userId, long totalChips, long totalBet) {

    }

    @Override
    public void onSpinStarted() {
        // Example: on spin 10 the counter becomes 10, so the ad is requested; spins 11 to 19 do
        // nothing until 20.
        counter++;
        if (counter % 10 == 0) {
            loadAd();
        }
        isRunning = true;
    }

    @Override
    public void onSpinFinished() {
        // The counter > 0 check rules out 0, because 0 % 10 == 0 would hold if a spin finished
        // before any spin had started.
        if (counter > 0 && counter % 10 == 0) {
            showAd();
        }
        isRunning = false;
    }

    @Override
    public void onBetBenefit(String userId, long benefit, long totalBet) {

    }
}
