/*
 * Opens a real SoloGameActivity and drives its GameLayout and SpinWheelLayout directly. Bets go
 * through the board's chip holders, exactly as taps do. They are then either settled with
 * calculateSoloBenefit or spun through predictNumber, onPreSpin and onSpin, and the results are
 * read from UserPref and the wheel's result TextView. ChipHolderLayout's static selectedChips,
 * betMap and totalBet carry over between calls, so bet() clears the last two first.
 */
package com.obretor.bigwheelcasino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obretor.bigwheelcasino.AppTestBase;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.SoloGameActivity;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** GameLayout.calculateSoloBenefit's payout and queen rules; SpinWheelLayout's result and first-four-bets rule. */
public class SoloRulesTest extends AppTestBase {
    private SoloGameActivity a;
    private GameLayout game;
    private SpinWheelLayout wheel;
    private UserPref pref;

    @Before
    public void open() {
        // The static chip value is set before the activity is built, so every add() stakes 1,000
        // unless a test changes it.
        ChipHolderLayout.selectedChips = 1000;
        pref = UserPref.getInstance();
        a = Robolectric.buildActivity(SoloGameActivity.class).setup().get();
        SoundManager.getInstance().pauseMusic();
        game = a.findViewById(R.id.game_layout);
        wheel = a.findViewById(R.id.spin_layout);
    }

    private ChipHolderLayout holder(String tag) {
        View v = a.findViewById(R.id.lin_board).findViewWithTag(tag);
        // Queen tags resolve to a QueenView and number tags to a RowNumberView; both hand back
        // their chip holder.
        return v instanceof QueenView ? ((QueenView) v).holderLayout() : ((RowNumberView) v).getHolderLayout();
    }

    /** Places one chip of the selected value on each tag as a tap does. */
    private void bet(String... tags) {
        // Without this reset the previous call's stakes would still count toward the next
        // settlement.
        ChipHolderLayout.betMap.get("me").clear();
        ChipHolderLayout.totalBet = 0;
        for (String tag : tags) holder(tag).add();
    }

    /** Bets 1,000 on each tag from 25,000 chips and settles the result. */
    private long settle(String result, String... tags) {
        pref.saveTotalChips(25000);
        pref.resetTempChips();
        bet(tags);
        // Queen results settle with the number 40, all others with the number they name.
        return game.calculateSoloBenefit(result, result.endsWith("queen") ? 40 : Integer.parseInt(result));
    }

    /** A spin as GameLayout runs it; the result shows when the wheel starts. */
    private TextView spin() {
        wheel.predictNumber(true);
        wheel.onPreSpin();
        wheel.onSpin();
        return wheel.findViewById(R.id.tv_spin_result);
    }

    @Test
    public void aRowPaysItsNumberTimesTheStakeAndTheRestIsLost() {
        // 1,000 on "5" wins 5 x 1,000 and the 1,000 on "1" is lost: 5,000 - 1,000 = 4,000, so
        // 25,000 becomes 29,000.
        assertEquals(4000, settle("5", "5", "1"));
        assertEquals(29000, pref.getChips());
        // Result "20" hits neither row: both stakes lost, -2,000 and 23,000 left.
        assertEquals(-2000, settle("20", "5", "1"));
        assertEquals(23000, pref.getChips());
        assertEquals(0, settle("1"));
        assertEquals(25000, pref.getChips());
        assertEquals(2, pref.getBetCount()); // a spin without bets is no bet
        // The history is newest first, so the last result, "1", comes back at index 0.
        assertEquals("1", pref.getSoloResult().get(0));
    }

    @Test
    public void aQueenPaysFortyOnlyOnItsOwnColour() {
        // 1,000 on the red queen pays 40 x 1,000 = 40,000, leaving 65,000.
        assertEquals(40000, settle("red_queen", "red_queen"));
        assertEquals(65000, pref.getChips());
        // The black queen result makes the red-queen stake a plain 1,000 loss.
        assertEquals(-1000, settle("black_queen", "red_queen"));
        assertEquals(24000, pref.getChips());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the win's screenshot thread is done
    }

    @Test
    public void theFirstFourBetsLandOnTheLargestPayout() {
        ChipHolderLayout.selectedChips = 10000;
        bet("1");
        ChipHolderLayout.selectedChips = 1000;
        // 1,000 on "20" can pay 20,000, more than the 10,000 that "1" pays at 1 x 10,000.
        holder("20").add(); // 20 x 1,000 outweighs 1 x 10,000
        for (int i = 0; i < 4; i++) {
            assertEquals("20", spin().getText().toString());
            // Each spin adds to the bet count, so after four the rule no longer applies.
            pref.addBetCount();
        }
        Set<String> results = new HashSet<>();
        // Twenty spins past the first four must not all show "20".
        for (int i = 0; i < 20; i++) results.add(spin().getText().toString());
        assertNotEquals(Set.of("20"), results);
    }

    @Test
    public void aQueenResultShowsFortyInItsColour() {
        bet("black_queen");
        TextView result = spin();
        // A queen shows as "40", coloured black or red by its queen.
        assertEquals("40", result.getText().toString());
        assertEquals(Color.BLACK, result.getCurrentTextColor());
        bet("red_queen");
        assertEquals(Color.RED, spin().getCurrentTextColor());
    }

    @Test
    public void noResultComesThreeTimesInARow() {
        // Four bets move past the first-four rule, so only the repeat rule steers the result.
        for (int i = 0; i < 4; i++) pref.addBetCount();
        pref.saveSoloResult("1");
        pref.saveSoloResult("1");
        for (int i = 0; i < 20; i++) assertNotEquals("1", spin().getText().toString());
    }
}
