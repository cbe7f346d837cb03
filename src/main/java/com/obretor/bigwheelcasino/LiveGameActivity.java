/*
 * Runs a live wheel-betting table against opponents loaded through ApiCall, showing up to five of
 * them in seats next to the local player. After the load succeeds, bindPlayers fills the seats and
 * calls onSpinFinished. That schedules random opponent bets on mHandler and starts a countdown,
 * and the countdown calls gameLayout.startSpin when the wait runs out. GameLayout then reports
 * back through the IOnPlayersBetCallback methods, and its onSpinFinished call starts the next
 * round. The flags isRunning, startTime and isDestroyed are shared between the UI callbacks and
 * the posted runnables, and onDestroy reports the minutes spent on the table.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.dialog.PlayerInfoDialog;
import com.obretor.bigwheelcasino.model.GameSessionModel;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.ui.GameLayout;
import com.obretor.bigwheelcasino.ui.PlayerLayout;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LiveGameActivity extends Activity implements UserPref.IOnPrefChangeListener, GameLayout.IOnPlayersBetCallback {
    private TextView tvCoins;

    private GameLayout gameLayout;
    /**
     * Set true by onSpinStarted and false by onSpinFinished; while true, the add-coins button does
     * nothing, so chips cannot be bought mid-spin.
     */
    private boolean isRunning = false;

    /**
     * Stays 0 until the first onStart, and onDestroy only posts a session time when it is above 0.
     */
    private long sessionStartTime = 0;

    /**
     * Null until loadUsers succeeds, so the profile dialog can receive null if it is opened before
     * the load finishes.
     */
    private GameSessionModel sessionModel;

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().resumeMusicGame();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Length of the betting countdown in seconds; mSpinRunnable compares whole elapsed seconds
     * against it.
     */
    private static final int WAIT_DURATION = 15;

    private TextView tvTimerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPref.getInstance().resetTempChips();
        fullscreen();
        ViewUtils.init(this);
        setContentView(R.layout.activity_game_live);

        tvTimerText = (TextView) findViewById(R.id.tv_timer);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "SHOWG.TTF");
        ((TextView) findViewById(R.id.tv_level_coin)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_level_up)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_won_coin)).setTypeface(typeface);

        tvCoins = (TextView) findViewById(R.id.tv_coins);
        gameLayout = (GameLayout) findViewById(R.id.game_layout);
        gameLayout.setOnPlayersBetCallback(this);

        // The listener is keyed by this class and removed with the same key in onDestroy; coin
        // changes arrive in onCoinUpdated.
        UserPref.getInstance().addListener(getClass(), this);
        ((TextView) findViewById(R.id.tv_name)).setText(UserPref.getInstance().getDisplayName());
        tvCoins.setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));

        ViewUtils.loadDp((ImageView) findViewById(R.id.im_profile),
                UserPref.getInstance().getDisplayName(), UserPref.getInstance().getImageDP(), 50);

        // Extra room for the players row on tall screens
        if (ViewUtils._screenHeight / (ViewUtils._screenWidth * 1.0f) > 1.8f) {
            ((FrameLayout.LayoutParams) gameLayout.getLayoutParams()).bottomMargin +=
                    (int) (30 * ViewUtils._density);

            ((FrameLayout.LayoutParams) findViewById(R.id.lin_players).getLayoutParams()).height +=
                    (int) (30 * ViewUtils._density);
        }

        findViewById(R.id.im_add_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning) return;
                BuyChipsActivity.start(LiveGameActivity.this, false);
            }
        });
        // Starts the whole game cycle; nothing is scheduled until the opponents arrive.
        loadUsers();

        findViewById(R.id.im_profile).setOnClickListener(profileClick);
        findViewById(R.id.tv_name).setOnClickListener(profileClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SoundManager.getInstance().loadAllSounds(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullscreen();
        }
    }

    private View.OnClickListener profileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new PlayerInfoDialog(LiveGameActivity.this, null, sessionModel).show();
        }
    };

    private Runnable getBetRunnable(final String userid, final View avatar) {
        return new Runnable() {
            @Override
            public void run() {
                // Delayed bets can be queued for several seconds, so they do nothing once the
                // activity is destroyed.
                if (isDestroyed) return;
                gameLayout.autoBet(userid, avatar);
            }
        };
    }

    /**
     * Filled only from the server response, and it must be non-empty before onSpinFinished runs,
     * because that method picks random indexes from it.
     */
    private final List<PlayerInfo> players = new ArrayList<>();
    /**
     * Maps a user id to its seat view; players beyond the available seats get no entry.
     */
    private final Map<String, PlayerLayout> playersMap = new HashMap<>();
    /**
     * Only these five seat views exist, which caps how many opponents are displayed.
     */
    private int[] playerIds = {R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4, R.id.player_5};

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void loadUsers() {
        // This non-cancelable dialog blocks the table until either callback dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
        dialog.setTitle(getString(R.string.loading_title));
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();

        ApiCall.getInstance().loadOpponentPlayers(this, new ApiCall.ILivePlayerCallback() {
            @Override
            public void onSuccess(PlayerInfo selfInfo, List<PlayerInfo> players) {
                sessionModel = new GameSessionModel(selfInfo.getUser_id());
                dialog.dismiss();
                LiveGameActivity.this.players.clear();
                LiveGameActivity.this.players.addAll(players);
                bindPlayers();
            }

            @Override
            public void onError(String err) {
                dialog.dismiss();
                ViewUtils.makeToast(getApplicationContext(), R.string.trmt_err_no_player, Toast.LENGTH_LONG);
                // Without opponents the table cannot run, so the activity closes after the toast.
                finish();
            }
        });
    }

    private void bindPlayers() {
        playersMap.clear();
        // Every loaded player is handed to the chip layer, even those without a seat.
        gameLayout.setUsersChips((FrameLayout) findViewById(R.id.chips_parent), players.toArray(new PlayerInfo[0]));
        // Bounded by both lengths, so with three players only three seats show, and with eight
        // players only five do.
        for (int i = 0; i < playerIds.length && i < players.size(); i++) {
            PlayerInfo player = players.get(i);
            PlayerLayout playerLayout = (PlayerLayout) findViewById(playerIds[i]);
            playerLayout.bindPlayer(player);
            playerLayout.setVisibility(View.VISIBLE);
            playersMap.put(player.getUser_id(), playerLayout);
        }
        // Starts the first betting round as if a spin had just ended.
        onSpinFinished();
    }

    private void fullscreen() {
        // Immersive sticky mode exists only from KitKat, so older devices get the plain hide
        // flags. The flags are reapplied on window focus because the system bars can reappear
        // after focus is lost.
        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onCoinUpdated(long coins) {
        tvCoins.setText(ViewUtils.formatChips(coins));
    }

    @Override
    protected void onStart() {
        // Only the first onStart records the time, so stopping and restarting the activity does
        // not reset the session length.
        if (sessionStartTime == 0) {
            sessionStartTime = System.currentTimeMillis();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        SoundManager.getInstance().stopSpinWheel();
        super.onStop();
    }

    private boolean isDestroyed = false;

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // Drops every pending opponent bet and countdown tick so none of them runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (sessionStartTime > 0) {
            long sessionDur = System.currentTimeMillis() - sessionStartTime;
            // Integer division truncates to whole minutes. For example, 119,000 ms is posted as 1
            // minute and logged as 119 seconds.
            ApiCall.getInstance().postTimeSession(getApplicationContext(), sessionDur / 60000);
            Log.e("Time Spend", (sessionDur / 1000) + " Seconds");
        }
        UserPref.getInstance().removeListener(getClass());
        // ChipHolderLayout.totalBet is static. When a bet is still on the table at exit, the
        // temporary chip state is reset.
        if (ChipHolderLayout.totalBet > 0) {
            UserPref.getInstance().resetTempChips();
        }
        super.onDestroy();
    }

    @Override
    public void onSpinStarted() {
        isRunning = true;
        // Stopping the countdown and zeroing startTime also makes any tick already queued return
        // early.
        mHandler.removeCallbacks(mSpinRunnable);
        startTime = 0;
    }

    @Override
    public void onSpinFinished() {
        isRunning = false;
        // Each pass adds 500–1499 ms until the delay reaches 7000. From the 1000 ms start, that
        // takes between 5 passes (all near 1499) and 12 passes (all 500), so each round gets 5 to
        // 12 opponent bets, the last at up to about 8.5 s.
        long delay = 1000;
        Random random = new Random();
        // Schedule random opponent bets over the waiting period
        while (delay < 7000) {
            int index = random.nextInt(players.size());
            delay += (500 + random.nextInt(1000));
            String userId = players.get(index).getUser_id();
            PlayerLayout layout = playersMap.get(userId);
            mHandler.postDelayed(getBetRunnable(userId, layout), delay);
        }
        Log.e("time", delay + "ms");
        // The countdown measures from this moment, and the first tick posts immediately to show
        // "00:15".
        startTime = System.currentTimeMillis();
        mHandler.post(mSpinRunnable);
    }

    @Override
    public void onBetBenefit(String userId, long benefit, long totalBet) {
        if (playersMap.containsKey(userId)) {
            if (totalBet > 0) {
                // The won amount is shown only for a player who bet. The session totals are
                // updated either way.
                playersMap.get(userId).updateWon(benefit);
            }
            playersMap.get(userId).updateSession(totalBet, benefit);
        } else if (userId.equalsIgnoreCase("me")) {
            sessionModel.addBet(totalBet, benefit);
        }
    }

    @Override
    public void onBetUpdate(String userId, long totalChips, long totalBet) {
        // Updates for players without a seat are ignored.
        if (playersMap.containsKey(userId)) {
            playersMap.get(userId).updateBet(totalChips, totalBet);
        }
    }

    private void showAlertLeft() {
        Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_left_live);
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly; the user must confirm in the dialog.
        onExit();
    }

    private void onExit() {
        new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setTitle(R.string.exit_title_live)
                .setMessage(getString(R.string.exit_message_live))
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.exit_no, null)
                .create().show();
    }

    /**
     * Countdown start in milliseconds; 0 means no countdown is active.
     */
    private long startTime = 0;

    // Countdown ticker; starts the spin once the waiting period is over
    private Runnable mSpinRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole seconds elapsed, rounded down. At 3.7 s, diff is 3, leaving 12 and showing
            // "00:12". At 10 s, 5 remain and the zero pad gives "00:05". At 15 s or more, the
            // label clears, the spin starts and no further tick is posted.
            if (isDestroyed || startTime == 0) return;
            long diff = System.currentTimeMillis() - startTime;
            diff = diff / 1000;
            String text = "";
            if (diff >= WAIT_DURATION) {
                text = "";
                gameLayout.startSpin();
                tvTimerText.setText(text);
            } else {
                diff = WAIT_DURATION - diff;
                text = "00:";
                if (diff > 9) {
                    text += diff;
                } else {
                    text += "0" + diff;
                }
                tvTimerText.setText(text);
                mHandler.postDelayed(this, 1000);
            }

        }
    };
}
