/*
 * Sizes the board's bet rows and manages the local player's chips through static state kept in
 * ChipHolderLayout. reposition waits for the parent's layout, derives one row height and passes it
 * to invalidateHeight, which resizes the first row and every RowNumberView. The other methods read
 * and write betMap, totalBetMap and totalBet under the key "me". doubleBet and rebate also report
 * the amount they add to ChipHolderLayout.listener as a negative number.
 */
package com.obretor.bigwheelcasino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obretor.bigwheelcasino.ui.ChipHolderLayout.BetView;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GameBoardLayout extends LinearLayout{


    public GameBoardLayout(Context context) {
        super(context);
    }

    public GameBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Defers sizing until the parent has been laid out, because its height is 0 before then. The
     * listener removes itself on its first call, so each reposition call resizes once.
     */
    public void reposition(final View anchor){
        float ratio = (ViewUtils._screenHeight) / (1.f * ViewUtils._screenWidth);

        final ViewGroup parent = (ViewGroup) this.getParent();
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Tall screens (height/width above 1.8) get a smaller share. With a 1400 px
                // parent, 2340/1080 ≈ 2.17 gives 1400/7 = 200 px, while 1920/1080 ≈ 1.78 gives
                // 1400/6.2 ≈ 225 px.
                int height = (int) (parent.getHeight() / (ratio > 1.8 ? 7f : 6.2f));
                int width = getWidth();
                invalidateHeight(width, height);

                // With a null anchor, no position is written into ChipHolderLayout.coinPositions.
                if (anchor != null) {
                    anchor.getLocationOnScreen(ChipHolderLayout.coinPositions);
                }
            }
        });

    }

    /**
     * Expects child 0 to be a LinearLayout holding the QueenViews, with the other rows after it.
     * Each QueenView's holder gets half the board width and each RowNumberView gets the full
     * width, all at the same height.
     */
    private void invalidateHeight(int width, int height)
    {
        int count = getChildCount();
        LinearLayout layout = (LinearLayout) getChildAt(0);
        LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
        param.height = height;
        layout.setLayoutParams(param);

        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View view = layout.getChildAt(i);
            if (view instanceof QueenView){
                ((QueenView) view).holderLayout().updateSize((int) (width / 2f), height);
            }
        }

        // Starts at 1 because child 0 was handled above; children that are not RowNumberView are
        // left unchanged.
        for (int i = 1;i < count; i++)
        {
            if (getChildAt(i) instanceof RowNumberView){
                RowNumberView row = (RowNumberView) getChildAt(i);
                param = (LinearLayout.LayoutParams) row.getLayoutParams();
                param.height = height;
                row.setLayoutParams(param);
                row.getHolderLayout().updateSize(width, height);
                row.requestLayout();
            }
        }
    }

    /**
     * Removes every chip in the "me" list with a click sound; an absent key or an empty list does
     * nothing and plays no sound.
     */
    public void clearAllChips(){
        List<BetView> betList = new ArrayList<>();
        if (ChipHolderLayout.betMap.containsKey("me")){
            betList = ChipHolderLayout.betMap.get("me");
        }
        int size = betList.size();
        if (size > 0 ){
            SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);

            for (int i = 0;i < size; i++){
                BetView bet = betList.get(i);
                bet.remove(true, false);
            }

            betList.clear();
        }
    }

    /**
     * Like clearAllChips, but silent and passing false as remove's first flag.
     */
    public void resetChips(){
        List<BetView> betList = new ArrayList<>();
        if (ChipHolderLayout.betMap.containsKey("me")){
            betList = ChipHolderLayout.betMap.get("me");
        }
        int size = betList.size();
        if (size > 0 ){
            for (int i = 0;i < size; i++){
                BetView bet = betList.get(i);
                bet.remove(false, false);
            }

            betList.clear();
        }
    }

    /**
     * Acts only when totalBet is 0 and lastBetList is not empty.
     */
    public void rebate(final FrameLayout frameLayout, final View view, final List<BetView> lastBetList){
        final int size = lastBetList.size();
        final long bets = ChipHolderLayout.totalBet;

        if (bets != 0)
            return;

        if (lastBetList.size() > 0){
            // Posting defers the work to the view's message queue, so the window location is read
            // after pending layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    long betChips = ChipHolderLayout.totalBet;
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    List<BetView> betList = new ArrayList<>();
                    for(BetView betTemp : lastBetList){
                        // The last flag is true only while copies made so far plus size stay below
                        // 10. With size 4 it is true for all four copies; with size 6, only for
                        // the first four.
                        BetView betView = ChipHolderLayout.duplicate(frameLayout, location, betTemp, ((betList.size() + size) < 10));
                        betList.add(betView);
                        betChips += betTemp.chips;
                    }

                    // Replaces, rather than extends, the "me" list and total. For example, saved
                    // chips of 100, 50 and 50 set totalBet to 200 and send onUpdate(-200).
                    ChipHolderLayout.betMap.put("me", betList);
                    ChipHolderLayout.totalBetMap.put("me", betChips);
                    ChipHolderLayout.totalBet = betChips;

                    if (ChipHolderLayout.listener != null){
                        ChipHolderLayout.listener.onUpdate(-betChips);
                    }
                }
            });
        }
    }

    /**
     * Removes only the newest chip and returns false when there was none.
     */
    public boolean undoBet(){
        List<BetView> betList = new ArrayList<>();
        if (ChipHolderLayout.betMap.containsKey("me")){
            betList = ChipHolderLayout.betMap.get("me");
        }
        int size = betList.size();
        if (size > 0){
            SoundManager.getInstance().play(getContext(), SoundManager.Sound.TAP);
            BetView bet = betList.get(size - 1);
            bet.remove(true, true);
            betList.remove(size - 1);
            return true;
        }else{
            return false;
        }
    }

    /**
     * The total grows by its old value, so 150 becomes 300 and the listener gets -150.
     */
    public void doubleBet(FrameLayout frameLayout, View view){
        long bets = ChipHolderLayout.totalBet;
        if (bets == 0)
            return;

        SoundManager.getInstance().play(getContext(), SoundManager.Sound.BET_BULK);
        List<BetView> betList = new ArrayList<>();
        if (ChipHolderLayout.betMap.containsKey("me")){
            betList = ChipHolderLayout.betMap.get("me");
        }
        int size = betList.size();
        if (size > 0 ){
            int[] location = new int[2];
            view.getLocationInWindow(location);
            List<BetView> betViewList = new ArrayList<>();
            for(BetView betTemp : betList){
                // Uses the same flag rule as rebate, counted against the original list size: with
                // 7 chips, only the first three copies get true.
                BetView betView = ChipHolderLayout.duplicate(frameLayout, location, betTemp, ((betViewList.size() + betList.size()) < 10));
                betViewList.add(betView);
            }
            // Copies are appended after the loop so the for-each never walks a list while it
            // grows.
            betList.addAll(betViewList);
        }

        if (ChipHolderLayout.totalBetMap.containsKey("me")){
            ChipHolderLayout.totalBetMap.put("me", ChipHolderLayout.totalBetMap.get("me") + bets);
        }
        else
            ChipHolderLayout.totalBetMap.put("me", bets);

        ChipHolderLayout.totalBet += bets;

        if (ChipHolderLayout.listener != null){
            ChipHolderLayout.listener.onUpdate(-bets);
        }
    }
}
