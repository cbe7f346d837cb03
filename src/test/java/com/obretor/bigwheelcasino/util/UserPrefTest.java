/*
 * Exercises UserPref's result history, kept apart for solo and live, its repeat check, and its two
 * chip values. getChips is the held amount, updated at once, and getChipsPref is the stored one.
 * Listeners are registered per activity class and receive chip changes.
 */
package com.obretor.bigwheelcasino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obretor.bigwheelcasino.AppTestBase;
import com.obretor.bigwheelcasino.MainActivity;
import com.obretor.bigwheelcasino.SoloGameActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UserPrefTest extends AppTestBase {

    private static List<String> trimmed(List<String> l) {
        List<String> t = new ArrayList<>();
        // Entries are compared trimmed, so spaces around stored results don't matter.
        for (String s : l) t.add(s.trim());
        return t;
    }

    @Test
    public void historyKeepsSevenNewestFirst() {
        UserPref p = UserPref.getInstance();
        for (int i = 1; i <= 8; i++) p.saveSoloResult("n" + i);
        // Eight saves keep seven, newest first; "n1" drops off.
        assertEquals(List.of("n8", "n7", "n6", "n5", "n4", "n3", "n2"), trimmed(p.getSoloResult()));
        assertEquals(0, p.getLiveResult().size());
    }

    @Test
    public void repeatNeedsTheTwoNewestEqual() {
        UserPref p = UserPref.getInstance();
        p.saveLiveResult("red_queen");
        // One entry can't be a repeat; the two newest must both equal the result.
        assertFalse(p.hasRepeatLive("red_queen"));
        p.saveLiveResult("red_queen");
        assertTrue(p.hasRepeatLive("red_queen"));
        assertFalse(p.hasRepeatSolo("red_queen"));
        p.saveSoloResult("1");
        p.saveSoloResult("red_queen");
        // The newest two are "red_queen" and "1", so there is no repeat.
        assertFalse(p.hasRepeatSolo("red_queen"));
    }

    @Test
    public void chipsHeldThenStoredNeverBelowZero() {
        UserPref p = UserPref.getInstance();
        long[] heard = {-1, -1};
        p.addListener(MainActivity.class, c -> heard[0] = c);
        p.addListener(SoloGameActivity.class, c -> heard[1] = c);
        // false changes only the held value: 25,000 - 5,000 = 20,000 held, while 25,000 stays
        // stored.
        p.addChips(-5000, false);
        assertEquals(20000, p.getChips());
        assertEquals(25000, p.getChipsPref());
        assertEquals(20000, heard[0]);
        // -30,000 from 20,000 would go negative, so both values end at 0; true also stores it.
        p.addChips(-30000, true);
        assertEquals(0, p.getChipsPref());
        assertEquals(0, p.getChips());
        // After this call only the SoloGameActivity listener hears 0; the MainActivity one keeps
        // 20,000.
        assertEquals(20000, heard[0]);
        assertEquals(0, heard[1]);
    }
}
