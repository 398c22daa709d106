package app.platform;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;

public final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    public final MyketBillingPlugin owner;
    public final oi.I_2 callback;

    public QueryInventoryListener(
            final MyketBillingPlugin owner, final oi.I_2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
        if (inv != null) {
            owner.inventory = inv;
        }
        if (callback != null) {
            callback.f(owner.inventory);
        }
    }
}
