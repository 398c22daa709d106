/*
 * Receives an inventory query result, stores a non-null inventory on the plugin and then passes
 * the plugin's inventory to the optional callback.
 */
package plugin.bridge;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;

import oj.Intrinsics;

public final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    public final MyketBillingPlugin billing;
    public final oi.I_2 callback;

    public QueryInventoryListener(MyketBillingPlugin billing, oi.I_2 callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult r, Inventory inv) {
        Intrinsics.e("r", r);
        // A null inventory leaves the earlier cache in place, so the callback gets the last known
        // inventory, which may itself be null.
        if (inv != null) {
            this.billing.inventory = inv;
        }
        oi.I_2 callback2 = this.callback;
        if (callback2 != null) {
            callback2.f(this.billing.inventory);
        }
    }
}
