/*
 * Shows one player's name, picture, chip count, current bet and a fading win/loss label, inflated
 * from layout_player. bindPlayer fills it from a PlayerInfo and starts a GameSessionModel.
 * updateSession feeds that model, and a tap on the view opens it in a PlayerInfoDialog.
 */
package com.obretor.bigwheelcasino.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.dialog.PlayerInfoDialog;
import com.obretor.bigwheelcasino.model.GameSessionModel;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class PlayerLayout extends FrameLayout{
    private TextView tvTotalBet;
    private TextView tvTotalWon;
    private TextView tvTotalChips;
    private ImageView imProfile;
    private GameSessionModel sessionModel;

    public PlayerLayout(Context context) {
        super(context);
        init();
    }

    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_player, this);
        tvTotalBet = (TextView) findViewById(R.id.tv_player_bet);
        tvTotalWon = (TextView) findViewById(R.id.tv_player_won);
        // The won label starts invisible and appears only briefly, through updateWon.
        tvTotalWon.setAlpha(0f);
        tvTotalChips = (TextView) findViewById(R.id.tv_player_chips);
        imProfile = (ImageView) findViewById(R.id.im_player_dp);
    }

    public void bindPlayer(final PlayerInfo info){
        // Each bind replaces the session, so this view drops any totals recorded before it.
        sessionModel = new GameSessionModel(info.getUser_id());
        ((TextView)findViewById(R.id.tv_player_name)).setText(info.getName());
        tvTotalChips.setText(ViewUtils.getBetChipsFormatted(info.getTotalchips()));
        tvTotalBet.setText("0");
        ViewUtils.loadDpSquare(imProfile, info.getName(), info.getDpurl(), 52);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new PlayerInfoDialog(getContext(), info, sessionModel).show();
            }
        });
    }

    /**
     * Calls made before bindPlayer are ignored, because no session exists yet.
     */
    public void updateSession(long betChips, long netChips){
        if (sessionModel != null)
            sessionModel.addBet(betChips, netChips);
    }

    /**
     * A negative argument leaves its field unchanged, so updateBet(-1, 500) only updates the bet
     * text.
     */
    public void updateBet(long chips, long bet){
        if (chips >= 0)
            tvTotalChips.setText(ViewUtils.getBetChipsFormatted(chips));

        if (bet >= 0)
            tvTotalBet.setText(ViewUtils.getBetChipsFormatted(bet));
    }

    /**
     * Shows the absolute value with a word for the sign. For example, -250 reads "250 Lost " on
     * the lost background, and 0 counts as a win.
     */
    public void updateWon(long won){
        String text = ViewUtils.formatChips(Math.abs(won));
        text += won < 0 ? " Lost " : " Won";
        int bgid = won >= 0 ? R.drawable.bg_won_text : R.drawable.bg_lost_text;
        tvTotalWon.setBackgroundResource(bgid);
        tvTotalWon.setText(text);
        tvTotalWon.setAlpha(1f);

        // Fades from fully visible to hidden over 4 seconds, slowly at first and then faster.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tvTotalWon, View.ALPHA,  1f, .0f);
        fadeOut.setDuration(4000);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.start();
    }
}
