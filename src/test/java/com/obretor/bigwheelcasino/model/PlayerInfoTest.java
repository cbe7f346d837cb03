/*
 * Checks how PlayerInfo sets a player's chip stack and which JSON fields it requires. A "robo"
 * player with 5,000 gets a stack from 2,500 up to 252,500 in steps of 100. A robo with 180,050
 * keeps 180,000, and a "User" with 5,099 drops to 5,000, the hundreds below. Building from a
 * stored JSON string needs "selfreffrerid", and getName then gives "Player_" plus the user id
 * rather than the username.
 */
package com.obretor.bigwheelcasino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerInfoTest {

    private static JSONObject player(String type, long chips) throws JSONException {
        // Builds a player record with every field the JSON constructor reads, so each test can
        // remove one.
        return new JSONObject().put("userid", "7").put("username", "u7").put("usertype", type).put("curentuserlevel", 2)
                .put("spincount", 1).put("betcount", 1).put("totalchips", chips);
    }

    @Test
    public void robotStacksAndRounding() throws JSONException {
        long robot = new PlayerInfo(player("robo", 5000)).getTotalchips();
        assertTrue(robot >= 2500 && robot < 252500 && robot % 100 == 0);
        assertEquals(180000, new PlayerInfo(player("robo", 180050)).getTotalchips());
        assertEquals(5000, new PlayerInfo(player("User", 5099)).getTotalchips());
    }

    @Test
    public void requiredFields() throws JSONException {
        JSONObject p = player("User", 5000);
        p.remove("totalchips");
        // Without totalchips the JSON constructor throws rather than defaulting.
        assertThrows(JSONException.class, () -> new PlayerInfo(p));
        String stored = new JSONObject().put("userid", "7").put("username", "u7").put("provider", "anonymous").toString();
        assertThrows(JSONException.class, () -> new PlayerInfo(stored));
        assertEquals("Player_7", new PlayerInfo(new JSONObject(stored).put("selfreffrerid", "BW7").toString()).getName());
    }
}
