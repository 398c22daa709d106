/* Stand-in for Myket's inventory (see IabHelper): product details and purchases by sku. */
package ir.myket.billingclient.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps product details and purchases in two maps keyed by sku; an unknown sku gives null, and
 * adding the same sku again replaces the earlier entry.
 */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
