/*
 * Maps each achievement type to the catalogue tab it is listed under, then puts every type into
 * one log and checks that AchievementModel.get turns it into one model per type. Each model's tag
 * must match the tab the catalogue gives it. The log's other keys must produce no model, which the
 * count of 74 proves.
 */
package com.obretor.bigwheelcasino.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AchievementModelTest {

    @Test
    public void everyEarnedKeyFindsItsTabInTheCatalogue() throws JSONException {
        Map<String, String> tabOf = new HashMap<>();
        JSONObject log = new JSONObject().put("timemillis", 5L).put("curentuserlevel", 3).put("totalvippoints", 40).put("NOT_AN_ACHIEVEMENT", 1);
        for (Map.Entry<String, List<AchievementModel>> tab : AchievementModel.getMaps(RuntimeEnvironment.getApplication()).entrySet())
            for (AchievementModel m : tab.getValue()) {
                // put returns the earlier tab for a repeated type, so null shows no type is listed
                // under two tabs.
                assertEquals(null, tabOf.put(m.getType(), tab.getKey()));
                log.put(m.getType(), 5);
            }
        assertEquals(74, tabOf.size());
        List<AchievementModel> earned = AchievementModel.get(log);
        assertEquals(74, earned.size());
        for (AchievementModel m : earned) assertEquals(m.getType(), tabOf.get(m.getType()), m.getTag());
        // Pins the tab of three types whose names overlap other tabs' keys.
        assertEquals("TIME_1K_CHIPS N_10_ WIN_", tabOf.get("BET_10TIME_1K_CHIPS") + " " + tabOf.get("WIN_10_1_TIME") + " " + tabOf.get("WIN_10TIME"));
    }
}
