/*
 * Robolectric tests of the live table. In the first test a guest signs in, LiveGameActivity runs
 * its countdown on the looper's clock, a bet is placed with synthetic touches, and after the
 * automatic spin the test checks the stub server, UserPref and the screen. The second test removes
 * the network and expects the table to close with a toast. Opponents, the outcome of the first
 * bets and the starting balance of 25,000 all come from the stub server.
 */
package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.ui.RowNumberView;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The game screens count down by System.currentTimeMillis: instrumented, it follows the looper's clock. */
@Config(instrumentedPackages = {"com.obretor.bigwheelcasino.LiveGameActivity", "com.obretor.bigwheelcasino.TournamentGameActivity"})
public class LiveGameTest extends AppTestBase {

    /** Signs in a new guest through the app's own call and clears the static bet book. */
    public static String guest() {
        ChipHolderLayout.betMap.clear();
        ChipHolderLayout.totalBetMap.clear();
        ChipHolderLayout.totalBet = 0;
        // Resets the chip denomination, because the static value persists between tests in the
        // same process.
        ChipHolderLayout.selectedChips = 10000;
        // The nanoTime suffix gives each call a new device id, and so a new guest.
        ApiCall.getInstance().loginsignupGuest(RuntimeEnvironment.getApplication(), "dev-" + System.nanoTime(),
                new ApiCall.IWebCallback<Boolean>() {
                    public void onSuccess(Boolean ok) {
                    }

                    public void onError(String e) {
                    }
                });
        // The callbacks are empty, so completion is detected from UserPref: the profile is stored,
        // the starting 25,000 chips are set, and the player is logged on.
        waitFor(() -> UserPref.getInstance().getPlayerInfo() != null && UserPref.getInstance().getChipsPref() == 25000
                && UserPref.getInstance().isLogon());
        return UserPref.getInstance().getUserId();
    }

    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the board row with this tag. */
    static void bet(Activity a, String tag) {
        View v = ((RowNumberView) a.findViewById(R.id.game_layout).findViewWithTag(tag)).getHolderLayout();
        // A down then an up at (5,5) inside the holder counts as a tap on that row.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void liveRoundWithOpponentsSpinsItselfAndSettles() throws Exception {
        String me = guest();
        ChipHolderLayout.selectedChips = 1000;
        LiveGameActivity a = Robolectric.buildActivity(LiveGameActivity.class).setup().get();
        // The last opponent seat becomes visible once the table has filled.
        waitFor(() -> a.findViewById(R.id.player_5).getVisibility() == View.VISIBLE);
        View rocky = a.findViewById(R.id.player_1);
        assertEquals("Rocky", text(rocky, R.id.tv_player_name));
        // A round opens with a 15-second countdown.
        assertEquals("00:15", text(a, R.id.tv_timer));

        bet(a, "5"); // a new player's first bets win: the wheel stops on "5"
        // The 1,000 bet is taken at once: 25,000 becomes 24,000.
        assertEquals("24,000", text(a, R.id.tv_coins));
        // After 10.5 s, 4.5 s remain, which the timer shows as 00:05.
        idle(10500);
        assertEquals("00:05", text(a, R.id.tv_timer));
        String bets = "";
        for (int id : new int[]{R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4, R.id.player_5})
            bets += text(a.findViewById(id), R.id.tv_player_bet);
        // At least one opponent has bet during the countdown.
        assertNotEquals("00000", bets);

        idle(20000); // countdown ends, the wheel spins by itself, the round settles
        // Waits until the server has recorded this round for the player and for user 101.
        waitFor(() -> StubServer.user(me).optLong("spincount") == 1 && StubServer.user("101").optLong("spincount") == 6);
        // The 1,000 bet won a net 5,000, so 25,000 becomes 30,000 on the server, in UserPref and
        // on screen.
        assertEquals(30000, StubServer.user(me).getLong("totalchips"));
        assertEquals(30000, UserPref.getInstance().getChips());
        assertEquals("30,000", text(a, R.id.tv_coins));
        assertTrue(text(a, R.id.tv_timer).matches("00:1[0-5]")); // next round's countdown

        a.findViewById(R.id.tv_name).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The player's info dialog shows one round played and the 5,000 net win.
        assertEquals("1", text(info.getWindow().getDecorView(), R.id.tv_played));
        assertEquals("5,000", text(info.getWindow().getDecorView(), R.id.tv_net_win));
        rocky.performClick();
        assertEquals("Rocky", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_player_name));
    }

    @Test
    public void noOpponentsClosesTheTable() {
        guest();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity finishes during setup and shows the no-player
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveGameActivity a = Robolectric.buildActivity(LiveGameActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.trmt_err_no_player), toast());
    }
}
