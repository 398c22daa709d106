/*
 * Receives the billing client's setup outcome, clears the plugin's connecting flag, records
 * whether it is connected and answers the waiting connect call with that boolean.
 */
package plugin.bridge;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    public final MyketBillingPlugin billing;
    public final OneShotResult reply;

    public SetupFinishedListener(MyketBillingPlugin billing, OneShotResult reply) {
        this.billing = billing;
        this.reply = reply;
    }

    @Override
    public final void onIabSetupFinished(IabResult res) {
        Intrinsics.checkNotNullParameter(res, "res");
        this.billing.connecting = false;
        boolean success = res.isSuccess();
        if (!success) {
            this.billing.connected = false;
            this.reply.reply(Boolean.FALSE);
            return;
        }
        this.billing.connected = true;
        this.reply.reply(Boolean.TRUE);
        // After a successful setup an inventory query starts with no callback, so the plugin's
        // cached inventory is filled for later price, hasPurchase and consume calls.
        this.billing.queryInventory(CollectionsKt.emptyList(), null);
    }
}
