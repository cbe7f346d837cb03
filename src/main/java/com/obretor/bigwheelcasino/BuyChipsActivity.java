/*
 * Shows the player's chip balance and a list of chip packs fetched from the server, and sells them
 * through a BillingProcessor when in-app billing is enabled. onCreate fills linPacks with one
 * InAppItemLayout per pack. updatePrices then swaps in store listing details; it runs from both
 * the pack callback and onBillingInitialized, because either can finish first. A tap starts a
 * purchase by pack key, and onProductPurchased looks the pack up among the shown rows, asks the
 * server to credit it, and only then consumes the purchase and sets RESULT_OK. onActivityResult
 * offers results to the billing processor first, and onDestroy releases it.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.model.PackModel;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;
import com.obretor.bigwheelcasino.widget.InAppItemLayout;

import java.util.List;

/**
 * Chip shop: one InAppItemLayout per server pack, bought through Play billing. The server
 * credits the chips of a completed purchase.
 */
public class BuyChipsActivity extends Activity implements BillingProcessor.IBillingHandler {

    /**
     * Placeholder for the app's Play licence key. Purchases are signature-checked against it.
     */
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    /**
     * Stays null when RouletteApp._ENABLE_IN_APP is off, and each use below checks for that. The
     * screen then still lists packs, but every tap shows the unavailable toast.
     */
    private BillingProcessor bp;
    /**
     * Holds only InAppItemLayout children, which updatePrices and findPack cast without checking.
     * The rows here are also the only record of which packs can be credited.
     */
    private LinearLayout linPacks;

    public static void start(Activity activity, boolean forResult) {
        Intent intent = new Intent(activity, BuyChipsActivity.class);
        if (forResult) {
            // A caller using this path gets RESULT_OK back only after the server has credited a
            // purchase. Otherwise it gets the default cancelled result.
            activity.startActivityForResult(intent, 11);
        } else {
            activity.startActivity(intent);
        }
    }

    private View.OnClickListener packClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((InAppItemLayout) v).getModel().getKey();
            // The null check comes first so the short-circuit avoids calling purchase on a missing
            // processor. A false return from purchase gets the same toast as having no billing at
            // all.
            if (bp == null || !bp.purchase(BuyChipsActivity.this, key)) {
                ViewUtils.makeToast(getApplicationContext(), R.string.msg_purchase_unavailable, Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_chips);
        linPacks = findViewById(R.id.lin_packs);
        showChips();
        if (RouletteApp._ENABLE_IN_APP) {
            bp = new BillingProcessor(this, LICENSE_KEY, this);
        }
        ApiCall.getInstance().loadPacksFromJson(this, new ApiCall.IWebCallback<List<PackModel>>() {
            @Override
            public void onSuccess(List<PackModel> packs) {
                // The list is rebuilt from scratch so the rows match the returned packs in server
                // order.
                linPacks.removeAllViews();
                for (int i = 0; i < packs.size(); i++) {
                    InAppItemLayout item = new InAppItemLayout(BuyChipsActivity.this);
                    item.setup(BuyChipsActivity.this, i, packs.get(i));
                    item.setOnClickListener(packClickListener);
                    linPacks.addView(item);
                }
                // Covers the case where billing finished initialising before the packs arrived.
                updatePrices();
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    private void showChips() {
        ((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
    }

    /**
     * Store prices replace the server's once billing is ready; packs and billing may come in
     * either order.
     */
    private void updatePrices() {
        // Before billing is ready this does nothing; onBillingInitialized calls it again once it
        // is.
        if (bp == null || !bp.isInitialized()) return;
        for (int i = 0; i < linPacks.getChildCount(); i++) {
            InAppItemLayout item = (InAppItemLayout) linPacks.getChildAt(i);
            SkuDetails details = bp.getPurchaseListingDetails(item.getModel().getKey());
            // A pack the store has no listing for keeps the server's price.
            if (details != null) item.setSkuDetails(details);
        }
    }

    /**
     * Linear search over the shown rows by pack key. It returns null when no row matches, for
     * example when a purchase is reported before the packs have loaded.
     */
    private PackModel findPack(String key) {
        for (int i = 0; i < linPacks.getChildCount(); i++) {
            PackModel pack = ((InAppItemLayout) linPacks.getChildAt(i)).getModel();
            if (pack.getKey().equals(key)) return pack;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to a purchase flow; any other
        // result goes to the normal handling.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(final String productId, TransactionDetails details) {
        PackModel pack = findPack(productId);
        // An unknown product is neither credited nor consumed.
        if (pack == null) return;
        // The chip count and cost sent to the server come from the shown pack, not from the
        // store's transaction details.
        ApiCall.getInstance().doPurchageChips(this, productId, pack.getChips(), pack.getCost(), new ApiCall.IWebCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Consumed only after the server has credited the chips.
                if (bp != null) bp.consumePurchase(productId);
                // On the error path below, the purchase stays unconsumed and no result is set.
                setResult(RESULT_OK);
                // showChips re-reads the balance from UserPref.
                showChips();
                ViewUtils.makeToast(getApplicationContext(), R.string.msg_purchase_success, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String error) {
                ViewUtils.makeToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The billing error code is formatted into the message string.
        ViewUtils.makeToast(getApplicationContext(), getString(R.string.msg_billing_error, errorCode), Toast.LENGTH_LONG);
    }

    @Override
    public void onBillingInitialized() {
        updatePrices();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null) bp.release();
        super.onDestroy();
    }
}
