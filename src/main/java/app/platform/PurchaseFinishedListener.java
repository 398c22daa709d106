/*
 * Turns the billing library's purchase result into a code string plus purchase fields. It delivers
 * them to the Flutter result the owner left pending, then clears that slot.
 */
package app.platform;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Purchase;

import java.util.HashMap;
import java.util.Map;

public final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    public final MyketBillingPlugin owner;

    public PurchaseFinishedListener(final MyketBillingPlugin owner) {
        this.owner = owner;
    }

    @Override
    public final void onIabPurchaseFinished(final IabResult res, final Purchase purchase) {
        final String code;
        // Only a success with a purchase records it in the cached inventory, so later inventory
        // reads see it without a new query.
        if (res.isSuccess() && purchase != null) {
            code = "success";
            if (owner.inventory != null) {
                owner.inventory.addPurchase(purchase);
            }
        } else {
             // -1005: the user cancelled; 7: the item is already owned.
             if (res.getResponse() == -1005)
                code = "cancelled";
             else if (res.getResponse() == 7)
                code = "owned";
             else
                code = "failed";
        }

        // The code key goes in first, then the purchase fields, when there are any, are copied in.
        final Map<String, Object> response = new HashMap<>();
        response.put("code", code);
        final Map<String, Object> purchaseResult = MyketBillingPlugin.purchaseToMap(purchase);
        if (purchaseResult != null) {
            response.putAll(purchaseResult);
        }
        if (owner.pendingResult != null) {
            owner.pendingResult.success(response);
        }
        // Cleared in every case, so this result is never answered twice.
        owner.pendingResult = null;
    }
}
