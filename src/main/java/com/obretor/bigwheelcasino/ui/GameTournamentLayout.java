/*
 * Runs the tournament game table: it inflates the board, wheel and controls, and connects the bet
 * buttons to the chip board and the wheel. Per-player chip balances live in usersChipsMap, keyed
 * by player id with "me" for the local user, while per-player bets are shared through
 * ChipHolderLayout's static maps, so any instance sees and clears the same bet state. A spin runs
 * requestSpin, then onSpin, then the wheel's onCalculateResult (which settles every player's
 * bets), then onSpinEnd, then resetTable, and finally resetValues, which zeroes bets and may end
 * the game. setUsersChips and setOnPlayersBetCallback must run before chips change, because those
 * paths read the "me" balance and call the callback.
 */
package com.obretor.bigwheelcasino.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.SimpleAnimationListener;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTournamentLayout extends FrameLayout {
    private View fullBoard;
    private SpinWheelLayout mWheelLayout;
    private LastBetResultLayout mLastBetResultLayout;
    private View spinParent;
    private ImageView characterFull;
    private ImageView showChips;
    private FrameLayout frameLayoutChips;
    private GameBoardLayout boardLayout;
    private TextView tvBet;
    private TextView tvWonValue;
    private ImageView undoBet;
    private FrameLayout chipsParentLayout;
    /**
     * Snapshot of the local player's bets from the last settled spin, kept so the undo button can
     * re-place them as a rebate.
     */
    private final List<ChipHolderLayout.BetView> rebateList = new ArrayList<>();
    /**
     * Sum of the chips in rebateList. The rebate is offered only while the local balance is at
     * least this amount.
     */
    private long rebateAmount = 0;
    private IOnPlayersBetCallback playersBetCallback;
    private SelectCoinPopup popupWindow;
    /**
     * Current spendable balance per player id. Stakes are subtracted when bets are placed, and
     * winnings are added back at settlement.
     */
    private final Map<String, Long> usersChipsMap = new HashMap<>();
    /**
     * Total chips per player, filled from PlayerInfo and preferences. Only reported to
     * onGameFinished and written into result JSON, never changed here.
     */
    private final Map<String, Long> totalChipsMap = new HashMap<>();
    /**
     * Maps each holder's tag to its ChipHolderLayout so bets and clears can find a cell by the tag
     * string.
     */
    private final Map<String, ChipHolderLayout> layoutHashMap = new HashMap<>();

    public GameTournamentLayout(Context context) {
        super(context);
        init();
    }

    public GameTournamentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameTournamentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout, binds the views, wires every control listener and builds the
     * tag-to-holder map. The static bet map is reset because it outlives earlier instances.
     */
    private void init() {
        // The static map may still hold bets from a previous table, so it is emptied and given a
        // fresh "me" list.
        ChipHolderLayout.betMap.clear();
        ChipHolderLayout.betMap.put("me", new ArrayList<>());
        inflate(getContext(), R.layout.layout_game_table, this);
        mLastBetResultLayout = findViewById(R.id.lbr_layout);
        mWheelLayout = findViewById(R.id.spin_layout);
        tvWonValue = findViewById(R.id.tv_lost_value);
        tvWonValue.setAlpha(0);
        fullBoard = findViewById(R.id.rel_full_board);
        characterFull = findViewById(R.id.character_anim);
        spinParent = findViewById(R.id.spin_parent);
        spinParent.setVisibility(INVISIBLE);
        frameLayoutChips = findViewById(R.id.layer_chips);
        tvBet = findViewById(R.id.tv_btn_bet);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvBet, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        showChips = findViewById(R.id.show_chips);
        boardLayout = findViewById(R.id.lin_board);
        undoBet = findViewById(R.id.undo_bet);
        // Undo removes the last chip if the board has one. When nothing is left to undo, the same
        // button re-places last spin's bets as a rebate.
        undoBet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!boardLayout.undoBet()) {
                    if (rebateList.size() > 0) {
                        boardLayout.rebate(chipsParentLayout, v, rebateList);
                    }
                }
            }
        });
        // Chips are removed from the board first, then the local total and bet list are zeroed to
        // match.
        findViewById(R.id.clear_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boardLayout.clearAllChips();
                resetMyValues();
            }
        });
        // Returns early when the current total bet exceeds the local balance. When the two are
        // equal the bet is still doubled, even though updateChipsValue disables this button in
        // that case.
        findViewById(R.id.double_bet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChipHolderLayout.totalBet > usersChipsMap.get("me")) return;
                boardLayout.doubleBet(chipsParentLayout, v);
            }
        });
        showChips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);
                showChips(v);
            }
        });
        findViewById(R.id.btn_spin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSpin();
            }
        });
        // Picking a coin sets the shared selected chip value and shows its drawable. The drawable
        // id is looked up from chipsMap by the coin's decimal string, so a coin missing from that
        // map would fail to unbox.
        popupWindow = SelectCoinPopup.create(getContext(), frameLayoutChips, new SelectCoinPopup.IOnCoinSelectListener() {
            @Override
            public void onSelected(int chip) {
                ChipHolderLayout.selectedChips = chip;
                int chipsDrawable = ChipHolderLayout.chipsMap.get(String.valueOf(chip));
                showChips.setImageResource(chipsDrawable);
            }

            @Override
            public void onDismiss() {
                frameLayoutChips.setVisibility(INVISIBLE);
            }
        });
        // Prediction is turned off before the first spin and again in requestSpin.
        mWheelLayout.predictNumber(false);
        mWheelLayout.setSpinListener(new SpinWheelLayout.IOnSpinListener() {
            @Override
            public void onSpinEnd(long chipsWon, boolean isWon) {
                // The won or lost banner only appears when the local player had chips on the
                // table. resetTable runs for every spin.
                if (ChipHolderLayout.totalBet > 0) {
                    SoundManager.getInstance().play(getContext(), isWon ? SoundManager.Sound.WON : SoundManager.Sound.LOSE);
                    String text = "";
                    text += ViewUtils.formatChips(Math.abs(chipsWon));
                    // A negative result is shown as its absolute value followed by " Lost ". For
                    // example, -200 is formatted as 200 and then labelled as lost.
                    text += chipsWon < 0 ? " Lost " : " Won";
                    tvWonValue.setBackgroundResource(isWon ? R.drawable.bg_won_text : R.drawable.bg_lost_text);
                    tvWonValue.setText(text);
                    tvWonValue.setAlpha(1f);
                }
                resetTable();
            }

            @Override
            public long onCalculateResult(String number, int result) {
                // The wheel calls this to settle the spin. The value it returns is the local
                // player's net gain over all stakes.
                return calculateBenefit(number, result);
            }

            @Override
            public boolean canUserSpin() {
                return GameTournamentLayout.this.canSpin();
            }
        });

        // ChipHolderLayout reports chip selection and balance changes to this listener, which is
        // static and shared.
        ChipHolderLayout.setChipsListener(new ChipHolderLayout.IChipAddedListener() {
            @Override
            public void onChipChanged(int amount) {
                SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);
                int chipsDrawable = ChipHolderLayout.chipsMap.get(String.valueOf(amount));
                showChips.setImageResource(chipsDrawable);
            }

            @Override
            public long getMaxBet() {
                // The largest bet allowed is the whole current local balance.
                return usersChipsMap.get("me");
            }

            @Override
            public void onUpdate(long chip) {
                // The signed chip delta is added to the balance, so a negative amount lowers it,
                // and the UI is then refreshed from the new value.
                long value = (usersChipsMap.get("me") + chip);
                usersChipsMap.put("me", value);
                updateChipsValue(usersChipsMap.get("me"));
            }
        });
        initMap();
    }



    /**
     * Refreshes every control that depends on the local balance and total bet. It always calls the
     * callback, so setOnPlayersBetCallback must have been called first.
     */
    private void updateChipsValue(long usersChip) {
        playersBetCallback.onUserChipsUpdated(usersChip);
        // If the selected coin is no longer affordable, the largest coin that canMaxBet allows
        // takes its place. A result of 0 leaves the selection alone and marks the player as having
        // no coin.
        int betCoin = ChipHolderLayout.canMaxBet(ChipHolderLayout.selectedChips, usersChip);
        if (ChipHolderLayout.selectedChips != betCoin && betCoin > 0) {
            ChipHolderLayout.selectedChips = betCoin;
            if (ChipHolderLayout.listener != null)
                ChipHolderLayout.listener.onChipChanged(ChipHolderLayout.selectedChips);
        }
        // Rebate mode needs three things: a saved bet list, nothing currently on the table, and
        // enough balance to cover it. Otherwise the button acts as plain undo and is enabled only
        // while something is bet.
        if (rebateList.size() > 0 && ChipHolderLayout.totalBet == 0 && usersChip >= rebateAmount) {
            undoBet.setImageResource(R.drawable.ic_rebate_button);
            undoBet.setEnabled(true);
        } else {
            undoBet.setImageResource(R.drawable.ic_undo_button);
            undoBet.setEnabled(ChipHolderLayout.totalBet > 0);
        }
        ChipHolderLayout.hasCoin = betCoin > 0;
        // Double is enabled only when the balance is strictly greater than the current total bet.
        // For example, with a balance of 500 a bet of 300 enables it, but a bet of 500 does not.
        findViewById(R.id.double_bet).setEnabled(ChipHolderLayout.totalBet > 0 && usersChip > ChipHolderLayout.totalBet);
        findViewById(R.id.clear_all).setEnabled(ChipHolderLayout.totalBet > 0);
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
    }

    /**
     * Starts a table: it clears all shared and local maps, then gives the local player and every
     * listed player the same starting balance, value. With no players the table is solo and uses
     * the solo result history. With players it uses the tournament history and disables the manual
     * spin button.
     */
    public void setUsersChips(FrameLayout layout, long value, PlayerInfo... players) {
        this.chipsParentLayout = layout;
        // Both static maps are cleared before anything is re-seeded, so ids left over from a
        // previous table don't settle or reset.
        ChipHolderLayout.betMap.clear();
        ChipHolderLayout.totalBetMap.clear();
        usersChipsMap.clear();
        totalChipsMap.clear();
        totalChipsMap.put("me", UserPref.getInstance().getChipsPref());
        int chipsDrawable = ChipHolderLayout.chipsMap.get(String.valueOf(ChipHolderLayout.selectedChips));
        showChips.setImageResource(chipsDrawable);
        if (players.length > 0) {
            mLastBetResultLayout.addItems(UserPref.getInstance().getTournamentResult());
            findViewById(R.id.btn_spin).setEnabled(false);
        } else {
            mLastBetResultLayout.addItems(UserPref.getInstance().getSoloResult());
        }
        System.out.println(players.toString());
        // Each opponent gets a zero total bet, an empty bet list and the starting balance. Their
        // totals come from their PlayerInfo.
        for (PlayerInfo p : players) {
            ChipHolderLayout.totalBetMap.put(p.getUser_id(), 0L);
            ChipHolderLayout.betMap.put(p.getUser_id(), new ArrayList<>());
            usersChipsMap.put(p.getUser_id(), value);
            totalChipsMap.put(p.getUser_id(), p.getTotalchips());
        }
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        // The "me" entries are added after the loop. If a player id equalled "me", these values
        // would win.
        usersChipsMap.put("me", value);
        ChipHolderLayout.betMap.put("me", new ArrayList<>());
        ChipHolderLayout.totalBetMap.put("me", 0L);
        ChipHolderLayout.totalBet = 0;
        // Posted so reposition runs after layout, when the chip button has its final position.
        post(new Runnable() {
            @Override
            public void run() {
                boardLayout.reposition(showChips);
            }
        });
    }


    /**
     * Moves the table into spin mode with view animations, and only starts the wheel after the
     * character's frame animation has played. Every animation keeps its end state (fillAfter), so
     * resetTable must run the mirror-image animations to bring the views back.
     */
    private void requestSpin() {
        if (!canSpin()) {
            return;
        }
        if (playersBetCallback != null) {
            playersBetCallback.onSpinStarted();
        }
        mWheelLayout.predictNumber(false);
        // The coin picker is closed so it does not float over the spin animation.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        mWheelLayout.onPreSpin();
        spinParent.setVisibility(VISIBLE);
        // The image is cleared and the frame-animation drawable is set as the background. The cast
        // in the slide listener below depends on that background being an AnimationDrawable.
        characterFull.setImageResource(0);
        characterFull.setBackgroundResource(R.drawable.girl_anim);
        // The character moves a quarter of the parent's width left and an eighth of its height
        // down while doubling in size around its centre, over 800 ms.
        TranslateAnimation fromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.25f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.125f);
        ScaleAnimation anim = new ScaleAnimation(1, 2, 1, 2, 0.5f, 0.5f);
        AnimationSet aSet = new AnimationSet(true);
        aSet.setDuration(800);
        aSet.setInterpolator(new LinearOutSlowInInterpolator());
        aSet.addAnimation(fromRight);
        aSet.addAnimation(anim);
        aSet.setFillAfter(true);
        characterFull.startAnimation(aSet);
        // The board moves by half its own width and height, so it slides toward the lower right.
        TranslateAnimation fullBoardAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        fullBoardAnim.setDuration(800);
        fullBoardAnim.setFillAfter(true);
        fullBoardAnim.setInterpolator(new LinearOutSlowInInterpolator());
        fullBoard.startAnimation(fullBoardAnim);
        // The last-results strip slides two of its own widths to the right in 200 ms, out of view
        // before the larger moves finish.
        TranslateAnimation btnSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f);
        btnSlide.setDuration(200);
        btnSlide.setFillAfter(true);
        mLastBetResultLayout.startAnimation(btnSlide);
        // The wheel slides in from one width to the left and one and a half heights above its
        // place. Its end triggers the next stage.
        TranslateAnimation slideLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideLeft.setDuration(800);
        slideLeft.setFillAfter(true);
        slideLeft.setInterpolator(new LinearOutSlowInInterpolator());
        slideLeft.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // A hardware layer is used only while the frame animation plays. After 1000 ms it
                // is removed and the wheel spins, so the spin starts about 1.8 s after the
                // request.
                characterFull.post(new Runnable() {
                    @Override
                    public void run() {
                        characterFull.setLayerType(LAYER_TYPE_HARDWARE, null);
                        ((AnimationDrawable) characterFull.getBackground()).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                characterFull.setLayerType(LAYER_TYPE_NONE, null);
                                onSpin();
                            }
                        }, 1000);
                    }
                });
            }
        });
        mWheelLayout.startAnimation(slideLeft);
    }

    /**
     * Zooms the board and wheel to 1.3 times their size and pushes the character 500 px to the
     * left over 500 ms, while the wheel spin starts straight away.
     */
    private void onSpin() {
        AnimatorSet aSet2 = new AnimatorSet();
        aSet2.playTogether(ObjectAnimator.ofFloat(fullBoard, SCALE_X, 1.0f, 1.3f), ObjectAnimator.ofFloat(fullBoard, SCALE_Y, 1.0f, 1.3f), ObjectAnimator.ofFloat(mWheelLayout, SCALE_X, 1.0f, 1.3f), ObjectAnimator.ofFloat(mWheelLayout, SCALE_Y, 1.0f, 1.3f), ObjectAnimator.ofFloat(characterFull, TRANSLATION_X, 0.0f, -500.0f));
        aSet2.setDuration(500);
        // When the zoom ends, the character returns from the frame animation to its static image.
        aSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                characterFull.setBackgroundResource(0);
                characterFull.setImageResource(R.drawable.character);
            }
        });
        aSet2.start();
        mWheelLayout.onSpin();
    }

    /**
     * Zeroes only the local player's total and bet list. Other players' bets stay in place.
     */
    private void resetMyValues() {
        ChipHolderLayout.totalBet = 0;
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        ChipHolderLayout.totalBetMap.put("me", 0L);
        if (ChipHolderLayout.betMap.containsKey("me")) {
            final List<ChipHolderLayout.BetView> views = ChipHolderLayout.betMap.get("me");
            if (views != null)
                views.clear();
        }
    }

    /**
     * Clears every player's bets after a spin, tells the host each player's bet is now reset,
     * refreshes the local controls, and may end the game.
     */
    private void resetValues() {
        ChipHolderLayout.totalBet = 0;
        for (String playerId : ChipHolderLayout.totalBetMap.keySet()) {
            ChipHolderLayout.totalBetMap.put(playerId, 0L);
        }
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        for (String playerId : ChipHolderLayout.betMap.keySet()) {
            if (ChipHolderLayout.betMap.containsKey(playerId)) {
                final List<ChipHolderLayout.BetView> views = ChipHolderLayout.betMap.get(playerId);
                if (views != null)
                    views.clear();
            }
            // A value of -1 with a total bet of 0 is the reset notice sent for each player id in
            // betMap.
            if (playersBetCallback != null)
                playersBetCallback.onBetUpdate(playerId, -1, 0);
        }
        updateChipsValue(usersChipsMap.get("me"));
        if (playersBetCallback != null) {
            final int spinNumber = playersBetCallback.currentSpinNumber();
            // From spin 10 on, every reset ends the game. The winner is the id with the largest
            // balance. Because the comparison is strict, a tie keeps whichever id HashMap
            // iteration reached first.
            if (spinNumber >= 10) {
                long maxChips = -1;
                String userId = "";
                for (String id : usersChipsMap.keySet()) {
                    // On spin 12 the local player is left out of the winner search.
                    if (id.equals("me") && spinNumber == 12) continue;
                    long chips = usersChipsMap.get(id);
                    if (maxChips < chips) {
                        maxChips = chips;
                        userId = id;
                    }
                }
                // The winner's total from totalChipsMap is reported, not its balance.
                this.playersBetCallback.onGameFinished(userId, totalChipsMap.get(userId));
            }
        }
    }

    /**
     * Reverses the spin-mode animations and clears all chips from the board. Bet values are reset
     * only when the wheel has slid back out.
     */
    private void resetTable() {
        clearTable();
        AnimatorSet aSet2 = new AnimatorSet();

        aSet2.playTogether(ObjectAnimator.ofFloat(fullBoard, SCALE_X, 1.3f, 1.0f), ObjectAnimator.ofFloat(fullBoard, SCALE_Y, 1.3f, 1.0f), ObjectAnimator.ofFloat(mWheelLayout, SCALE_X, 1.3f, 1.0f), ObjectAnimator.ofFloat(mWheelLayout, SCALE_Y, 1.3f, 1.0f), ObjectAnimator.ofFloat(characterFull, TRANSLATION_X, -500.0f, 0.0f));
        // The board and wheel shrink back from 1.3 to normal size and the character returns from
        // -500 px, over 100 ms after a 200 ms delay.
        aSet2.setDuration(100);
        aSet2.setStartDelay(200);
        aSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        aSet2.start();


        // The last-results strip slides back in from two widths to the right. The 800 ms offset
        // starts it only after the main moves have finished.
        TranslateAnimation btnSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        btnSlide.setStartOffset(800);
        btnSlide.setDuration(200);
        btnSlide.setFillAfter(true);
        mLastBetResultLayout.startAnimation(btnSlide);

        TranslateAnimation fromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.25f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.125f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ScaleAnimation anim = new ScaleAnimation(2, 1, 2, 1, 0.5f, 0.5f);
        AnimationSet aSet = new AnimationSet(true);
        aSet.setDuration(800);
        aSet.setInterpolator(new LinearOutSlowInInterpolator());
        aSet.addAnimation(fromLeft);
        aSet.addAnimation(anim);
        aSet.setFillAfter(true);
        characterFull.startAnimation(aSet);

        TranslateAnimation fullBoardAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.f);
        fullBoardAnim.setDuration(800);
        fullBoardAnim.setFillAfter(true);
        fullBoardAnim.setInterpolator(new LinearOutSlowInInterpolator());
        fullBoard.startAnimation(fullBoardAnim);

        // The wheel slides back to one width left and one and a half heights up, where requestSpin
        // started it.
        TranslateAnimation slideLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
        slideLeft.setDuration(800);
        slideLeft.setFillAfter(true);
        slideLeft.setInterpolator(new LinearOutSlowInInterpolator());
        slideLeft.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                spinParent.setVisibility(INVISIBLE);
                // totalBet is still set at this point because resetValues runs after it. The
                // result banner therefore fades out over 5 s only if the local player had bet.
                if (ChipHolderLayout.totalBet > 0) {
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tvWonValue, View.ALPHA, 1.0f, 0.0f);
                    fadeOut.setInterpolator(new LinearOutSlowInInterpolator());
                    fadeOut.setDuration(5000);
                    fadeOut.start();
                }
                // Bets are cleared and the game-end check runs before the host is told the spin is
                // finished.
                resetValues();
                if (playersBetCallback != null)
                    playersBetCallback.onSpinFinished();
            }
        });
        mWheelLayout.startAnimation(slideLeft);

    }

    /**
     * Toggles the coin picker: a second press dismisses it.
     */
    private void showChips(View v) {
        if (popupWindow == null) return;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.show(v);
        }
    }

    /**
     * Builds the tag lookup from the two queen cells and every RowNumberView directly inside the
     * board. Holders anywhere else are not included.
     */
    private void initMap() {
        layoutHashMap.clear();
        ChipHolderLayout redQueen = ((QueenView) findViewById(R.id.red_queen)).holderLayout();
        ChipHolderLayout blackQueen = ((QueenView) findViewById(R.id.black_queen)).holderLayout();
        layoutHashMap.put(redQueen.getTag().toString(), redQueen);
        layoutHashMap.put(blackQueen.getTag().toString(), blackQueen);
        LinearLayout board = findViewById(R.id.lin_board);
        for (int i = 0; i < board.getChildCount(); i++) {
            View cellTable = board.getChildAt(i);
            if (cellTable instanceof RowNumberView) {
                ChipHolderLayout holderLayout = ((RowNumberView) cellTable).getHolderLayout();
                layoutHashMap.put(holderLayout.getTag().toString(), holderLayout);
            }
        }
    }

    /**
     * Places a random bet for a non-local player. Users missing from the balance map or the
     * total-bet map are ignored.
     */
    public void autoBet(String user, View anchor) {
        if (!usersChipsMap.containsKey(user) ||
                !ChipHolderLayout.totalBetMap.containsKey(user)) {
            return;
        }
        // Runs on the anchor's message queue, so the anchor's screen position is read after it has
        // been laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                long userTotalChips = usersChipsMap.get(user);
                // The stake is the balance times a random fraction capped at 0.5. For example, a
                // balance of 1000 with a draw of 0.8 stakes 500, and a draw of 0.2 stakes 200. The
                // stake is then split into chips.
                List<Integer> chips = ChipHolderLayout.distribute((long) (userTotalChips * Math.min(0.5f, random.nextFloat())));
                // The candidate tags are the row tags plus the two queens, the same set that
                // clearTable walks.
                List<String> tags = new ArrayList<>(RowNumberView.rowMaps.keySet());
                tags.add("black_queen");
                tags.add("red_queen");
                int size = tags.size();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                for (int chip : chips) {
                    // draws past the end of the tag list all land on the third tag
                    int n = random.nextInt(size + 5);
                    if (n >= size) n = 2;
                    String tag = tags.get(n);
                    // Screen-location checking is on only when the anchor's x is non-zero and
                    // there are fewer than 10 tags.
                    if (addBotBet(user, tag, chip, location, location[0] != 0 && size < 10)) {
                        // The balance is reduced only for chips the holder accepted. Each accepted
                        // chip sends the host the new balance and that user's total bet.
                        long value = usersChipsMap.get(user) - chip;
                        usersChipsMap.put(user, value);
                        if (playersBetCallback != null) {
                            playersBetCallback.onBetUpdate(user, value, ChipHolderLayout.totalBetMap.get(user));
                        }
                    }
                }
                // One bulk sound plays per auto-bet, and only if at least one chip was drawn.
                if (chips.size() > 0) {
                    SoundManager.getInstance().play(getContext(), SoundManager.Sound.BET_BULK);
                }

            }
        });
    }

    public void setOnPlayersBetCallback(IOnPlayersBetCallback playersBetCallback) {
        this.playersBetCallback = playersBetCallback;
    }

    public void startSpin() {
        requestSpin();
    }

    /**
     * Returns true, so requestSpin goes ahead on every call.
     */
    private boolean canSpin() {
        return true;
    }

    /**
     * Removes all chip views from the row cells and the two queen cells. Tags that initMap did not
     * register are skipped.
     */
    public void clearTable() {
        final List<String> keys = new ArrayList<>(RowNumberView.rowMaps.keySet());
        keys.add("black_queen");
        keys.add("red_queen");
        for (String key : keys) {
            if (layoutHashMap.containsKey(key)) {
                final ChipHolderLayout holderLayout = layoutHashMap.get(key);
                if (holderLayout != null)
                    holderLayout.removeAllViews();
            }
        }
    }

    /**
     * Places one bot chip on the cell with the given tag. It returns false when the tag has no
     * holder or the user has no balance, and otherwise returns whatever the holder's addByBotUser
     * reports.
     */
    private boolean addBotBet(String userId, String tag, int chips, final int[] location, boolean checkScreenLocation) {
        if (!layoutHashMap.containsKey(tag) ||
                !usersChipsMap.containsKey(userId)) {
            return false;
        }
        final ChipHolderLayout holderLayout = layoutHashMap.get(tag);
        long userChips = usersChipsMap.get(userId);
        return holderLayout.addByBotUser(chipsParentLayout, userId, chips, userChips, location, checkScreenLocation);
    }

    /**
     * Events sent to the host screen. In onBetUpdate, -1 is passed as the value during the
     * per-spin reset and as the total bet after settlement.
     */
    public interface IOnPlayersBetCallback {
        void onBetUpdate(String userid, long value, long totalBet);

        void onSpinStarted();

        void onSpinFinished();

        void onGameFinished(String winner, long chips);

        int currentSpinNumber();

        void onUserChipsUpdated(long chips);

        void onUserRemoved(String id);

        void onBetBenefit(String id, long benefit, long betChips);
    }

    /**
     * Spin settlement on this table always uses the tournament rules.
     */
    long calculateBenefit(String number, int result) {
        return calculateTournamentBenefit(number, result);
    }

    /**
     * Settles the spin for every player in betMap. A bet on the result tag pays chips times valueX
     * plus the stake back; losing bets pay nothing. The method returns the local player's net gain
     * over all stakes, updates balances and notifies the host.
     */
    private long calculateTournamentBenefit(String resultNubmer, int result) {
        final JSONArray array = new JSONArray();
        // The result is saved to the tournament history first, and the strip is refreshed with
        // what the save returns.
        mLastBetResultLayout.addItems(UserPref.getInstance().saveTournamentResult(resultNubmer));
        long meBenifit = 0;
        for (String player : ChipHolderLayout.betMap.keySet()) {
            long myPlayerTotalBetValue = 0;
            long myPlayerWinningValue = 0;
            long chipsWon = 0;
            final List<ChipHolderLayout.BetView> selectedNumbers = ChipHolderLayout.betMap.get(player);
            boolean isWon = false;
            // The local player's bets are copied for rebate before settlement, and their chip sum
            // becomes the rebate amount.
            if (player.equals("me") && selectedNumbers.size() > 0) {
                rebateList.clear();
                rebateList.addAll(selectedNumbers);
                rebateAmount = 0;
                for (ChipHolderLayout.BetView selectedChip : selectedNumbers) {
                    rebateAmount += selectedChip.chips;
                }
                undoBet.setImageResource(R.drawable.ic_rebate_button);
            }
            for (ChipHolderLayout.BetView number : selectedNumbers) {

                if (number.tag.equals(resultNubmer)) {
                    // Worked example: 100 chips on the result tag with valueX 2 pays 100*2 + 100 =
                    // 300.
                    chipsWon += ((number.chips * number.valueX) + number.chips);
                    myPlayerWinningValue += number.chips;
                    isWon = true;
                } else {
                    myPlayerTotalBetValue += number.chips;
                }
            }
            // After this line myPlayerTotalBetValue holds every stake, winning or losing.
            // Continuing the example with another 50 on a different tag, the total is 150.
            myPlayerTotalBetValue += myPlayerWinningValue;
            // In the example, netWin = 300 - (150 - 100) = 250.
            final long netWin = chipsWon - (myPlayerTotalBetValue - myPlayerWinningValue);

            if (player.equalsIgnoreCase("me")) {
                // The queen win handler runs only when result equals 40 and the local player had
                // chips on the winning tag.
                if (result == 40 && myPlayerWinningValue > 0) {
                    userWonWithQueen(resultNubmer, myPlayerWinningValue);
                }
                // Subtracting the winning stake gives the gain over all stakes: 250 - 100 = 150 in
                // the example, that is 300 paid minus 150 staked.
                meBenifit = netWin - myPlayerWinningValue;
                // Stakes were taken when the bets were placed, so only the payout is added back.
                // When nothing was won the map is left unchanged, and chipsValue equals the
                // current balance for the removal check.
                long chipsValue = (usersChipsMap.get("me") + chipsWon);
                if (chipsWon > 0)
                    usersChipsMap.put("me", chipsValue);
                // A player whose balance after payout is zero or less is reported as removed.
                if (chipsValue <= 0 && playersBetCallback != null) {
                    playersBetCallback.onUserRemoved("me");
                }
                if (playersBetCallback != null)
                    playersBetCallback.onBetBenefit(player, meBenifit, myPlayerTotalBetValue);
                try {
                    array.put(createSpinJsonSolo(resultNubmer, (myPlayerTotalBetValue), isWon, totalChipsMap.get("me")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Other players are settled only if they have a balance entry. Each gets the same
                // payout rule and a balance update, with -1 as the total bet.
                if (usersChipsMap.containsKey(player)) {
                    long benefit = netWin - myPlayerWinningValue;
                    long chipsValue = (usersChipsMap.get(player) + chipsWon);
                    if (chipsWon > 0)
                        usersChipsMap.put(player, chipsValue);

                    if (chipsValue <= 0 && playersBetCallback != null) {
                        playersBetCallback.onUserRemoved(player);
                    }
                    try {
                        array.put(createSpinJsonOne(resultNubmer, myPlayerTotalBetValue, totalChipsMap.get(player), isWon, player));

                        if (playersBetCallback != null) {
                            playersBetCallback.onBetUpdate(player, chipsValue, -1);
                            playersBetCallback.onBetBenefit(player, benefit, myPlayerTotalBetValue);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return meBenifit;
    }

    /**
     * Builds one player's result record for the local user under the id stored in preferences.
     * "ispinonly" is true when nothing was bet.
     */
    private static JSONObject createSpinJsonSolo(String resultNumber,
                                                 long totalBet,
                                                 boolean isWon,
                                                 long totalUserChips) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("result_number", resultNumber);
        jsonObject.put("userid", UserPref.getInstance().getUserId());
        jsonObject.put("total_bet", totalBet);
        jsonObject.put("ispinonly", totalBet == 0);
        jsonObject.put("betwon", isWon);
        jsonObject.put("total_chips", totalUserChips);
        return jsonObject;
    }

    /**
     * Same record as the solo form, for any player. The id "me" (in any case) is swapped for the
     * stored local user id.
     */
    private static JSONObject createSpinJsonOne(String resultNumber,
                                                long totalBet,
                                                long totalUserChips,
                                                boolean isWon,
                                                String player
    ) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("result_number", resultNumber);
        if (player.equalsIgnoreCase("me")) {
            player = UserPref.getInstance().getUserId();
        }
        jsonObject.put("userid", player);
        jsonObject.put("total_bet", totalBet);
        jsonObject.put("ispinonly", totalBet == 0);
        jsonObject.put("betwon", isWon);
        jsonObject.put("total_chips", totalUserChips);
        return jsonObject;
    }


    /**
     * Passes this view on to the queen-win handling in GameLayout.
     */
    private void userWonWithQueen(String resultNumber, long chips) {
        GameLayout.userWonWithQueen(this, resultNumber, chips);
    }


}
