/*
 * Shows a seven-day daily bonus calendar and lets the player claim the bonus for the day the
 * server reports. The static load method first checks a local preference gate and then asks the
 * server for the current day index. A non-negative index shows the activity's bonus button and
 * opens the dialog; a negative index hides the button. Inside the dialog only that day's frame is
 * highlighted and clickable, and a tap calls the claim endpoint. Both paths keep the activity's
 * dateSelected field in step, resetting it to -1 when no bonus is pending or once a positive
 * amount is claimed.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obretor.bigwheelcasino.MainActivity;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class DailyBonusDialog extends Dialog {
    /**
     * These are display labels for days 1 to 7, indexed by zero-based day. The claimed toast shows
     * the amount the server returns, not these strings.
     */
    private static final String[] bonus = {"2,000", "4,000", "6,000", "10,000", "12,000", "16,000", "20,000"};
    /**
     * frameIds, dayIds, dayBonusIds and bonus are parallel arrays: index i must mean the same day
     * in all four. The constructor loop assumes each array holds exactly seven entries.
     */
    private static int[] frameIds = {R.id.frame_day1, R.id.frame_day2, R.id.frame_day3, R.id.frame_day4, R.id.frame_day5, R.id.frame_day6, R.id.frame_day7};
    private static int[] dayIds = {R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5, R.id.tv_day_6, R.id.tv_day_7};
    private static int[] dayBonusIds = {
            R.id.tv_day_1_bonus,
            R.id.tv_day_2_bonus,
            R.id.tv_day_3_bonus,
            R.id.tv_day_4_bonus,
            R.id.tv_day_5_bonus,
            R.id.tv_day_6_bonus,
            R.id.tv_day_7_bonus
    };

    /**
     * currentDay is zero-based. A value outside 0..6 leaves every frame off and none clickable,
     * and tv_message keeps its layout text.
     */
    public DailyBonusDialog(final MainActivity context, int currentDay) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_daily_bonus);

        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for (int i = 0; i < 7; i++) {
            View frame = findViewById(frameIds[i]);
            frame.setBackgroundResource(currentDay == i ? R.drawable.bg_bonus_on : R.drawable.bg_bonus_off);
            TextView tvBonus = findViewById(dayBonusIds[i]);
            tvBonus.setText(bonus[i]);
            TextView tvDay = findViewById(dayIds[i]);
            // i + 1 turns the zero-based index into the shown day number, e.g. index 0 is labelled
            // day 1.
            tvDay.setText(context.getString(R.string.bonus_day, i + 1));

            if (currentDay == i) {
                TextView message = findViewById(R.id.tv_message);
                message.setText(context.getString(R.string.message_bonus_daily, bonus[i]));

                // Only today's frame gets a listener, so tapping any other day does nothing.
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        claimBonus(context, DailyBonusDialog.this);
                    }
                });
            }
        }
    }

    /**
     * The dialog is passed in so the success callback can dismiss it. On error it stays open, so
     * the player can tap the frame again.
     */
    private void claimBonus(final MainActivity activity, final Dialog dialog) {
        ApiCall.getInstance().claimBonusChip(activity, new ApiCall.IWebCallback<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                // The button is hidden on every success, even when the amount is zero or less.
                activity.findViewById(R.id.btn_daily_bonus).setVisibility(View.INVISIBLE);
                // The sound, the dateSelected reset and the toast happen only when the server
                // granted a positive amount.
                if (result > 0) {
                    SoundManager.getInstance().play(getContext(), SoundManager.Sound.ADD_COIN);
                    activity.dateSelected = -1;
                    ViewUtils.makeToast(activity, activity.getString(R.string.msg_daily_message_claimed, result), Toast.LENGTH_LONG);
                }
                dialog.dismiss();
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(activity, error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Entry point for the activity. The preference check decides whether to contact the server at
     * all; when it says no, the bonus state is cleared locally.
     */
    public static void load(final MainActivity activity) {
        if (!UserPref.getInstance().shouldRequestDailyStatus()) {
            activity.dateSelected = -1;
            activity.findViewById(R.id.btn_daily_bonus).setVisibility(View.INVISIBLE);
            return;
        }

        ApiCall.getInstance().loadDailyBonusChipStatus(activity, new ApiCall.IWebCallback<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                // result is the zero-based day to claim, e.g. 2 highlights the third frame; any
                // negative value means nothing is claimable.
                if (result >= 0) {
                    activity.dateSelected = result;
                    activity.findViewById(R.id.btn_daily_bonus).setVisibility(View.VISIBLE);
                    new DailyBonusDialog(activity, result).show();
                } else {
                    activity.dateSelected = -1;
                    activity.findViewById(R.id.btn_daily_bonus).setVisibility(View.INVISIBLE);
                }
            }

            // Errors are ignored, so the button and dateSelected keep whatever state they had.
            @Override
            public void onError(String error) {
            }
        });
    }
}
