/*
 * Pins ViewUtils' chip text. The plain form uses thousands separators. The short form cuts down to
 * whole K, M or B (1,999 gives 1K). The bet form stays plain below 10,000 and marks a cut-off
 * remainder with "+". The decimal form shows whole millions or billions bare and others with two
 * decimals.
 */
package com.obretor.bigwheelcasino.util;

import static com.obretor.bigwheelcasino.util.ViewUtils.getBetChipsFormatted;
import static com.obretor.bigwheelcasino.util.ViewUtils.getChipsFormatted;
import static com.obretor.bigwheelcasino.util.ViewUtils.getChipsFormattedDecimal;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void chipFormats() {
        assertEquals("1,234,567", ViewUtils.formatChips(1234567));
        assertEquals("999 1K 2M 3B", getChipsFormatted(999) + " " + getChipsFormatted(1999) + " "
                + getChipsFormatted(2500000) + " " + getChipsFormatted(3000000000L));
        assertEquals("9999 15K 15K+ 2M 2M+ 3B 3B+", getBetChipsFormatted(9999) + " " + getBetChipsFormatted(15000) + " "
                + getBetChipsFormatted(15500) + " " + getBetChipsFormatted(2000000) + " " + getBetChipsFormatted(2000001) + " "
                + getBetChipsFormatted(3000000000L) + " " + getBetChipsFormatted(3500000000L));
        assertEquals("999,999 | 3 M | 2.50 M | 4 B | 1.25 B", getChipsFormattedDecimal(999999) + " | " + getChipsFormattedDecimal(3000000)
                + " | " + getChipsFormattedDecimal(2500000) + " | " + getChipsFormattedDecimal(4000000000L) + " | "
                + getChipsFormattedDecimal(1250000000L));
    }
}
