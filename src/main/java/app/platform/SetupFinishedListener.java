/*
 * Records on the owner's flags how billing setup ended and replies to Flutter with the outcome. On
 * success it also starts an inventory query with no callback, which fills the owner's cache.
 */
package app.platform;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;

public final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    public final MyketBillingPlugin owner;
    public final SingleReply callback;

    public SetupFinishedListener(final MyketBillingPlugin owner, final SingleReply callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onIabSetupFinished(final IabResult res) {
        owner.setupStarted = false;
        if (!res.isSuccess()) {
            owner.setupComplete = false;
            callback.reply(false);
            return;
        }

        owner.setupComplete = true;
        callback.reply(true);

        // Runs after the reply, so Flutter learns the setup result without waiting for the
        // inventory query.
        owner.queryInventory(null);
    }
}
