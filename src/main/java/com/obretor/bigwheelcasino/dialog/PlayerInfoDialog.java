/*
 * Shows a player's profile stats beside the current session's betting figures in a full-screen
 * dialog. When no player is passed, it uses the stored current player's info. The session figures
 * always come from the session argument. The level bar shows progress within the current level,
 * derived from the VIP points.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.model.GameSessionModel;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class PlayerInfoDialog extends Dialog {

    public PlayerInfoDialog(Context context, PlayerInfo info, GameSessionModel session) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_player_info);
        fullscreen();

        // A null info falls back to the signed-in player's stored info. session has no such
        // fallback, so it must not be null.
        if (info == null)
            info = UserPref.getInstance().getPlayerInfo();

        ((TextView) findViewById(R.id.tv_player_name)).setText(info.getName());
        ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(info.getTotalchips()));
        ((TextView) findViewById(R.id.tv_player_level)).setText(String.valueOf(info.getCurentuserlevel()));
        // Progress within the level is VIP points mod 100, e.g. 1,234 points gives 34, shown as
        // "34%" and set on the bar.
        int progress = (int) (info.getTotalvippoints() % 100);
        ((TextView) findViewById(R.id.tv_player_progress)).setText(String.valueOf(progress) + "%");
        ((ProgressBar) findViewById(R.id.pb_player_level)).setProgress(progress);

        ViewUtils.loadDp((ImageView) findViewById(R.id.im_profile), info.getName(), info.getDpurl(), 60);
        ((TextView) findViewById(R.id.tv_last_bet)).setText(ViewUtils.formatChips(session.getLastBet()));
        ((TextView) findViewById(R.id.tv_total_bet)).setText(ViewUtils.formatChips(session.getTotalBet()));
        ((TextView) findViewById(R.id.tv_net_win)).setText(ViewUtils.formatChips(session.getNetWin()));
        ((TextView) findViewById(R.id.tv_last_win)).setText(ViewUtils.formatChips(session.getLastWin()));
        ((TextView) findViewById(R.id.tv_played)).setText(String.valueOf(session.getRoundPlayed()));
        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * KITKAT and later add IMMERSIVE_STICKY, so hidden bars reappear only briefly on a swipe;
     * older versions get the same flags without it.
     */
    private void fullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
