/*
 * Row view for one in-app purchase pack. It inflates its own layout, then setup fills the name,
 * description, chip count and stored price from a PackModel. Later, updatePriceTag or
 * setSkuDetails replaces the price text with a formatted currency amount. When the pack has an
 * offer, they also show a struck-through full price.
 */
package com.obretor.bigwheelcasino.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.model.PackModel;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.text.DecimalFormat;

public class InAppItemLayout extends FrameLayout {

    /**
     * Set only by setup. updatePriceTag and setSkuDetails read it, so setup must run first.
     */
    private PackModel model;

    private TextView tvName, tvDesc, tvChips, tvFullCost, tvPaymentCost;

    public InAppItemLayout(Context context) {
        super(context);
        init();
    }

    public InAppItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InAppItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InAppItemLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {

        // Inflates the row layout with this view as parent, so the findViewById calls below search
        // this row's children.
        inflate(getContext(), R.layout.item_inapp_layout, this);
        tvName = (TextView) findViewById(R.id.tv_pay_name);
        tvDesc = (TextView) findViewById(R.id.tv_pay_desc);
        tvChips = (TextView) findViewById(R.id.tv_pay_chips);
        tvPaymentCost = (TextView) findViewById(R.id.tv_pay_cost);
        tvFullCost = (TextView) findViewById(R.id.tv_pay_cost_full);
        // Replaces the paint flags with strike-through only, so the full price shows crossed out.
        tvFullCost.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

    }

    /**
     * The background is a translucent red given as an ARGB int. The row is made clickable, but no
     * listener is attached here.
     */
    public void setup(Activity activity, int position, PackModel model) {
        this.model = model;
        setBackgroundColor(0x33AE0000);
        setClickable(true);
        tvName.setText(model.getName());
        // An empty description hides the text view rather than leaving a blank line.
        if (model.getDesc().isEmpty()) {
            tvDesc.setVisibility(GONE);
        } else {
            tvDesc.setText(model.getDesc());
        }
        tvPaymentCost.setText(model.getLocalizedCost());
        // The chip count is shown through the shared chip formatter, while the cost uses the
        // model's localized string.
        tvChips.setText(ViewUtils.getChipsFormatted(model.getChips()));
    }

    private void loadPackKeys() {
    }

    public PackModel getModel() {
        return model;
    }

    /**
     * The full price is the paid price times the model's offer factor. For example, price 4.99
     * with factor 2.0 shows "USD 9.98" struck through above "USD 4.99".
     */
    public void updatePriceTag(String priceCurrency, double price) {

        if (model.hasOffer()) {
            tvFullCost.setVisibility(VISIBLE);
            float factor = model.factorOffer();
            // Grouping with exactly two decimals: 1234.5 becomes "1,234.50", and 0.5 becomes ".50"
            // because the integer part is optional.
            DecimalFormat df = new DecimalFormat("#,###.00");
            String amtDF = df.format(price * factor);
            tvFullCost.setText(priceCurrency + " " + amtDF);
        } else {
            tvFullCost.setVisibility(GONE);
        }

        DecimalFormat df = new DecimalFormat("#,###.00");
        String amtDF = df.format(price);
        tvPaymentCost.setText(priceCurrency + " " + amtDF);
    }

    /**
     * Works like updatePriceTag, but takes the currency and numeric price from the billing
     * library's SKU details.
     */
    public void setSkuDetails(SkuDetails pack) {

        if (model.hasOffer()) {
            tvFullCost.setVisibility(VISIBLE);
            float factor = model.factorOffer();
            DecimalFormat df = new DecimalFormat("#,###.00");
            String amtDF = df.format(pack.priceValue * factor);
            tvFullCost.setText(pack.currency + " " + amtDF);
        } else {
            tvFullCost.setVisibility(GONE);
        }

        DecimalFormat df = new DecimalFormat("#,###.00");
        String amtDF = df.format(pack.priceValue);
        tvPaymentCost.setText(pack.currency + " " + amtDF);
    }

}
