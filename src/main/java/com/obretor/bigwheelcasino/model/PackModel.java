/*
 * Holds one chip pack for sale: its chip count, product key, display name, description and a price
 * in rupees. A pack is built either from a chip count, key and cost or from a JSON object, and
 * both paths keep a second full cost beside the price. setOffer or the JSON offer flag marks the
 * pack as discounted, and factorOffer gives the ratio of full cost to price.
 */
package com.obretor.bigwheelcasino.model;

import com.obretor.bigwheelcasino.util.ViewUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PackModel {
    private final long chips;
    private final String name;
    private final String desc;
    private final String key;
    private final String chipsText;
    private String currency;
    private double cost;
    private boolean hasOffer;
    private double costFull;

    public PackModel(long chips, String key, double cost) {
        this.chips = chips;
        this.key = key;
        // The grouping pattern adds thousands separators, e.g. 1500000 becomes 1,500,000 in the
        // description.
        String numFormat = new DecimalFormat("#,###").format(chips);
        this.name = ViewUtils.getChipsFormatted(chips) + " Chips";
        this.chipsText = name;
        this.desc = "Get " + numFormat + " Chips Pack";

        this.cost = cost;
        this.hasOffer = false;
        this.currency = "₹";
        this.costFull = cost;
    }

    public void setOffer(float offer) {
        this.hasOffer = true;
        // The full cost is the price plus a quarter of offer times price, e.g. cost 100 and offer
        // 0.8 give 100 + 20 = 120.
        this.costFull = this.cost + (this.cost * offer / 4);
    }

    public PackModel(JSONObject cp) throws JSONException {
        chips = cp.getLong("chips");
        chipsText = ViewUtils.getChipsFormatted(chips) + " Chips";
        name = cp.optString("title", chipsText);
        desc = cp.optString("tag", "");

        key = cp.getString("key");

        cost = cp.optDouble("cost_inr", 0);
        currency = "₹";
        hasOffer = cp.optBoolean("offer", false);
        costFull = cp.optDouble("full_cost", cost);

        // An offer flag with equal costs would show no saving, so the flag is cleared.
        if (hasOffer && cost == costFull) {
            hasOffer = false;
        }
    }

    /**
     * Returns full cost divided by price, e.g. 120 / 100 gives 1.2.
     */
    public float factorOffer() {
        return (float) (costFull / cost);
    }

    public String getLocalizedCost() {
        // A pack read from JSON without cost_inr has cost 0 and shows an empty price string.
        if (cost <= 0) {
            return "";
        }
        DecimalFormat fmt = new DecimalFormat("#,###.00");
        return currency + fmt.format(cost);
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        if (desc.isEmpty()) return desc;
        return '(' + desc + ')';
    }

    public String getKey() {
        return key;
    }

    public long getChips() {
        return chips;
    }

    public double getCost() {
        return cost;
    }

    public String getCurrency() {
        return currency;
    }

    public String getChipsText() {
        return chipsText;
    }

    public boolean hasOffer() {
        return hasOffer;
    }

    public double getCostFull() {
        return costFull;
    }
}
