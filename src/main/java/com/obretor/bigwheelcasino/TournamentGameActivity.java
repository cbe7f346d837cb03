/*
 * Runs a tournament round of the wheel game. Entry is paid first: `loadUsers` takes the `cost`
 * extra off the stored chip balance on the server, then shows a loading dialog. Once
 * `onPlayersLoaded` gets the opponents, `bindPlayers` starts round one. Each round schedules
 * random opponent auto-bets, then counts down for fifteen seconds before asking
 * `GameTournamentLayout` to spin. From then on, the layout drives the game through callbacks that
 * update the rounds, bets and removals, and finally show the result and post chip totals.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.obretor.bigwheelcasino.dialog.TournamentPlayerLoadingDialog;
import com.obretor.bigwheelcasino.dialog.WinnerDialog;
import com.obretor.bigwheelcasino.model.GameSessionModel;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.ui.GameTournamentLayout;
import com.obretor.bigwheelcasino.ui.PlayerLayout;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TournamentGameActivity extends Activity implements GameTournamentLayout.IOnPlayersBetCallback {


    /**
     * Number of rounds. `currentBetNumber` reaching `MAX_BET_COUNT + 1` means the rounds are over;
     * `MAX_BET_COUNT + 2` marks that the local player was removed.
     */
    public static final int MAX_BET_COUNT = 10;
    /**
     * Countdown length in seconds before each spin is started.
     */
    private static final int WAIT_DURATION = 15;
    /**
     * Set once in `onStart` and read in `onDestroy` to report time spent in this screen.
     */
    private long sessionStartTime = 0;
    private TextView tvTimerText, tvRound, tvCoins;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private GameTournamentLayout gameLayout;
    private final List<PlayerInfo> players = new ArrayList<>();
    private PlayerInfo myInfo;
    /**
     * Maps an opponent's user id to the slot layout that shows it; holds only players bound to one
     * of the five slots.
     */
    private final Map<String, PlayerLayout> playersMap = new HashMap<>();
    /**
     * The five on-screen opponent slots, filled in order of the `players` list.
     */
    private int[] playerIds = new int[]{R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4, R.id.player_5};
    private int currentBetNumber;
    private GameSessionModel sessionModel;

    /**
     * Both the profile image and the name open the player info dialog with this session's own bet
     * history from `sessionModel`.
     */
    private View.OnClickListener profileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new PlayerInfoDialog(TournamentGameActivity.this, null, sessionModel).show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().resumeMusicGame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Temp chips are reset before anything else so no value from an earlier game carries into
        // this one.
        UserPref.getInstance().resetTempChips();
        fullscreen();
        ViewUtils.init(this);
        setContentView(R.layout.activity_game_tournament);
        tvTimerText = (TextView) findViewById(R.id.tv_timer);
        tvRound = (TextView) findViewById(R.id.tv_round_played);
        tvCoins = (TextView) findViewById(R.id.tv_coins);
        gameLayout = (GameTournamentLayout) findViewById(R.id.game_layout);
        gameLayout.setOnPlayersBetCallback(this);
        sessionModel = new GameSessionModel(UserPref.getInstance().getUserId());
        ((TextView) findViewById(R.id.tv_name)).setText(UserPref.getInstance().getDisplayName());
        ViewUtils.loadDp((ImageView) findViewById(R.id.im_profile), UserPref.getInstance().getDisplayName(), UserPref.getInstance().getImageDP(), 50);

        // Tall screens get extra room below the wheel and for the player list
        float ratio = ViewUtils._screenHeight / (1.0f * ViewUtils._screenWidth);
        // For example, a 1080x2160 screen gives a ratio of 2.0, so both views grow by 30dp
        // converted to pixels with the screen density.
        if (ratio > 1.8f) {
            ((FrameLayout.LayoutParams) gameLayout.getLayoutParams())
                    .bottomMargin += (int) (30.0f * ViewUtils._density);
            ((FrameLayout.LayoutParams) findViewById(R.id.lin_players).getLayoutParams())
                    .height += (int) (30.0f * ViewUtils._density);
        }

        tvTimerText.setText("00:00");
        loadUsers();
        findViewById(R.id.im_profile).setOnClickListener(profileClick);
        findViewById(R.id.tv_name).setOnClickListener(profileClick);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SoundManager.getInstance().loadAllSounds(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared by the system when focus is lost, so they are set again
        // each time focus returns.
        if (hasFocus) {
            fullscreen();
        }
    }

    // Start of the current betting countdown; 0 while no countdown is running
    private long startTime = 0;

    // Runs every second, updates the countdown and starts the spin when it runs out
    private Runnable mSpinRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted callbacks can still fire after the activity is gone; the flag stops them from
            // touching views.
            if (isDestroyed) return;
            // A `startTime` of 0 means `onSpinStarted` or a removal cancelled the countdown, so
            // the runnable stops without reposting itself.
            if (startTime != 0) {
                long seconds = (System.currentTimeMillis() - startTime) / 1000;
                if (seconds >= WAIT_DURATION) {
                    gameLayout.startSpin();
                } else {
                    long remaining = WAIT_DURATION - seconds;
                    // Pads to two digits, e.g. 15 remaining gives "00:15" and 5 gives "00:05". At
                    // 15 elapsed seconds the spin starts and the runnable is not posted again.
                    String text = "00:" + (remaining > 9 ? "" : "0") + remaining;
                    tvTimerText.setText(text);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Builds one delayed auto-bet for an opponent, guarded by the same destroyed check as the
     * countdown.
     */
    private Runnable getBetRunnable(final String userid, final View view) {
        return new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) return;
                gameLayout.autoBet(userid, view);
            }
        };
    }

    private void loadUsers() {
        String userId = UserPref.getInstance().getUserId();
        // The entry fee comes from the launching intent and defaults to 1000.
        final long cost = getIntent().getLongExtra("cost", 1000);
        final long chips = UserPref.getInstance().getChips() - cost;
        // For example, a balance of 800 with a cost of 1000 gives -200, so the activity closes
        // before any server call is made.
        if (chips < 0) {
            ViewUtils.makeToast(getApplicationContext(),
                    R.string.trmt_msg_insuff_chips, Toast.LENGTH_LONG);
            finish();
            return;
        }
        ApiCall.getInstance().updateChips(this, userId, chips, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // The fee is saved locally only after the server accepts the new balance. A false
                // reply or an error ends the activity.
                if (response) {
                    UserPref.getInstance().saveTotalChips(chips);
                    TournamentPlayerLoadingDialog dialog = new TournamentPlayerLoadingDialog(TournamentGameActivity.this);
                    dialog.show();
                } else {
                    ViewUtils.makeToast(getApplicationContext(),
                            R.string.trmt_err_no_player, Toast.LENGTH_LONG);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                ViewUtils.makeToast(getApplicationContext(),
                        R.string.trmt_err_no_player, Toast.LENGTH_LONG);
                finish();
            }
        });
    }

    /**
     * Replaces the opponent list and the local player's info, then rebinds all slots and restarts
     * from round one.
     */
    public void onPlayersLoaded(PlayerInfo myInfo, List<PlayerInfo> users) {
        this.players.clear();
        this.players.addAll(users);
        this.myInfo = myInfo;
        bindPlayers();
    }

    private void bindPlayers() {
        playersMap.clear();
        long cost = getIntent().getLongExtra("cost", 1000);
        // The chip counter starts at the entry cost, which is the stake the tournament is played
        // with.
        tvCoins.setText(ViewUtils.formatChips(cost));
        gameLayout.setUsersChips((FrameLayout) findViewById(R.id.chips_parent), cost,
                players.toArray(new PlayerInfo[0]));

        for (int i = 0; i < playerIds.length && i < players.size(); i++) {
            PlayerInfo player = players.get(i);
            // Each bound opponent pays the same fee and shows `cost` as its starting chips with no
            // bet placed.
            player.cutFeeChips(cost);
            PlayerLayout layout = (PlayerLayout) findViewById(playerIds[i]);
            layout.bindPlayer(player);
            layout.updateBet(cost, 0);
            layout.setVisibility(View.VISIBLE);
            playersMap.put(player.getUser_id(), layout);
        }

        // Reset to 0 because `onSpinFinished` increments it, which makes the first round number 1.
        currentBetNumber = 0;
        onSpinFinished();
    }

    private void fullscreen() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // `IMMERSIVE_STICKY` exists only from KitKat on, so it is added only there.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStart() {
        // Only the first start is recorded, so stop and start cycles don't reset the session
        // clock.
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
        // Drops pending countdown and auto-bet runnables so none run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (sessionStartTime > 0) {
            long diff = System.currentTimeMillis() - sessionStartTime;
            Log.e("Time Spend", (diff / 1000) + " Seconds");
            // Reported in whole minutes with truncation: 150000 ms is logged as 150 seconds and
            // posted as 2.
            ApiCall.getInstance().postTimeSession(getApplicationContext(), diff / 60000);
        }
        super.onDestroy();
    }

    @Override
    public void onUserChipsUpdated(long chips) {
        tvCoins.setText(ViewUtils.formatChips(chips));
    }

    @Override
    public void onGameFinished(String userId, final long winningChips) {
        tvTimerText.setText("00:00");
        long cost = getIntent().getLongExtra("cost", 1000);
        // A count of `MAX_BET_COUNT + 2` is set only by `onUserRemoved` for "me", so it selects
        // the loser texts.
        int titleId = currentBetNumber == MAX_BET_COUNT + 2 ?
                R.string.title_looser : R.string.title_finished;
        String message = getString(currentBetNumber == MAX_BET_COUNT + 2 ?
                R.string.message_looser : R.string.message_finished);
        String winnerUserId = userId;

        // The finish-only alert appears only when the local player was removed and someone else is
        // named winner. Every other outcome shows the winner dialog.
        if (currentBetNumber == MAX_BET_COUNT + 2 && !winnerUserId.equalsIgnoreCase("me")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                    .setTitle(titleId)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_finish, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
        } else {
            String prize = getIntent().getStringExtra("prize");
            // "me" is the layout's id for the local player. It is swapped for the real user id so
            // `updateChips` also saves the balance locally.
            if (winnerUserId.equalsIgnoreCase("me")) {
                winnerUserId = UserPref.getInstance().getUserId();
                message = getString(R.string.message_winner, prize);
                titleId = R.string.title_winner;
            }
            List<PlayerInfo> players = new ArrayList<>();
            // The winner dialog gets the local player first, followed by the opponents.
            players.add(myInfo);
            players.addAll(this.players);

            WinnerDialog winnerDialog = new WinnerDialog(TournamentGameActivity.this,
                    players, winnerUserId, prize, titleId, message);
            winnerDialog.show();
        }
        // For example, with a cost of 1000 and 5000 winning chips, the winner's total is posted as
        // 5000 + 6000 = 11000.
        updateChips(winnerUserId, winningChips + (6 * cost));
    }

    /**
     * Saves locally only when the id is the signed-in user's. Posts to the server for any user,
     * and closes the activity if the call fails.
     */
    private void updateChips(String userId, final long chips) {
        if (userId.equalsIgnoreCase(UserPref.getInstance().getUserId())) {
            UserPref.getInstance().saveTotalChips(chips);
        }
        ApiCall.getInstance().updateChips(this, userId, chips, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onError(String message) {
                finish();
            }
        });
    }

    @Override
    public int currentSpinNumber() {
        return currentBetNumber;
    }

    @Override
    public void onSpinStarted() {
        // Stops the countdown so it can't call `startSpin` again while the wheel turns.
        mHandler.removeCallbacks(mSpinRunnable);
        startTime = 0;
    }

    @Override
    public void onSpinFinished() {
        currentBetNumber++;
        // The display is capped, so the call that ends the game, where the count reaches 11, still
        // shows "Round 10/10".
        tvRound.setText("Round\n" + (Math.min(currentBetNumber, MAX_BET_COUNT))
                + "/" + MAX_BET_COUNT);
        if (currentBetNumber > MAX_BET_COUNT) return;
        Random random = new Random();
        int randomIndex;
        long duration = 1000;

        // The delay starts at 1000 ms and grows by 500 to 1499 ms per bet. Bets are placed until
        // it reaches 7000, which gives between 5 and 12 bets. The last one lands no later than
        // 8495 ms, inside the 15-second countdown. `players` must not be empty, because
        // `nextInt(0)` throws.
        while (duration < 7000) {
            // Picks at random with repeats allowed, so one opponent can bet several times in a
            // round.
            randomIndex = random.nextInt(players.size());
            duration += (500 + random.nextInt(1000));
            String user_id = players.get(randomIndex).getUser_id();
            PlayerLayout layout = playersMap.get(user_id);
            mHandler.postDelayed(getBetRunnable(user_id, layout), duration);
        }
        startTime = System.currentTimeMillis();
        mHandler.post(mSpinRunnable);
    }

    @Override
    public void onUserRemoved(String userId) {
        if (userId.equalsIgnoreCase("me")) {
            // Sets the loser marker and cancels every pending runnable, which ends the countdown
            // and all auto-bets.
            currentBetNumber = MAX_BET_COUNT + 2;
            startTime = 0;
            mHandler.removeCallbacksAndMessages(null);
        } else {
            playersMap.get(userId).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBetBenefit(String userId, long benefit, long betChips) {
        // Opponents update their slot, and the won amount is shown only for a nonzero bet. Results
        // for "me" are added to the session model shown in the profile dialog instead.
        if (playersMap.containsKey(userId)) {
            if (betChips > 0) playersMap.get(userId).updateWon(benefit);
            playersMap.get(userId).updateSession(betChips, benefit);
        } else if (userId.equalsIgnoreCase("me")) {
            sessionModel.addBet(betChips, benefit);
        }
    }

    @Override
    public void onBetUpdate(String userId, long chips, long totalBet) {
        // Ids without a bound slot are ignored.
        if (playersMap.containsKey(userId)) {
            playersMap.get(userId).updateBet(chips, totalBet);
        }
    }

    private void showAlertLeft() {

        final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_left_live);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the player has to confirm in the exit dialog.
        onExit();
    }

    private void onExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setTitle(R.string.exit_title_tournament)
                .setMessage(getString(R.string.exit_message_tournament))
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.exit_no, null);
        builder.create().show();
    }
}
