/*
 * Completes one consume request: on success it drops the sku's purchase from the owner's cached
 * inventory, then replies to Flutter with whether consuming succeeded.
 */
package app.platform;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Purchase;

public final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    public final MyketBillingPlugin owner;
    public final String sku;
    public final SingleReply callback;

    public ConsumeFinishedListener(
            final String sku, final SingleReply callback, final MyketBillingPlugin owner) {
        this.owner = owner;
        this.sku = sku;
        this.callback = callback;
    }

    @Override
    public final void onConsumeFinished(final Purchase purchase, final IabResult res) {
        // The cache is only touched on success and when an inventory was already loaded; a failed
        // consume leaves the purchase listed.
        if (res.isSuccess() && owner.inventory != null) {
            owner.inventory.erasePurchase(sku);
        }
        callback.reply(res.isSuccess());
    }
}
