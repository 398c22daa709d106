/*
 * Answers the purchase call that MyketBillingPlugin left pending once the billing client's
 * purchase flow ends. Dart receives a map with a code and, when a purchase exists, its fields. The
 * pending result is then cleared so it is never answered twice.
 */
package plugin.bridge;

import io.flutter.plugin.common.MethodChannel;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    public final MyketBillingPlugin billing;

    public PurchaseFinishedListener(MyketBillingPlugin billing) {
        this.billing = billing;
    }

    @Override
    public final void onIabPurchaseFinished(IabResult res, Purchase purchase) {
        Intrinsics.checkNotNullParameter(res, "res");
        String code;
        // A successful purchase is also added to the cached inventory, so consume can find it by
        // sku and token without a new query.
        if (res.isSuccess() && purchase != null) {
            Inventory inventory = this.billing.inventory;
            if (inventory != null) {
                inventory.addPurchase(purchase);
            }
            code = "success";
        } else if (res.getResponse() == -1005) {
            code = "cancelled";
        } else {
            code = res.getResponse() == 7 ? "owned" : "failed";
        }
        HashMap result = new HashMap();
        result.put("code", code);
        HashMap purchaseToMap = MyketBillingPlugin.purchaseToMap(purchase);
        if (purchaseToMap != null) {
            // The purchase fields sit beside code in one flat map, for example code success
            // together with sku, token and json.
            result.putAll(purchaseToMap);
        }
        MethodChannel.Result result2 = this.billing.pendingPurchaseResult;
        if (result2 != null) {
            result2.success(result);
        }
        this.billing.pendingPurchaseResult = null;
    }
}
