/*
 * Checks that a PackModel counts as an offer only when "offer" is true and a "full_cost" is given,
 * along with its price, tag and name text.
 */
package com.obretor.bigwheelcasino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackModelTest {

    private static PackModel pack(String extra) throws JSONException {
        // Every pack is 500,000 chips at 300; extra is spliced in as further JSON fields.
        return new PackModel(new JSONObject("{\"chips\": 500000, \"key\": \"k\", \"cost_inr\": 300" + extra + "}"));
    }

    @Test
    public void offerNeedsAPriceGap() throws JSONException {
        PackModel offer = pack(", \"offer\": true, \"full_cost\": 450, \"tag\": \"Offer\"");
        assertTrue(offer.hasOffer());
        // The factor is full cost over price: 450 / 300 = 1.5.
        assertEquals(1.5f, offer.factorOffer(), 0.001f);
        // The price prints in rupees with two decimals, the tag in parentheses, and 500,000 chips
        // as 500K.
        assertEquals("₹300.00 (Offer) 500K Chips", offer.getLocalizedCost() + " " + offer.getDesc() + " " + offer.getName());
        PackModel noGap = pack(", \"offer\": true");
        assertFalse(noGap.hasOffer());
        assertEquals("", noGap.getDesc());
        assertFalse(pack(", \"offer\": false, \"full_cost\": 450").hasOffer());
        // Without cost_inr the localized cost is an empty string.
        assertEquals("", new PackModel(new JSONObject("{\"chips\": 1, \"key\": \"k\"}")).getLocalizedCost());
    }
}
