/*
 * Drives the tournament flow under Robolectric. It goes from MainActivity's Tournament entry
 * through the table picker, where the fee is charged against the guest's StubServer record. Then
 * come the opponent-loading dialog, ten rounds, and the winner or loser dialog. SpinWheelLayout's
 * static _random is saved before each test and put back after each one. A replacement Random, like
 * the fixed one in the losing test, would otherwise outlive the test that set it. The bet, guest,
 * idle and text helpers come from LiveGameTest.
 */
package com.obretor.bigwheelcasino;

import static com.obretor.bigwheelcasino.LiveGameTest.bet;
import static com.obretor.bigwheelcasino.LiveGameTest.guest;
import static com.obretor.bigwheelcasino.LiveGameTest.idle;
import static com.obretor.bigwheelcasino.LiveGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obretor.bigwheelcasino.dialog.TournamentPlayerLoadingDialog;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.ui.SpinWheelLayout;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

@Config(instrumentedPackages = {"com.obretor.bigwheelcasino.LiveGameActivity", "com.obretor.bigwheelcasino.TournamentGameActivity"})
public class TournamentTest extends AppTestBase {
    // Reflective handle on SpinWheelLayout's static _random field, shared by every wheel.
    private Field wheel;
    // The Random that was in place before the test, written back by restoreWheel.
    private Object wheelRandom;

    @Before
    public void keepWheel() throws Exception {
        wheel = SpinWheelLayout.class.getDeclaredField("_random");
        wheel.setAccessible(true);
        // The field is static, so get and set take null as the instance.
        wheelRandom = wheel.get(null);
    }

    @After
    public void restoreWheel() throws Exception {
        wheel.set(null, wheelRandom);
    }

    /** Starts the table with this intent and waits until the loading dialog has shown all five opponents. */
    static TournamentGameActivity table(Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent, so
        // the tournament starts as if launched.
        TournamentGameActivity a = Robolectric.buildActivity(TournamentGameActivity.class, intent).setup().get();
        // Waits until the latest dialog is the player-loading one and its parent view is visible,
        // before the idle that lets it finish.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TournamentPlayerLoadingDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        idle(17000);
        return a;
    }

    @Test
    public void pickTablePayFeePlayTenRoundsAndWinThePrize() throws Exception {
        // me is the guest's user id, the key StubServer.user reads the account by.
        String me = guest();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the home window whose text matches "Tournament"; the first
        // match is clicked to open the picker.
        home.getWindow().getDecorView().findViewsWithText(found, "Tournament", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        idle(3000);
        picker.findViewById(R.id.table_3).performClick(); // 100K buy-in, the player has 25K
        // A table the player can't afford only shows the insufficient-chips toast and leaves the
        // picker open.
        assertEquals(home.getString(R.string.trmt_msg_insuff_chips), LiveGameTest.toast());
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.table_2).performClick(); // 10K buy-in, 60K prize
        assertFalse(picker.isShowing());
        // The picker starts the table through home, so the test takes the recorded intent and
        // builds the activity from it in table().
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TournamentGameActivity.class.getName(), intent.getComponent().getClassName());

        TournamentGameActivity a = table(intent);
        // The 10,000 buy-in is charged when the table opens: 25,000 - 10,000 = 15,000 on the
        // server.
        assertEquals(15000, StubServer.user(me).getLong("totalchips"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Round\n1/10", text(a, R.id.tv_round_played));
        a.findViewById(R.id.player_1).performClick(); // the fee is off each opponent's stack
        // The click opens that opponent's info dialog, read here from its decor view.
        assertEquals("170,000", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_player_chips));

        ShadowDialog.getLatestDialog().dismiss();
        bet(a, "20"); // a new player's bet wins: 10K on 20 pays 210K, then nine rounds without bets
        // Enough looper time for all ten rounds to play out and the final dialog to appear.
        idle(300000);
        assertEquals("Round\n10/10", text(a, R.id.tv_round_played));
        View winner = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(a.getString(R.string.title_winner), text(winner, R.id.tv_title));
        // The message carries the prize string of the chosen table.
        assertEquals(a.getString(R.string.message_winner, "60K"), text(winner, R.id.tv_message));
        // Only the prize reaches the account, not the table winnings: 15,000 + 60,000 = 75,000,
        // once the update arrives asynchronously.
        waitFor(() -> StubServer.user(me).optLong("totalchips") == 75000);
        assertEquals(75000, UserPref.getInstance().getChips());
        winner.findViewById(R.id.btn_finish).performClick();
        // The finish button closes the table activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void losingEveryChipEndsTheTournament() throws Exception {
        String me = guest();
        StubServer.set(me, "betcount", 10L); // past the first bets, the wheel is free
        // A Random whose nextInt(n) ignores n and returns 5, so every free spin stops on that
        // slot.
        wheel.set(null, new Random() {
            public int nextInt(int n) {
                return 5; // the slot of "20"
            }
        });
        // Opens a table directly with a 1,000 cost and a "6K" prize instead of going through the
        // picker.
        TournamentGameActivity a = table(new Intent().putExtra("cost", 1000L).putExtra("prize", "6K"));
        ChipHolderLayout.selectedChips = 1000;
        // The whole 1,000 goes on "1", which loses against the forced "20".
        bet(a, "1");
        idle(40000);
        AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.title_looser), shadowOf(out).getTitle().toString());
        out.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted before the finishing check.
        idle(0);
        assertTrue(a.isFinishing());
    }
}
