/*
 * Stores the inventory a query returned on the owner, then hands the owner's current inventory to
 * the optional callback.
 */
package app.platform;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;

import kotlin.jvm.functions.Function1;

public final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    public final MyketBillingPlugin owner;
    public final Function1 callback;

    public QueryInventoryListener(
            final MyketBillingPlugin owner, final Function1 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
        // A null inventory, as from a failed query, keeps the earlier cached one, which the
        // callback then receives; the result status is never checked.
        if (inv != null) {
            owner.inventory = inv;
        }
        if (callback != null) {
            callback.invoke(owner.inventory);
        }
    }
}
