/*
 * Builds a GameLayout in a bare Activity and seats three players read from StubServer. The test
 * places bets for "me" through add() and for two bots through addByBotUser, then settles the
 * result "5" with calculateBenefit. It checks the update and benefit callbacks for every seated
 * player, the local chips in UserPref, and the accounts StubServer ends with.
 * ChipHolderLayout.selectedChips is static and sets the value of each add().
 */
package com.obretor.bigwheelcasino.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.obretor.bigwheelcasino.AppTestBase;
import com.obretor.bigwheelcasino.LiveGameTest;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.util.UserPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class LiveRulesTest extends AppTestBase {

    private static ChipHolderLayout row(GameLayout g, String tag) {
        // Finds a number's RowNumberView by its tag and returns the chip holder bets go into.
        return ((RowNumberView) g.findViewWithTag(tag)).getHolderLayout();
    }

    @Test
    public void everyPlayersBetsAreSettledAgainstTheResultAndSentToTheServer() throws Exception {
        String me = LiveGameTest.guest();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameLayout g = new GameLayout(host);
        // A sorted set, so the check ignores callback order.
        Set<String> told = new TreeSet<>();
        g.setOnPlayersBetCallback(new GameLayout.IOnPlayersBetCallback() {
            public void onBetUpdate(String user, long chips, long bet) {
                told.add(user + " has " + chips);
            }

            public void onBetBenefit(String user, long benefit, long bet) {
                told.add(user + " " + benefit + " on " + bet);
            }

            public void onSpinFinished() {
            }

            public void onSpinStarted() {
            }
        });
        FrameLayout parent = new FrameLayout(host);
        g.setUsersChips(parent, new PlayerInfo(StubServer.user("101")), new PlayerInfo(StubServer.user("102")),
                new PlayerInfo(StubServer.user("104"))); // 180,000, 64,000 and 920,000 chips
        ChipHolderLayout.selectedChips = 1000;
        row(g, "5").add();
        ChipHolderLayout.selectedChips = 500;
        // "me" stakes 1,000 on "5" and 500 on "2", so 25,000 - 1,500 leaves 23,500 held.
        row(g, "2").add();
        row(g, "5").addByBotUser(parent, "101", 500, 180000, new int[2], false);
        row(g, "10").addByBotUser(parent, "101", 1000, 180000, new int[2], false);
        row(g, "1").addByBotUser(parent, "102", 100, 64000, new int[2], false);
        assertEquals(23500, UserPref.getInstance().getChips());

        // "5" pays five times the stake plus the stake; everything else is lost
        assertEquals(4500, g.calculateBenefit("5", 5));
        // The 1,000 on "5" returns 6,000, and 23,500 + 6,000 = 29,500 is stored; the net benefit
        // is 6,000 - 1,500 = 4,500.
        assertEquals(29500, UserPref.getInstance().getChipsPref());
        // One spin with bets counts one bet for "me".
        assertEquals(1, UserPref.getInstance().getBetCount());
        // Bot 101 gets 3,000 back for its 500 on "5", so 180,000 + 3,000 = 183,000, a net 1,500 on
        // 1,500 staked. Bot 102 loses its 100 and stays at 64,000. Player 104 placed nothing, yet
        // still gets both callbacks with zeros.
        assertEquals(new TreeSet<>(Arrays.asList("me 4500 on 1500", "101 has 183000", "101 1500 on 1500",
                "102 has 64000", "102 -100 on 100", "104 has 920000", "104 0 on 0")), told);

        // Server updates are asynchronous, so this waits for the spin count and the VIP points
        // before reading the accounts.
        waitFor(() -> StubServer.user(me).optLong("spincount") == 1 && UserPref.getInstance().getTotalVVIP() > 0);
        JSONObject mine = StubServer.user(me), rocky = StubServer.user("101"), luna = StubServer.user("104");
        assertEquals(29500, mine.getLong("totalchips"));
        assertEquals(mine.getLong("totalvippoints"), UserPref.getInstance().getTotalVVIP());
        assertEquals(183000, rocky.getLong("totalchips"));
        assertEquals(4, rocky.getLong("betcount"));
        assertEquals(66, luna.getLong("spincount")); // a spin without a bet still counts
        assertEquals(48, luna.getLong("betcount"));
        // A losing bot's account stays at the stack it was seated with.
        assertEquals(64000, StubServer.user("102").getLong("totalchips"));
    }
}
