/*
 * End-of-tournament result dialog: it reorders the given players so the winner comes first, fills
 * one row per player with rank and prize, and finishes the hosting activity when its button is
 * pressed.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.ui.PlayerWinnerLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WinnerDialog extends Dialog {

    /**
     * Six rows, so the players list must have at most six entries.
     */
    private int[] playerIds = {R.id.winner_1, R.id.winner_2, R.id.winner_3, R.id.winner_4, R.id.winner_5, R.id.winner_6};

    /**
     * title is a string resource id, while message is plain text.
     */
    public WinnerDialog(final Activity context, List<PlayerInfo> players, String winId, String prize, int title, String message) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_win_tournament);
        setCancelable(false);

        // Reorders the caller's list in place.
        sortWinner(players, winId);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        int index = 0;
        for (PlayerInfo p : players) {
            // In the setup call ++index runs before the check, so the first player gets rank 1 and
            // the prize, while the second gets rank 2 and "0".
            PlayerWinnerLayout layout = (PlayerWinnerLayout) findViewById(playerIds[index]);
            // Only the first-ranked player gets the prize
            layout.setup(p, ++index, index <= 1 ? prize : "0");
        }
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissing also finishes the activity, so the button closes the tournament
                // screen as well.
                context.finish();
            }
        });
    }

    // Shuffles the players, then moves the winner to the front
    private static void sortWinner(List<PlayerInfo> list, final String winnderId) {
        // Collections.sort is stable, so after the shuffle every non-winner keeps its random
        // relative order, and only the player whose id matches winnderId, ignoring case, moves to
        // the front.
        Collections.shuffle(list);
        Collections.sort(list, new Comparator<PlayerInfo>() {
            @Override
            public int compare(PlayerInfo o1, PlayerInfo o2) {
                if (winnderId.equalsIgnoreCase(o1.getUser_id()))
                    return -1;
                if (winnderId.equalsIgnoreCase(o2.getUser_id()))
                    return 1;
                return 0;
            }
        });
    }
}
