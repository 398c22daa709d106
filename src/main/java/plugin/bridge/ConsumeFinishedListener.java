/*
 * Completes a consume call. On success the sku's purchase is removed from the plugin's cached
 * inventory, and the boolean outcome is replied either way.
 */
package plugin.bridge;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;

import kotlin.jvm.internal.Intrinsics;

public final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    public final MyketBillingPlugin billing;
    public final String sku;
    public final OneShotResult reply;

    public ConsumeFinishedListener(String sku, OneShotResult reply, MyketBillingPlugin billing) {
        this.billing = billing;
        this.sku = sku;
        this.reply = reply;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult res) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        Intrinsics.checkNotNullParameter(res, "res");
        if (res.isSuccess()) {
            Inventory inventory = this.billing.inventory;
            if (inventory != null) {
                // Erasing the purchase keeps the cache consistent, so a later consume or
                // hasPurchase for this sku no longer finds the consumed purchase.
                inventory.erasePurchase(this.sku);
            }
        }
        Boolean isSuccess = res.isSuccess();
        this.reply.reply(isSuccess);
    }
}
