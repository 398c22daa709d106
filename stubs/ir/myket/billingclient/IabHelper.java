/*
 * Stand-in for Myket's billing client (a billing service; not served here). Its store is in-memory:
 * products with their prices and owned purchases, both empty at first. It never takes payment, so
 * nothing is bought through it. Answers come later on the main thread, as the service's do.
 */
package ir.myket.billingclient;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;
import ir.myket.billingclient.util.SkuDetails;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    /** The store's products: sku to price, as its console lists them. */
    public static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** The purchases the store holds as owned, by sku. */
    public static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context context, String key) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(0)));
    }

    public void dispose() {
        disposed = true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (OWNED.containsKey(sku)) {
                inventory.addPurchase(OWNED.get(sku));
            }
            if (querySkuDetails && PRODUCTS.containsKey(sku)) {
                inventory.addSkuDetails(new SkuDetails(sku, PRODUCTS.get(sku)));
            }
        }
        answer(() -> listener.onQueryInventoryFinished(new IabResult(0), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener, String payload) {
        answer(() -> listener.onIabPurchaseFinished(new IabResult(-1005), null));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = OWNED.remove(purchase.getSku(), purchase);
        answer(() -> listener.onConsumeFinished(purchase, new IabResult(owned ? 0 : 8)));
    }

    private void answer(Runnable answer) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed");
        }
        main.post(answer);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
