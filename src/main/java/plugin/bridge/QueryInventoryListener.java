/*
 * Receives an inventory query result, stores a non-null inventory on the plugin and then passes
 * the plugin's inventory to the optional callback.
 */
package plugin.bridge;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    public final MyketBillingPlugin billing;
    public final Function1 callback;

    public QueryInventoryListener(MyketBillingPlugin billing, Function1 callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult r, Inventory inv) {
        Intrinsics.checkNotNullParameter(r, "r");
        // A null inventory leaves the earlier cache in place, so the callback gets the last known
        // inventory, which may itself be null.
        if (inv != null) {
            this.billing.inventory = inv;
        }
        Function1 callback2 = this.callback;
        if (callback2 != null) {
            callback2.invoke(this.billing.inventory);
        }
    }
}
