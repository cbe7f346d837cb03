/*
 * Renders one ranked player row with rank, name, amount and a picture loaded at size 50, inflated
 * from item_winner_player. The two setup overloads differ only in where the rank and the amount
 * come from.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class PlayerWinnerLayout extends FrameLayout{
    private TextView tvName;
    private TextView tvRank;
    private TextView tvWonChips;
    private ImageView imProfile;

    public PlayerWinnerLayout(Context context) {
        super(context);
        init();
    }

    public PlayerWinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerWinnerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayerWinnerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // Views are looked up once after inflation, so each setup call only sets their content.
        inflate(getContext(), R.layout.item_winner_player, this);
        tvName  = (TextView)findViewById(R.id.tv_player_name);
        tvRank  = (TextView)findViewById(R.id.tv_player_rank);
        tvWonChips  = (TextView)findViewById(R.id.tv_player_prize);
        imProfile  = (ImageView)findViewById(R.id.im_player_dp);
    }

    /**
     * Uses the rank as given and shows the prize string without formatting; rank 3 shows "3.".
     */
    public void setup(PlayerInfo _info, int rank, String prize){
        tvRank.setText(String.valueOf(rank) + ".");
        tvName.setText(_info.getName());
        tvWonChips.setText(String.valueOf(prize));
        ViewUtils.loadDp(imProfile, _info.getName(), _info.getDpurl(), 50);
    }

    /**
     * Takes a zero-based index, so index 0 shows "1.". Shows the player's total chips through
     * ViewUtils.getBetChipsFormatted in place of a prize.
     */
    public void setup(int index, PlayerInfo p){
        tvName.setText(p.getName());
        tvRank.setText(String.valueOf(index + 1) + ".");
        tvWonChips.setText(ViewUtils.getBetChipsFormatted(p.getTotalchips()));

        ViewUtils.loadDp(imProfile, p.getName(), p.getDpurl(), 50);
    }
}
