/*
 * Row view for one tournament table in a selection dialog. The first setup fills the name, entry
 * cost and prize. When tapped, it either warns about too few chips or closes the dialog and starts
 * the tournament game. The no-argument setup instead turns a row into the header with column
 * titles.
 */
package com.obretor.bigwheelcasino.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.TournamentGameActivity;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class TournamentTableLayout extends FrameLayout {

    private TextView tvName, tvRank, tvWonChips, tvCostChips;

    public TournamentTableLayout(Context context) {
        super(context);
        init();
    }

    public TournamentTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TournamentTableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TournamentTableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {

        // Inflates the row layout into this view, so the lookups below find its own text views.
        inflate(getContext(), R.layout.item_tournament_table, this);
        tvName = (TextView) findViewById(R.id.tv_table_name);
        tvRank = (TextView) findViewById(R.id.tv_table_number);
        tvWonChips = (TextView) findViewById(R.id.tv_table_prize);
        tvCostChips = (TextView) findViewById(R.id.tv_table_cost);

    }

    /**
     * The color argument is not applied. The background comes from a selector drawable and the
     * name gets a translucent black fill.
     */
    public void setup(final Activity activity, final Dialog dialog, int color, String name, long costChips) {

        final long cost = costChips;
        // The prize is six times the entry cost, so a 1000-chip table offers 6000.
        final long prize = cost * 6;

        setBackgroundResource(R.drawable.bg_table_selector);
        setClickable(true);
        tvName.setText(name);
        tvName.setBackgroundColor(Color.parseColor("#33000000"));
        tvCostChips.setText(ViewUtils.getChipsFormatted(costChips));
        tvWonChips.setText(ViewUtils.getChipsFormatted(prize));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the chip balance at tap time rather than at setup time, so the balance
                // can change between the two.
                if (UserPref.getInstance().getChips() < cost) {
                    ViewUtils.makeToast(activity, R.string.trmt_msg_insuff_chips, Toast.LENGTH_LONG);
                } else {
                    // The dialog is dismissed before the game activity is launched.
                    dialog.dismiss();
                    // The cost is passed as a long, but the prize is passed as an already
                    // formatted string.
                    Intent intent = new Intent(activity, TournamentGameActivity.class)
                            .putExtra("cost", cost)
                            .putExtra("prize", ViewUtils.getChipsFormatted(prize));

                    // The result comes back to this activity's onActivityResult with request code
                    // 31.
                    activity.startActivityForResult(intent, 31);
                }

            }
        });

    }

    /**
     * Header-row variant: it puts column titles in place of values and sets no click listener.
     */
    public void setup() {

        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tvName.setText(R.string.trmt_name);
        tvRank.setText("S No.");
        tvCostChips.setText(R.string.trmt_buy);
        tvWonChips.setText(R.string.trmt_prize);

    }

}
