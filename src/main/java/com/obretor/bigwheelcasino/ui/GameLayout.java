/*
 * Hosts the game table: the betting board, chip controls, result strip and spin wheel, with button
 * clicks wired to bet actions and to the spin sequence. Bet state lives in static fields of
 * ChipHolderLayout (betMap and totalBetMap keyed by user id, with "me" for the local player, plus
 * totalBet and selectedChips), which this class clears, reads and zeroes. A spin goes requestSpin,
 * then its entry animations, then onSpin; the wheel's listener sends result calculation to
 * calculateBenefit, which settles solo or live bets, credits chips and posts the round to the
 * server, and sends the end of the spin to onSpinEnd, which shows win or loss feedback before
 * resetTable reverses the animations and clears the bets. setUsersChips has to run before autoBet,
 * rebate or double bets, because it sets chipsParentLayout and seeds the per-user maps.
 */
package com.obretor.bigwheelcasino.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.util.SimpleAnimationListener;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLayout extends FrameLayout {
    private LastBetResultLayout mLastBetResultLayout;
    private SpinWheelLayout mWheelLayout;
    private TextView tvLostValue;
    private TextView tvBet;
    private ImageView undoBet, showChips;
    private View fullBoard;
    private ImageView characterFull;
    private View spinParent;
    private FrameLayout frameLayoutChips;
    private SelectCoinPopup popupWindow;
    private GameBoardLayout boardLayout;
    /**
     * Snapshot of the local player's bets from the last settled round, which the rebate button
     * places again; it is replaced only when that round had bets.
     */
    private final List<ChipHolderLayout.BetView> rebateList = new ArrayList<>();
    /**
     * Sum of the chips in rebateList, compared with the stored balance to decide whether a rebate
     * is affordable.
     */
    private long rebateAmount = 0;
    /**
     * Set when the server answers true to a posted round, cleared by requestSpin and
     * animateLevelUp, so a late answer never carries past the next spin.
     */
    private boolean shouldShowLevelUp = false;
    private FrameLayout chipsParentLayout;
    /**
     * Other players' chip balances, tracked locally: each successful bot bet lowers them and each
     * win raises them.
     */
    private final Map<String, Long> usersChipsMap = new HashMap<>();

    private KonfettiView viewKonfetti;
    /**
     * Built on the first celebration and reused after that.
     */
    private ParticleSystem system;

    /**
     * Chip holders keyed by their view tag, filled by initMap and used by clearTable and addBotBet
     * to reach a betting spot by name.
     */
    private final Map<String, ChipHolderLayout> layoutHashMap = new HashMap<>();

    public interface IOnPlayersBetCallback {
        void onBetUpdate(String userId, long totalChips, long totalBet);

        void onBetBenefit(String userId, long benefit, long totalBet);

        void onSpinFinished();

        void onSpinStarted();
    }

    private IOnPlayersBetCallback playersBetCallback;

    public GameLayout(Context context) {
        super(context);
        init();
    }

    public GameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Resets the shared betMap to a single empty "me" entry, inflates the table and wires every
     * control. Because betMap is static, building another GameLayout wipes bets held by an earlier
     * one.
     */
    private void init() {
        ChipHolderLayout.betMap.clear();
        ChipHolderLayout.betMap.put("me", new ArrayList<>());

        inflate(getContext(), R.layout.layout_game_table, this);
        mLastBetResultLayout = findViewById(R.id.lbr_layout);
        mWheelLayout = findViewById(R.id.spin_layout);
        tvLostValue = findViewById(R.id.tv_lost_value);
        // Alpha 0 keeps the loss text hidden; resetTable later treats an alpha of exactly 1 as the
        // sign that a loss was shown this round.
        tvLostValue.setAlpha(0.0f);
        fullBoard = findViewById(R.id.rel_full_board);
        characterFull = findViewById(R.id.character_anim);
        spinParent = findViewById(R.id.spin_parent);
        // The spin area stays hidden until requestSpin makes it visible, and the end of
        // resetTable's wheel animation hides it again.
        spinParent.setVisibility(INVISIBLE);
        frameLayoutChips = findViewById(R.id.layer_chips);
        tvBet = findViewById(R.id.tv_btn_bet);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvBet, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        showChips = findViewById(R.id.show_chips);
        boardLayout = findViewById(R.id.lin_board);
        undoBet = findViewById(R.id.undo_bet);
        undoBet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo takes priority, and a rebate is tried only when boardLayout.undoBet()
                // returns false, a previous round's bets exist and their total fits the stored
                // balance.
                if (!boardLayout.undoBet() && rebateList.size() > 0 && rebateAmount <= UserPref.getInstance().getChips()) {
                    boardLayout.rebate(chipsParentLayout, view, rebateList);
                }
            }
        });
        findViewById(R.id.clear_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boardLayout.clearAllChips();
                resetMyValues();
            }
        });

        findViewById(R.id.double_bet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses only when the current total exceeds the balance; for example, totalBet
                // 500 with 400 chips returns here, while 400 with 400 goes on to doubleBet.
                if (ChipHolderLayout.totalBet > UserPref.getInstance().getChips()) return;
                boardLayout.doubleBet(chipsParentLayout, view);
            }
        });
        showChips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().play(GameLayout.this.getContext(), SoundManager.Sound.CLICK);
                showChips(view);
            }
        });

        findViewById(R.id.btn_spin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSpin();
            }
        });

        popupWindow = SelectCoinPopup.create(getContext(), frameLayoutChips, new SelectCoinPopup.IOnCoinSelectListener() {
            @Override
            public void onSelected(int amount) {
                ChipHolderLayout.selectedChips = amount;
                // The amount must be a key of chipsMap, because unboxing the lookup to int needs a
                // non-null value.
                int res = ChipHolderLayout.chipsMap.get(String.valueOf(amount));
                showChips.setImageResource(res);
            }

            @Override
            public void onDismiss() {
                frameLayoutChips.setVisibility(INVISIBLE);
            }
        });
        mWheelLayout.predictNumber(true);
        mWheelLayout.setSpinListener(new SpinWheelLayout.IOnSpinListener() {
            @Override
            public void onSpinEnd(long benefit, boolean isWin) {

                //show win
                if (ChipHolderLayout.totalBet > 0) {
                    if (isWin) {
                        SoundManager.getInstance().play(getContext(), SoundManager.Sound.WON);
                        animateWonUp(benefit);
                    } else {
                        // After a loss, a pending level-up shows at once; after a win it waits
                        // until the win overlay has faded (see animateWonUp). The lose sound is
                        // skipped in that case because animateLevelUp plays the win sound.
                        if (shouldShowLevelUp) {
                            animateLevelUp();
                        }
                        if (benefit < 0) {
                            if (!shouldShowLevelUp) {
                                SoundManager.getInstance().play(getContext(), SoundManager.Sound.LOSE);
                            }
                            // Built from the absolute value, so a benefit of -300 gives "$ " +
                            // formatChips(300) + " Lost ". This branch runs only when isWin is
                            // false, so the lost background is chosen.
                            String cash = "$ " + ViewUtils.formatChips(Math.abs(benefit)) + " Lost ";
                            tvLostValue.setBackgroundResource(isWin ? R.drawable.bg_won_text : R.drawable.bg_lost_text);
                            tvLostValue.setText(cash);
                            tvLostValue.setAlpha(1.0f);
                        }
                    }
                }
                // Runs after every spin, with or without a bet, which puts the board back and
                // resets all players' bets.
                resetTable();
            }

            @Override
            public long onCalculateResult(String number, int result) {
                return calculateBenefit(number, result);
            }

            @Override
            public boolean canUserSpin() {
                return canSpin();
            }
        });

        // The listener is stored statically in ChipHolderLayout, so the most recently created
        // GameLayout receives these events.
        ChipHolderLayout.setChipsListener(new ChipHolderLayout.IChipAddedListener() {
            @Override
            public void onChipChanged(int amount) {
                SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);
                int res = ChipHolderLayout.chipsMap.get(String.valueOf(amount));
                showChips.setImageResource(res);
            }

            @Override
            public long getMaxBet() {
                return UserPref.getInstance().getChips();
            }

            @Override
            public void onUpdate(long chipsToAdd) {
                // The change is applied to the stored balance first, so updateChipsValue below
                // sees the new figure.
                UserPref.getInstance().addChips(chipsToAdd, false);
                updateChipsValue(UserPref.getInstance().getChips());
            }
        });
        initMap();
    }

    /**
     * Refreshes the controls against a balance. It clamps the selected chip to what
     * ChipHolderLayout.canMaxBet allows, switches the undo button between undo and rebate, enables
     * double and clear, and shows the bet total.
     */
    private void updateChipsValue(long currentChips) {
        int canPlaceMost = ChipHolderLayout.canMaxBet(ChipHolderLayout.selectedChips, currentChips);
        // The selection changes only to a positive value, so with no affordable chip the old
        // selection stays and hasCoin becomes false.
        if (ChipHolderLayout.selectedChips != canPlaceMost && canPlaceMost > 0) {
            ChipHolderLayout.selectedChips = canPlaceMost;
            if (ChipHolderLayout.listener != null) {
                ChipHolderLayout.listener.onChipChanged(canPlaceMost);
            }
        }
        // A rebate is offered only between rounds: no bet placed yet, an earlier snapshot, and
        // enough chips. With rebateAmount 1000 and 800 chips, the undo icon shows, disabled
        // because totalBet is 0.
        if (rebateList.size() > 0 && ChipHolderLayout.totalBet == 0 && rebateAmount <= currentChips) {
            undoBet.setImageResource(R.drawable.ic_rebate_button);
            undoBet.setEnabled(true);
        } else {
            undoBet.setImageResource(R.drawable.ic_undo_button);
            undoBet.setEnabled(ChipHolderLayout.totalBet > 0);
        }
        ChipHolderLayout.hasCoin = canPlaceMost > 0;
        // Double needs the balance to be strictly above the current total, whereas the click
        // handler refuses only when the total is greater than the balance.
        findViewById(R.id.double_bet).setEnabled(ChipHolderLayout.totalBet > 0 && currentChips > ChipHolderLayout.totalBet);
        findViewById(R.id.clear_all).setEnabled(ChipHolderLayout.totalBet > 0);

        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
    }

    /**
     * Prepares a round for the given players. Passing any player switches to live mode, which
     * loads the live result history and disables the spin button, so spins then have to come
     * through startSpin. Passing none loads the solo history.
     */
    public void setUsersChips(FrameLayout holder, PlayerInfo... player) {
        chipsParentLayout = holder;
        // The maps are cleared and then reseeded with each player plus "me", so betMap holds
        // exactly one entry only when no players were passed; calculateBenefit relies on this to
        // choose solo settlement. Players with the same id collapse into one entry.
        ChipHolderLayout.betMap.clear();
        ChipHolderLayout.totalBetMap.clear();
        usersChipsMap.clear();
        int res = ChipHolderLayout.chipsMap.get(String.valueOf(ChipHolderLayout.selectedChips));
        showChips.setImageResource(res);
        if (player.length > 0) {
            mLastBetResultLayout.addItems(UserPref.getInstance().getLiveResult());
            findViewById(R.id.btn_spin).setEnabled(false);
        } else {
            mLastBetResultLayout.addItems(UserPref.getInstance().getSoloResult());
        }
        System.out.println(player.toString());
        for (PlayerInfo info : player) {
            ChipHolderLayout.totalBetMap.put(info.getUser_id(), 0L);
            ChipHolderLayout.betMap.put(info.getUser_id(), new ArrayList<>());
            usersChipsMap.put(info.getUser_id(), info.getTotalchips());
        }
        ChipHolderLayout.betMap.put("me", new ArrayList<>());
        ChipHolderLayout.totalBetMap.put("me", 0L);
        ChipHolderLayout.totalBet = 0;
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        // Posted so that reposition runs after layout, when showChips has its measured position.
        post(new Runnable() {
            @Override
            public void run() {
                boardLayout.reposition(showChips);
            }
        });
    }

    /**
     * Starts a spin. It notifies the callback, closes the chip popup, then animates the character,
     * board, result strip and wheel into place. When the wheel's slide-in ends, it plays the
     * character's frame animation for 1000 ms and then calls onSpin.
     */
    private void requestSpin() {
        if (!canSpin()) return;

        if (playersBetCallback != null) {
            playersBetCallback.onSpinStarted();
        }
        // Cleared so that a level-up from an earlier round cannot show again; a server answer
        // during this spin can set it once more.
        shouldShowLevelUp = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        mWheelLayout.onPreSpin();
        spinParent.setVisibility(VISIBLE);
        // The frame-animation drawable goes on the background because the cast to
        // AnimationDrawable further down reads the background.
        characterFull.setImageResource(0);
        characterFull.setBackgroundResource(R.drawable.girl_anim);
        // Moves the character a quarter of the parent's width to the left and an eighth of its
        // height down, while scaling it 2x about its centre; fillAfter holds the end state until
        // resetTable reverses it.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.25f,
                Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.125f);

        ScaleAnimation scale = new ScaleAnimation(1, 2f, 1, 2f, 0.5f, 0.5f);


        AnimationSet set = new AnimationSet(true);
        set.setDuration(800);
        set.setInterpolator(new LinearOutSlowInInterpolator());
        set.addAnimation(animation);
        set.addAnimation(scale);
        set.setFillAfter(true);
        characterFull.startAnimation(set);


        // Moves the board by half its own width and height.
        TranslateAnimation animation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(800);
        animation1.setFillAfter(true);
        animation1.setInterpolator(new LinearOutSlowInInterpolator());
        fullBoard.startAnimation(animation1);

        // Slides the result strip out to the right by twice its width in 200 ms.
        TranslateAnimation animation3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0f);
        animation3.setDuration(200);
        animation3.setFillAfter(true);
        mLastBetResultLayout.startAnimation(animation3);

        // Brings the wheel in from one width to the left and 1.5 heights above into its resting
        // place; the end of this slide drives the rest of the spin.
        TranslateAnimation animation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0f);
        animation2.setDuration(800);
        animation2.setFillAfter(true);
        animation2.setInterpolator(new LinearOutSlowInInterpolator());
        animation2.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                characterFull.post(new Runnable() {
                    @Override
                    public void run() {
                        // A hardware layer is kept only while the frame animation runs and is
                        // dropped before onSpin starts the zoom.
                        characterFull.setLayerType(LAYER_TYPE_HARDWARE, null);
                        final AnimationDrawable frameAnimation = (AnimationDrawable) characterFull.getBackground();
                        frameAnimation.start();
                        // This Handler is created inside a post on the view, so it binds to the UI
                        // thread's looper.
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
        mWheelLayout.startAnimation(animation2);
    }

    /**
     * Zooms the board and wheel to 1.3x and slides the character 500 px to the left over 500 ms,
     * while the wheel starts spinning at the same moment. When the zoom ends, the character's
     * background animation is replaced by a still image.
     */
    private void onSpin() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(fullBoard, View.SCALE_X, 1f, 1.3f),
                ObjectAnimator.ofFloat(fullBoard, View.SCALE_Y, 1f, 1.3f),
                ObjectAnimator.ofFloat(mWheelLayout, View.SCALE_X, 1f, 1.3f),
                ObjectAnimator.ofFloat(mWheelLayout, View.SCALE_Y, 1f, 1.3f),
                ObjectAnimator.ofFloat(characterFull, View.TRANSLATION_X, 0, -500));
        set.setDuration(500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                characterFull.setBackgroundResource(0);
                characterFull.setImageResource(R.drawable.character);
            }
        });
        set.start();

        mWheelLayout.onSpin();
    }

    /**
     * Clears only the local player's total and bet list, as the clear-all button needs; other
     * players' entries stay. Unlike resetValues, it does not refresh the buttons.
     */
    private void resetMyValues() {
        ChipHolderLayout.totalBet = 0;
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        ChipHolderLayout.totalBetMap.put("me", 0L);
        if (ChipHolderLayout.betMap.containsKey("me")) {
            List<ChipHolderLayout.BetView> betViews = ChipHolderLayout.betMap.get("me");
            if (betViews != null) {
                betViews.clear();
            }
        }
    }

    /**
     * Zeroes every user's total, empties every bet list and reports each user through onBetUpdate
     * with totalChips -1 and totalBet 0. It then refreshes the controls, which now see totalBet 0
     * and can offer the rebate.
     */
    private void resetValues() {
        ChipHolderLayout.totalBet = 0;
        for (String key : ChipHolderLayout.totalBetMap.keySet()) {
            ChipHolderLayout.totalBetMap.put(key, 0L);
        }
        tvBet.setText(ViewUtils.getChipsFormattedDecimal(ChipHolderLayout.totalBet));
        for (String user : ChipHolderLayout.betMap.keySet()) {
            if (ChipHolderLayout.betMap.containsKey(user)) {
                List<ChipHolderLayout.BetView> betViews = ChipHolderLayout.betMap.get(user);
                if (betViews != null) {
                    betViews.clear();
                }
            }
            if (playersBetCallback != null) {
                playersBetCallback.onBetUpdate(user, -1, 0);
            }
        }
        updateChipsValue(UserPref.getInstance().getChips());

    }

    /**
     * Reverses the spin layout. It first removes every chip view, scales the board back after a
     * 200 ms delay, returns the result strip after an 800 ms offset, and moves the character,
     * board and wheel back over 800 ms. The wheel's end then hides the spin area, fades the loss
     * text, resets all bets and reports the finish.
     */
    private void resetTable() {
        clearTable();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(fullBoard, View.SCALE_X, 1.3f, 1f),
                ObjectAnimator.ofFloat(fullBoard, View.SCALE_Y, 1.3f, 1f),
                ObjectAnimator.ofFloat(characterFull, View.TRANSLATION_X, -500, 0));
        set.setDuration(100);
        set.setStartDelay(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        set.start();
        TranslateAnimation animationLast = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0f);
        animationLast.setStartOffset(800);
        animationLast.setDuration(200);
        animationLast.setFillAfter(true);
        mLastBetResultLayout.startAnimation(animationLast);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.25f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.125f, Animation.RELATIVE_TO_PARENT, 0f);

        ScaleAnimation scale = new ScaleAnimation(2, 1f, 2, 1f, 0.5f, 0.5f);


        AnimationSet set1 = new AnimationSet(true);
        set1.setDuration(800);
        set1.setInterpolator(new LinearOutSlowInInterpolator());
        set1.addAnimation(animation);
        set1.addAnimation(scale);
        set1.setFillAfter(true);
        characterFull.startAnimation(set1);

        TranslateAnimation animation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0f);
        animation1.setDuration(800);
        animation1.setFillAfter(true);
        animation1.setInterpolator(new LinearOutSlowInInterpolator());
        fullBoard.startAnimation(animation1);
        TranslateAnimation animation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.5f);
        animation2.setDuration(800);
        animation2.setFillAfter(true);
        animation2.setInterpolator(new LinearOutSlowInInterpolator());
        animation2.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                spinParent.setVisibility(INVISIBLE);
                // The alpha is 1 only if onSpinEnd wrote a loss this round; totalBet is still
                // nonzero because resetValues runs after this, and the text fades over 5 s.
                if (ChipHolderLayout.totalBet > 0 && tvLostValue.getAlpha() == 1) {
                    ObjectAnimator animWon = ObjectAnimator.ofFloat(tvLostValue, View.ALPHA, 1, 0);
                    animWon.setInterpolator(new LinearOutSlowInInterpolator());
                    animWon.setDuration(5000);
                    animWon.start();
                }
                resetValues();
                if (playersBetCallback != null) {
                    playersBetCallback.onSpinFinished();
                }
            }
        });
        mWheelLayout.startAnimation(animation2);

    }

    /**
     * Toggles the chip popup: a tap while it is open closes it.
     */
    private void showChips(View view) {
        if (popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing()) popupWindow.dismiss();
        else {
            popupWindow.show(view);
        }
    }

    /**
     * Maps each holder's tag string to its holder: the two queen spots plus one per RowNumberView
     * child of the board. Holders that share a tag overwrite each other, so the last one wins.
     */
    private void initMap() {
        layoutHashMap.clear();
        final ChipHolderLayout redQueen = ((QueenView) findViewById(R.id.red_queen)).holderLayout();
        final ChipHolderLayout blackQueen = ((QueenView) findViewById(R.id.black_queen)).holderLayout();

        layoutHashMap.put(redQueen.getTag().toString(), redQueen);
        layoutHashMap.put(blackQueen.getTag().toString(), blackQueen);

        LinearLayout board = findViewById(R.id.lin_board);
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i) instanceof RowNumberView) {
                ChipHolderLayout layout = ((RowNumberView) board.getChildAt(i)).getHolderLayout();
                layoutHashMap.put(layout.getTag().toString(), layout);
            }
        }
    }

    /**
     * Places a bot's bets for a known player. The stake is a random share of the bot's balance
     * capped at 30%: with 10000 chips, nextFloat 0.7 gives 3000 and 0.1 gives 1000.
     * ChipHolderLayout.distribute splits that stake into chip amounts, and each amount goes on a
     * randomly picked spot.
     */
    public void autoBet(String id, final View anchor) {
        if (usersChipsMap.containsKey(id) && ChipHolderLayout.totalBetMap.containsKey(id)) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    Random random = new Random();
                    long chips = usersChipsMap.get(id);
                    List<Integer> chipsList = ChipHolderLayout.distribute((long) (Math.min(0.3f, random.nextFloat()) * chips));
                    List<String> tags = new ArrayList<>(RowNumberView.rowMaps.keySet());
                    tags.add("black_queen");
                    tags.add("red_queen");
                    int max = tags.size();
                    int location[] = new int[2];
                    anchor.getLocationOnScreen(location);
                    for (Integer bet : chipsList) {
                        // The index is drawn from [0, max+5), and the five values past the end all
                        // fall back to index 2, which weights that spot; with 14 tags, draws of 14
                        // to 18 all pick index 2.
                        int ran = random.nextInt(max + 5);
                        if (ran >= max) ran = 2;
                        String tag = tags.get(ran);
                        // The overlapping flag is true only when the anchor has a nonzero screen x
                        // and fewer than 10 spots exist. Only bets that addBotBet accepts lower
                        // the balance and are reported.
                        if (addBotBet(id, tag, bet, location, location[0] != 0 && max < 10)) {
                            // Each bet is taken from the updated balance, so later bets in the
                            // batch are checked against what is left.
                            long newValue = usersChipsMap.get(id) - bet;
                            usersChipsMap.put(id, newValue);
                            if (playersBetCallback != null) {
                                playersBetCallback.onBetUpdate(id, newValue, ChipHolderLayout.totalBetMap.get(id));
                            }
                        }
                    }
                    // One bulk sound plays per batch whenever distribute returned any amounts,
                    // even if every placement was refused.
                    if (chipsList.size() > 0) {
                        SoundManager.getInstance().play(getContext(), SoundManager.Sound.BET_BULK);
                    }
                }
            });
        }
    }

    public void setOnPlayersBetCallback(IOnPlayersBetCallback callback) {
        this.playersBetCallback = callback;
    }

    /**
     * The public way to spin, and the only one in live mode, where setUsersChips disables the spin
     * button.
     */
    public void startSpin() {
        requestSpin();
    }

    /**
     * Removes the chip views from every holder whose tag is in rowMaps or is a queen spot; the bet
     * data in betMap is cleared later by resetValues.
     */
    public void clearTable() {
        List<String> tags = new ArrayList<>(RowNumberView.rowMaps.keySet());
        tags.add("black_queen");
        tags.add("red_queen");
        for (String tag : tags) {
            if (!layoutHashMap.containsKey(tag)) continue;
            ChipHolderLayout layout = layoutHashMap.get(tag);
            if (layout == null) continue;
            layout.removeAllViews();
        }
    }

    /**
     * Returns false when the tag has no holder or the user has no tracked balance; otherwise the
     * holder decides, given the user's current balance.
     */
    private boolean addBotBet(String id, String tag, int betAmount, int[] location, boolean overlapping) {
        if (layoutHashMap.containsKey(tag) && usersChipsMap.containsKey(id)) {
            ChipHolderLayout holderLayout = layoutHashMap.get(tag);
            long userChips = usersChipsMap.get(id);
            return holderLayout.addByBotUser(chipsParentLayout, id, betAmount, userChips, location, overlapping);
        }
        return false;
    }

    /**
     * Settles in solo mode when betMap holds only the "me" entry, and in live mode otherwise.
     */
    long calculateBenefit(String number, int result) {
        boolean isSolo = ChipHolderLayout.betMap.size() == 1;
        long benefit = isSolo ? calculateSoloBenefit(number, result) : calculateLiveBenefit(number, result);
        mWheelLayout.predictNumber(true);
        return benefit;
    }

    /**
     * Takes a screenshot off the UI thread and then shows the share dialog on the UI thread. It
     * does nothing when the context is not an Activity or the screenshot returns null; the colour
     * is "Red" when the tag contains "red", otherwise "Black".
     */
    static void userWonWithQueen(View layout, final String result_tag, final long winningBetWith) {
        if (!(layout.getContext() instanceof Activity)) return;
        final Activity activity = (Activity) layout.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = ViewUtils.saveScreenshot(activity);
                if (file == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(activity, file, result_tag.contains("red") ? "Red" : "Black", winningBetWith);
                    }
                });
            }
        }).start();
    }

    /**
     * The share button passes the screenshot and a text made from the referral code, the package
     * name and the formatted amount; cancel just closes the dialog.
     */
    private static void showAlert(final Activity activity, final File file, String color, final long amount) {
        new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setTitle(R.string.title_congrats_won_queen)
                .setMessage(activity.getString(R.string.msg_congrats_won_queen, color))
                .setPositiveButton(R.string.btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtils.shareFile(activity, file, activity.getString(R.string.text_share_screen_queen, UserPref.getInstance().getReferralCode(),
                                activity.getPackageName(), ViewUtils.formatChips(amount)));
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create().show();
    }

    /**
     * Settles the local player's bets. For a win on "5" of 100 chips with valueX 2, plus a losing
     * 50 on "7": totalChips = 100*2+100 = 300, betBenefit 100, betLost 50, and the benefit is
     * 300-50-100 = 150. The whole payout of 300 is credited to the stored balance.
     */
    long calculateSoloBenefit(String number, int result) {
        List<ChipHolderLayout.BetView> betViewList = new ArrayList<>();
        if (ChipHolderLayout.betMap.containsKey("me")) {
            betViewList = ChipHolderLayout.betMap.get("me");
            // The rebate snapshot is taken from the bets being settled; a round with no bets keeps
            // the previous snapshot.
            if (betViewList.size() > 0) {
                rebateList.clear();
                rebateList.addAll(betViewList);
                rebateAmount = 0;
                for (ChipHolderLayout.BetView view : betViewList) {
                    rebateAmount += view.chips;
                }
                undoBet.setImageResource(R.drawable.ic_rebate_button);
            }
        }
        mLastBetResultLayout.addItems(UserPref.getInstance().saveSoloResult(number));
        long betBenefit = 0, betLost = 0, totalChips = 0;
        boolean haveWon = false;
        for (ChipHolderLayout.BetView betView : betViewList) {
            if (betView.tag.equals(number)) {
                totalChips += (betView.chips * betView.valueX + betView.chips);
                betBenefit += betView.chips;
                haveWon = true;
            } else {
                betLost += betView.chips;
            }
        }
        // A result of 40 with at least one winning bet opens the screenshot dialog, showing the
        // winning stake.
        if (result == 40 && betBenefit > 0) {
            userWonWithQueen(this, number, betBenefit);
        }
        long totalBet = betLost + betBenefit;
        long benefit = totalChips - betLost - betBenefit;
        // The bet count grows only when something was staked; addChips is still called with 0 when
        // nothing was won.
        if (totalBet > 0) {
            UserPref.getInstance().addBetCount();
        }
        if (totalChips > 0) {
            UserPref.getInstance().addChips(totalChips, true);
        } else {
            UserPref.getInstance().addChips(0, true);
        }

        // The posted JSON reads the balance after the credit above. A true answer sets
        // shouldShowLevelUp, errors are ignored, and a JSON failure only skips the post.
        try {
            JSONObject object = createSpinJsonSolo(number, totalBet, haveWon);
            ApiCall.getInstance().postBetSolo(getContext(), object, new ApiCall.IWebCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        shouldShowLevelUp = true;
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return benefit;
    }

    /**
     * Settles every user in betMap and posts one JSON array for the whole round. "me" is settled
     * as in solo mode, including the rebate snapshot, bet count, credit and queen dialog. Other
     * tracked users get their payout added to usersChipsMap. It returns the local player's
     * benefit, or 0 if "me" made no bet.
     */
    private long calculateLiveBenefit(String number, int result) {
        JSONArray array = new JSONArray();
        mLastBetResultLayout.addItems(UserPref.getInstance().saveLiveResult(number));
        long myBenefit = 0;
        for (String user : ChipHolderLayout.betMap.keySet()) {
            boolean haveWon = false;
            List<ChipHolderLayout.BetView> betViewList = ChipHolderLayout.betMap.get(user);
            // Assumes that every key in betMap has a non-null list, which setUsersChips and init
            // provide.
            if (user.equals("me") && betViewList.size() > 0) {
                rebateList.clear();
                rebateList.addAll(betViewList);
                rebateAmount = 0;
                for (ChipHolderLayout.BetView view : betViewList) {
                    rebateAmount += view.chips;
                }
                undoBet.setImageResource(R.drawable.ic_rebate_button);
            }
            long betBenefit = 0, betLost = 0, totalChips = 0;
            for (ChipHolderLayout.BetView betView : betViewList) {
                if (betView.tag.equals(number)) {
                    totalChips += (betView.chips * betView.valueX + betView.chips);
                    betBenefit += betView.chips;
                    haveWon = true;
                } else {
                    betLost += betView.chips;
                }
            }
            long total = betLost + betBenefit;
            // winningAmount minus betBenefit equals the solo formula: with a payout of 300, stakes
            // of 100 won and 50 lost, it gives 250-100 = 150.
            long winningAmount = totalChips - betLost;
            if (user.equalsIgnoreCase("me")) {
                if (total > 0) UserPref.getInstance().addBetCount();
                if (result == 40 && betBenefit > 0) {
                    userWonWithQueen(this, number, betBenefit);
                }
                myBenefit = winningAmount - betBenefit;
                if (totalChips > 0) {
                    UserPref.getInstance().addChips(totalChips, true);
                } else {
                    UserPref.getInstance().addChips(0, true);
                }
                try {
                    JSONObject object = createSpinJsonSolo(number, total, haveWon);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (playersBetCallback != null) {
                    playersBetCallback.onBetBenefit(user, myBenefit, total);
                }
            } else if (usersChipsMap.containsKey(user)) {
                long benefit = winningAmount - betBenefit;
                // The new balance is stored only when the payout is positive, but the same figure
                // is reported either way, since it is unchanged when the payout is 0.
                long userChips = usersChipsMap.get(user) + totalChips;
                if (totalChips > 0) {
                    usersChipsMap.put(user, userChips);
                }
                try {
                    // Rows for other users carry their tracked balance and their id as given.
                    JSONObject object = createSpinJsonOne(number, total, userChips, haveWon, user);
                    array.put(object);
                    if (playersBetCallback != null) {
                        playersBetCallback.onBetUpdate(user, userChips, -1);
                        playersBetCallback.onBetBenefit(user, benefit, total);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Any exception while printing or posting is swallowed, so a failed post leaves the
            // settled values unchanged.
            System.out.println(array.toString(2));
            ApiCall.getInstance().postBetLive(getContext(), array, new ApiCall.IWebCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        shouldShowLevelUp = true;
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        } catch (Exception ignored) {
        }
        return myBenefit;
    }

    /**
     * Builds one round record for the local player: ispinonly is true when nothing was staked, and
     * total_chips is the stored balance at the moment of the call.
     */
    private static JSONObject createSpinJsonSolo(String number, long totalBet, boolean haveWon) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("result_number", number);
        object.put("userid", UserPref.getInstance().getUserId());
        object.put("total_bet", totalBet);
        object.put("ispinonly", totalBet == 0);
        object.put("betwon", haveWon);
        object.put("total_chips", UserPref.getInstance().getChips());
        return object;
    }

    /**
     * Builds the same record for any user: "me" is replaced by the stored user id, and total_chips
     * is the value passed in rather than the stored balance.
     */
    private static JSONObject createSpinJsonOne(String number, long totalBet, long totalChips, boolean haveWon,
                                                String user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("result_number", number);
        object.put("userid", user.equalsIgnoreCase("me") ? UserPref.getInstance().getUserId() : user);
        object.put("total_bet", totalBet);
        object.put("ispinonly", totalBet == 0);
        object.put("betwon", haveWon);
        object.put("total_chips", totalChips);
        return object;
    }

    /**
     * Asks the server to set the balance to the current amount plus level*1000, and credits
     * locally only on success. At level 3 with 10000 chips, the server is sent 13000 and 3000 is
     * then added.
     */
    private void creditChipsByLevelUp(int level) {
        final long chips = UserPref.getInstance().getChips() + (level * 1000);
        ApiCall.getInstance().updateChips(getContext(), UserPref.getInstance().getUserId(), chips, new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    SoundManager.getInstance().play(GameLayout.this.getContext(), SoundManager.Sound.WON);
                    // Credits the level's chips on top of any bet placed while this was on its way.
                    UserPref.getInstance().addChips(level * 1000, true);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Shows the dimmed confetti layer and streams particles. The particle system, including its
     * horizontal span taken from the view's width at that moment, is built on the first call and
     * reused later.
     */
    private void celebrateView() {
        viewKonfetti.setVisibility(VISIBLE);
        viewKonfetti.setBackgroundColor(0x80000000); // 50% black.
        if (system == null) {
            // Initialize a new Particle system
            system = viewKonfetti.build();
            system
                    // particle colors
                    .addColors(0xffffff00, 0xff00ff00, 0xffff00ff)
                    // set direction to all angles
                    .setDirection(0.0, 359.0)
                    // speed ranges from 3 to 5
                    .setSpeed(3f, 5f)
                    // should faded out
                    .setFadeOutEnabled(true)
                    // lifetime is 2 seconds
                    .setTimeToLive(2000L)
                    // used shapes
                    .addShapes(Shape.CIRCLE)
                    // size of the confetti
                    .addSizes(new Size(12, 5f))
                    // position to -50 from xml width
                    .setPosition(-50f, viewKonfetti.getWidth() + 50f, -50f, 50f);
        }
        // emit 100 particles per second for 1000 ms
        system.streamFor(100, 1000L);
    }

    /**
     * Assumes the context is an Activity. It shows confetti if present, makes the level-up panel
     * invisible through alpha but lays it out, then shows the win amount for 2 s before a 1 s
     * fade. After the fade it hides the overlay and runs a pending level-up, so that level-up
     * follows the win screen.
     */
    private void animateWonUp(long amount) {
        Activity activity = (Activity) getContext();
        if ((viewKonfetti = (KonfettiView) activity.findViewById(R.id.viewKonfetti)) != null) {
            celebrateView();
        }
        final View overlay = activity.findViewById(R.id.overlay_level_up);
        if (overlay == null) {
            return;
        }
        View levelUp = activity.findViewById(R.id.fm_level_up);
        levelUp.setAlpha(0f);
        levelUp.setVisibility(VISIBLE);
        View wonlay = activity.findViewById(R.id.fm_won_view);
        wonlay.setVisibility(VISIBLE);
        overlay.setVisibility(VISIBLE);
        TextView tvValue = activity.findViewById(R.id.tv_won_coin);
        tvValue.setText(ViewUtils.formatChips(amount));
        wonlay.setAlpha(1f);
        wonlay.animate().alpha(0f).setStartDelay(2000).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlay.setVisibility(GONE);
                viewKonfetti.setBackgroundColor(0x00000000);
                if (shouldShowLevelUp) {
                    animateLevelUp();
                }
            }
        }).start();
    }

    /**
     * The flag is checked and cleared first, so when both onSpinEnd and the win overlay call this,
     * the level-up runs once. It credits level*1000 through the server, shows the level and that
     * amount, holds them 4 s, then fades them over 1 s.
     */
    private void animateLevelUp() {
        if (!shouldShowLevelUp) return;
        shouldShowLevelUp = false;
        creditChipsByLevelUp(UserPref.getInstance().gettLevel());
        Activity activity = (Activity) getContext();
        if ((viewKonfetti = (KonfettiView) activity.findViewById(R.id.viewKonfetti)) != null) {
            celebrateView();
        }
        SoundManager.getInstance().play(activity, SoundManager.Sound.WON);
        final View levelUp = activity.findViewById(R.id.fm_level_up);
        if (levelUp == null) {
            return;
        }
        levelUp.setVisibility(VISIBLE);
        final View overlay = activity.findViewById(R.id.overlay_level_up);
        overlay.setVisibility(VISIBLE);
        TextView levelText = activity.findViewById(R.id.tv_level_up);
        TextView coinText = activity.findViewById(R.id.tv_level_coin);
        // The level is read again for display; with level 3, the coin text shows
        // formatChips(3000).
        int currentLevel = UserPref.getInstance().gettLevel();
        levelText.setText(String.valueOf(currentLevel));
        coinText.setText(ViewUtils.formatChips(currentLevel * 1000));
        levelUp.setAlpha(1f);
        levelUp.animate().alpha(0f).setStartDelay(4000).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlay.setVisibility(GONE);
                viewKonfetti.setBackgroundColor(0x00000000);
            }
        }).start();
    }

    /**
     * Always returns true, so both requestSpin and the wheel's canUserSpin check always allow a
     * spin.
     */
    private boolean canSpin() {
        return true;
    }
}
