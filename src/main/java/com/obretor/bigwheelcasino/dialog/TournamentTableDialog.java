/*
 * Non-cancelable tournament picker that lists up to six tables, each set up with a color, a name
 * from the tournaments string array and an entry value. show() hides the tables and the close
 * button behind a loader for a random one to three seconds, after which runnable reveals them.
 * Closing cancels a pending reveal and dismisses the dialog.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.widget.TournamentTableLayout;

import java.util.Random;

public class TournamentTableDialog extends Dialog {

    /**
     * Multiplied by 1000 at setup, giving values from 1000 for the first table up to 1000000000
     * for the sixth.
     */
    private static long[] table_costs = {1, 10, 100, 1000, 10000, 1000000};
    private String[] table_name;
    private int[] tableIds = {R.id.table_1, R.id.table_2, R.id.table_3, R.id.table_4, R.id.table_5, R.id.table_6};
    /**
     * Fully opaque ARGB colors, one per table, in the same order as tableIds.
     */
    private int[] colors = {0xFF00B79F, 0xFF9812BF, 0xFF11A87C, 0xFFD60ACA, 0xFF00B32A, 0xFF005FB7};

    private Handler handler = new Handler(Looper.getMainLooper());

    public TournamentTableDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        setContentView(R.layout.dialog_tournament_table);
        setCancelable(false);
        table_name = activity.getResources().getStringArray(R.array.tournaments);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.trmt_title);
        ((TextView) findViewById(R.id.tv_message)).setText(R.string.trmt_message);
        ((TournamentTableLayout) findViewById(R.id.table_0)).setup();
        // The loop length comes from the string array. It must not exceed six entries, the length
        // of tableIds, colors and table_costs.
        for (int i = 0; i < table_name.length; i++) {
            final TournamentTableLayout layout = (TournamentTableLayout) findViewById(tableIds[i]);
            layout.setup(activity, this, colors[i], table_name[i], 1000 * table_costs[i]);
        }
        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a still-pending reveal so it does not run after the dialog is dismissed.
                handler.removeCallbacks(runnable);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        findViewById(R.id.frame_logging_loader).setVisibility(View.VISIBLE);
        findViewById(R.id.parent).setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_close).setVisibility(View.INVISIBLE);

        // nextFloat() is in [0, 1), so the delay falls between 1000 and just under 3000 ms; for
        // example, 0.5 gives 2000.
        long delay = (long) (1000 + new Random().nextFloat() * 2000);
        handler.postDelayed(runnable, delay);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.ib_close).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_logging_loader).setVisibility(View.GONE);
            findViewById(R.id.parent).setVisibility(View.VISIBLE);
        }
    };
}
