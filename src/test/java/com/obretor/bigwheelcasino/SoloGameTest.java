/*
 * Robolectric tests of SoloGameActivity: placing bets by touching board holders, the table
 * buttons, spins and payouts, the share offered after a queen win, the exit prompt, a bet beyond
 * the chips, and the interstitial ad every tenth spin. login runs before each test: it resets the
 * static selected chip value and logs a guest in through ApiCall so that id names its server
 * record. open() must then be called to build the activity. Time is advanced by idling the main
 * looper in steps, and results are read from on-screen text and StubServer.
 */
package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;
import com.obretor.bigwheelcasino.ui.QueenView;
import com.obretor.bigwheelcasino.ui.RowNumberView;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The solo game, and the share offered after a queen win. */
public class SoloGameTest extends AppTestBase {
    private ActivityController<SoloGameActivity> c;
    private SoloGameActivity a;
    private String id;

    @Before
    public void login() {
        // selectedChips is static and outlives a test, so it is reset here. Tapping a chip in the
        // panel changes it, as the first test does with "1000".
        ChipHolderLayout.selectedChips = 10000;
        boolean[] done = {false};
        // Logs in a guest under the fixed id "solo" and waits for the callback. An error fails the
        // test.
        ApiCall.getInstance().loginsignupGuest(RuntimeEnvironment.getApplication(), "solo", new ApiCall.IWebCallback<Boolean>() {
            public void onSuccess(Boolean ok) { done[0] = true; }
            public void onError(String m) { throw new AssertionError(m); }
        });
        waitFor(() -> done[0]);
        id = UserPref.getInstance().getUserId();
    }

    private void open() {
        // setup creates, starts and resumes the activity. The controller is kept so
        // backAsksBeforeLeaving can later drive pause, stop and destroy.
        c = Robolectric.buildActivity(SoloGameActivity.class).setup();
        a = c.get();
        // looping music makes ShadowMediaPlayer crawl through every idleFor
        SoundManager.getInstance().pauseMusic();
    }

    private String text(int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    private View holder(String tag) {
        View v = a.findViewById(R.id.lin_board).findViewWithTag(tag);
        // Finds the board child by tag. Queen tags give a QueenView, whose holder comes from
        // holderLayout(); any other tag must be a RowNumberView, or the cast fails.
        return v instanceof QueenView ? ((QueenView) v).holderLayout() : ((RowNumberView) v).getHolderLayout();
    }

    /**
     * A down and an up at (5, 5) inside the holder place one chip of the selected value.
     */
    private void tap(String tag) {
        View h = holder(tag);
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void click(int viewId) {
        a.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each poll moves the main looper 100 ms forward, so spin animations and timed steps advance
     * until the condition holds.
     */
    private static void play(BooleanSupplier until) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return until.getAsBoolean();
        });
    }

    @Test
    public void playsARoundWithTheTableControls() {
        StubServer.set(id, "totalvippoints", 99L); // this spin reaches level 2
        open();
        click(R.id.show_chips);
        a.findViewById(R.id.layer_chips).findViewWithTag("1000").performClick();
        View h = holder("5");
        // The move to (5, -80) ends outside the holder, so the touch counts as a drag away and
        // places no chip.
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, -80, 0));
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, -80, 0));
        assertEquals("0", text(R.id.tv_btn_bet)); // dragged off the number: no bet
        tap("2");
        tap("red_queen");
        // 1,000 on "2" plus 1,000 on the red queen makes 2,000. Undo removes the queen chip, and
        // double turns the 1,000 left on "2" into 2,000, leaving 25,000 - 2,000 = 23,000 coins.
        assertEquals("2,000", text(R.id.tv_btn_bet));
        click(R.id.undo_bet);
        click(R.id.double_bet);
        assertEquals("2,000", text(R.id.tv_btn_bet));
        assertEquals("23,000", text(R.id.tv_coins));
        click(R.id.btn_spin);
        // a first bet wins: 3 x 2,000 back on "2", then 2 x 1,000 for level 2
        play(() -> text(R.id.tv_coins).equals("31,000"));
        // Traced: 23,000 + 3 x 2,000 + 2 x 1,000 = 31,000, both on screen and on the server.
        assertEquals(31000, StubServer.user(id).optLong("totalchips"));
        assertEquals("4,000", text(R.id.tv_won_coin));
        assertEquals("2", text(R.id.tv_level_up));
        assertEquals("2", ((TextView) ((ViewGroup) a.findViewById(R.id.lbr_layout)).getChildAt(0)).getText());
        View confetti = a.findViewById(R.id.viewKonfetti);
        assertEquals(View.VISIBLE, confetti.getVisibility());
        // Drawing the confetti view once into a 200 by 200 bitmap runs its drawing code.
        confetti.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        click(R.id.undo_bet); // now a rebate of the last round's bets
        assertEquals("2,000", text(R.id.tv_btn_bet));
        // Putting the 2,000 back on the table takes 31,000 down to 29,000, and clear_all returns
        // it, restoring 31,000.
        assertEquals("29,000", text(R.id.tv_coins));
        click(R.id.clear_all);
        assertEquals("0", text(R.id.tv_btn_bet));
        assertEquals("31,000", text(R.id.tv_coins));
    }

    @Test
    public void aWinningQueenOffersAScreenshotShare() {
        open();
        tap("black_queen");
        click(R.id.btn_spin);
        // Advances time until the queen-win dialog appears.
        play(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_congrats_won_queen, "Black"), shadowOf(d).getMessage());
        // The positive button must start a chooser wrapping an ACTION_SEND that carries a stream
        // extra.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open();
        // Back only shows the confirmation dialog; the activity finishes only after the positive
        // button.
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_message_solo), shadowOf(d).getMessage());
        assertFalse(a.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy(); // under a minute played: whole minutes are sent, so none
        // The server record gains "#play" once the play report arrives. After that, both the VIP
        // points and the log list must be empty.
        waitFor(() -> StubServer.user(id).has("#play"));
        assertEquals(0, StubServer.user(id).optLong("totalvippoints"));
        assertEquals(0, StubServer.user(id).getJSONArray("logs").length());
    }

    @Test
    public void aBetBeyondTheChipsIsRefusedWithABuyOffer() {
        // With 1,000 chips, two taps on "5" leave the bet at 1,000 and show a dialog whose buy
        // button starts BuyChipsActivity.
        UserPref.getInstance().saveTotalChips(1000);
        open();
        tap("5");
        tap("5");
        assertEquals("1,000", text(R.id.tv_btn_bet));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_buy).performClick();
        assertEquals(BuyChipsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyTenthSpinLoadsAndShowsAnAd() throws Exception {
        open();
        int[] loads = {0}, shows = {0};
        // Replaces the private mInterstitialAd field with a subclass that counts loadAd and show
        // calls and reports itself loaded once any load has happened.
        Field f = SoloGameActivity.class.getDeclaredField("mInterstitialAd");
        f.setAccessible(true);
        f.set(a, new InterstitialAd(a) {
            public void loadAd(AdRequest r) { loads[0]++; }
            public boolean isLoaded() { return loads[0] > 0; } // as if the stand-in's ad had come
            public void show() { shows[0]++; }
        });
        for (int i = 1; i <= 10; i++) {
            click(R.id.btn_spin);
            // Twenty seconds of idle lets each spin finish before the next click. i / 10 is
            // integer division, so it is 0 for spins 1 to 9 and 1 at spin 10: exactly one load and
            // one show, both on the tenth spin.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(i / 10, loads[0]);
            assertEquals(i / 10, shows[0]);
        }
    }
}
