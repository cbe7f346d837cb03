/*
 * Holds one ranked player row built from a JSON object: id, name, picture URL, rank, and a single
 * score with its display string. The score comes from the first key present among today's chips,
 * today's VIP points, total VIP points and total chips.
 */
package com.obretor.bigwheelcasino.model;

import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerModel {

    private final String name;
    private final String dpurl;
    private final String user_id;
    private final int rank;
    private String valueStr;
    private long value;

    public PlayerModel(JSONObject p) throws JSONException {
        user_id = p.getString(UserPref._PREF_KEY_USER_ID);
        name = p.optString(UserPref._PREF_KEY_NAME, "Player_" + user_id);
        dpurl = p.optString(UserPref._PREF_KEY_DPURL, "");

        rank = p.getInt("rank");

        // Chip scores are rounded down to a whole hundred, e.g. 98765 becomes 98700, and formatted
        // by ViewUtils; point scores use integer division by 100, e.g. 12345 becomes 123.
        if (p.has("todaychips")) {
            value = p.getLong("todaychips");
            value = value - value % 100;
            valueStr = ViewUtils.formatChips(value);
        } else if (p.has("todayvippoints")) {
            value = p.getLong("todayvippoints") / 100;
            valueStr = String.valueOf(value);
        } else if (p.has(UserPref._PREF_KEY_VVIP)) {
            value = p.getLong(UserPref._PREF_KEY_VVIP) / 100;
            valueStr = String.valueOf(value);
        } else {
            // Total chips is the last choice, so a row with none of the four keys throws
            // JSONException.
            value = p.getLong(UserPref._PREF_KEY_CHIPS);
            value = value - value % 100;
            valueStr = ViewUtils.formatChips(value);
        }
    }

    public String getName() {
        return name;
    }

    public String getDpurl() {
        return dpurl;
    }

    public String getUserid() {
        return user_id;
    }

    public String getValueString() {
        return valueStr;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return user_id;
    }

    public int getRank() {
        return rank;
    }
}
