/*
 * Turns a finished inventory query into the reply for one billing channel call. The constructor
 * used fixes mode, which decides which of three reply shapes is built. MyketBillingPlugin passes
 * an instance to queryInventory, which calls f with the latest inventory, or with null when
 * billing is not connected. Every path replies through the OneShotResult, so a second call of f
 * sends nothing.
 */
package plugin.bridge;

import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers a billing call from the queried inventory, replying once.
 *   mode 0 (unconsumed)  → purchase maps of the given skus that have a purchase.
 *   mode 1 (prices)      → sku → price of the given skus.
 *   mode 2 (hasPurchase) → purchase map of one sku, or null.
 */
public final class InventoryCallback implements Function1 {
    /**
     * The constructor sets this to 0, 1 or 2; any value other than 0 or 1 takes the single-sku
     * path in f.
     */
    public final int mode;
    public final OneShotResult resultWrapper;
    /**
     * A List of skus for modes 0 and 1 and a single sku String for mode 2; f casts it to match.
     */
    public final Object input;

    public InventoryCallback(String sku, OneShotResult resultWrapper, MyketBillingPlugin billing) {
        this.mode = 2;
        this.resultWrapper = resultWrapper;
        this.input = sku;
    }
    public InventoryCallback(List skus, OneShotResult resultWrapper) {
        this.mode = 1;
        this.input = skus;
        this.resultWrapper = resultWrapper;
    }
    public InventoryCallback(OneShotResult resultWrapper, List skus, MyketBillingPlugin billing) {
        this.mode = 0;
        this.resultWrapper = resultWrapper;
        this.input = skus;
    }

    @Override
    public Object invoke(Object obj) {
        switch (mode) {
            case 0:
                Inventory inv = (Inventory) obj;
                ArrayList purchases = new ArrayList();
                for (String sku : (Iterable<String>) this.input) {
                    // A null inventory still produces a reply: every lookup gives null, so the
                    // list comes back empty.
                    HashMap purchaseToMap = MyketBillingPlugin.purchaseToMap(inv != null ? inv.getPurchase(sku) : null);
                    if (purchaseToMap != null) {
                        purchases.add(purchaseToMap);
                    }
                }
                this.resultWrapper.reply(purchases);
                break;

            case 1:
                Inventory inventory = (Inventory) obj;
                HashMap prices = new HashMap();
                for (String id : (Iterable<String>) this.input) {
                    if (inventory != null) {
                        SkuDetails skuDetails = inventory.getSkuDetails(id);
                        if (skuDetails != null) {
                            String price = skuDetails.getPrice();
                            // Skus with no details or no price are left out rather than mapped to
                            // null. For example, asking for three skus when one is unknown returns
                            // a two-entry map.
                            if (price != null) {
                                prices.put(id, price);
                            }
                        }
                    }
                }
                this.resultWrapper.reply(prices);
                break;

            default:
                Inventory inv1 = (Inventory) obj;
                // The reply is null when the inventory is null or holds no purchase for the sku.
                this.resultWrapper.reply(MyketBillingPlugin.purchaseToMap(inv1 != null ? inv1.getPurchase((String) this.input) : null));
                break;
        }


        return Unit.INSTANCE;
    }
}
