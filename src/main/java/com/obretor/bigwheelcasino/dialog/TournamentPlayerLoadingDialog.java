/*
 * Non-cancelable matchmaking dialog for a tournament: show() displays a loader while opponents are
 * fetched, then bindPlayers reveals the user and five opponents one by one on timers. When all
 * five are visible it hands the players to TournamentGameActivity.onPlayersLoaded and dismisses
 * itself a second later. A failed fetch instead closes both the dialog and the activity.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.TournamentGameActivity;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.ui.PlayerWinnerLayout;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.List;
import java.util.Random;

public class TournamentPlayerLoadingDialog extends Dialog {

    /**
     * Posts to the main thread, so the reveal callbacks can touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TournamentGameActivity activity;
    private int[] playerIds = {R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4, R.id.player_5};
    /**
     * Counts revealed opponents; it is reset on each bind so the completion step fires once per
     * bind.
     */
    private int visibleCount = 0;

    public TournamentPlayerLoadingDialog(TournamentGameActivity context) {
        super(context, R.style.TransparentDialog);
        this.activity = context;
        setContentView(R.layout.dialog_tournament_players);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        findViewById(R.id.frame_logging_loader).setVisibility(View.VISIBLE);
        findViewById(R.id.parent).setVisibility(View.GONE);
        ApiCall.getInstance().loadOpponentPlayers(activity, new ApiCall.ILivePlayerCallback() {
            @Override
            public void onSuccess(final PlayerInfo userInfo, final List<PlayerInfo> players) {
                bindPlayers(userInfo, players);
            }

            @Override
            public void onError(String message) {
                // Uses the application context for the toast because the dialog and the activity
                // are closed right after.
                ViewUtils.makeToast(FacebookSdk.getApplicationContext(), R.string.trmt_err_no_player, Toast.LENGTH_LONG);
                dismiss();
                activity.finish();
            }
        });
    }

    private void bindPlayers(final PlayerInfo userInfo, final List<PlayerInfo> players) {

        visibleCount = 0;
        findViewById(R.id.frame_logging_loader).setVisibility(View.GONE);
        findViewById(R.id.parent).setVisibility(View.VISIBLE);
        ((PlayerWinnerLayout) findViewById(R.id.player_0)).setup(0, userInfo);

        // Reveal opponents one after another at staggered random delays
        Random random = new Random();
        long delay = 0;
        for (int i = 0; i < playerIds.length; i++) {
            final PlayerWinnerLayout layout = (PlayerWinnerLayout) findViewById(playerIds[i]);
            // players must hold at least five entries; slot i + 1 shows players.get(i).
            layout.setup(i + 1, players.get(i));
            layout.setVisibility(View.INVISIBLE);
            // Delays accumulate, each step adding 3000 to 3200 ms, so opponents appear about three
            // seconds apart and the fifth shows 15000 to 16000 ms after binding.
            delay = delay + (long) (random.nextFloat() * 200 + 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips view work once the activity is finishing, which also keeps the count
                    // from reaching the completion step.
                    if (activity.isFinishing()) return;
                    layout.setVisibility(View.VISIBLE);
                    visibleCount++;
                    if (visibleCount >= 5) {
                        activity.onPlayersLoaded(userInfo, players);
                        // Keeps the full table visible for one more second before runnable
                        // dismisses the dialog.
                        handler.postDelayed(runnable, 1000);
                    }
                }
            }, delay);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing()) return;
            dismiss();

        }
    };
}
