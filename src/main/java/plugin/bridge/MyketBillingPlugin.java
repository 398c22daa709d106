/*
 * Connects Flutter's billing channel to Myket's IabHelper and holds the state the listener classes
 * update: the helper, the connecting and connected flags, the pending purchase result and the last
 * queried inventory. connect must succeed before queries, purchases or consumption work; until
 * then queryInventory answers its callback with null and purchase answers failed. Queries run
 * asynchronously and reach Dart through InventoryCallback. price and consume read the cached
 * inventory directly, so they see only what an earlier query or purchase stored.
 */
package plugin.bridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;
import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;
import ir.myket.billingclient.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bridges Myket's in-app billing client (IabHelper) to a Flutter method channel.
 * Purchases go back to Dart as maps (see purchaseToMap); most calls reply once
 * through OneShotResult.
 *
 * The known products (pro plus the gold packs) are always part of an inventory query.
 */
public final class MyketBillingPlugin implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    public final MethodChannel channel;
    /**
     * connect creates the helper and dispose drops it, so it is null before connect and after
     * dispose.
     */
    public IabHelper helper;
    public final List skus;
    /**
     * connecting stays true from the start of setup until SetupFinishedListener runs, so a second
     * connect in that window answers false instead of starting another setup.
     */
    public boolean connecting;
    public boolean connected;
    /**
     * Holds the result of the purchase in progress until PurchaseFinishedListener answers it and
     * clears it; a new purchase call replaces it.
     */
    public MethodChannel.Result pendingPurchaseResult;
    /**
     * The last inventory a query returned, also changed when a purchase succeeds or is consumed;
     * hasPurchase, price and consume read it.
     */
    public Inventory inventory;

    public MyketBillingPlugin(MainActivity activity, BinaryMessenger messenger) {
        super();
        this.activity = activity;
        MethodChannel channel = new MethodChannel(messenger, "ir.fendelio/myket_billing");
        channel.setMethodCallHandler(this);
        this.channel = channel;
        this.skus = ArraysKt.asList(new String[]{"fendelio_pro", "fendelio_gold_35", "fendelio_gold_50", "fendelio_gold_120", "fendelio_gold_300", "fendelio_gold_700", "fendelio_gold_1500"});
    }

    /**
     * Flattens a purchase into string-keyed fields for the channel. A null purchase gives null,
     * which callers use to skip absent purchases or to reply null.
     */
    public static HashMap purchaseToMap(Purchase p) {
        if (p == null) {
            return null;
        }
        HashMap map = new HashMap();
        map.put("json", p.getOriginalJson());
        map.put("signature", p.getSignature());
        map.put("sku", p.getSku());
        map.put("packageName", p.getPackageName());
        map.put("orderId", p.getOrderId());
        map.put("token", p.getToken());
        map.put("payload", p.getDeveloperPayload());
        return map;
    }

    public final void queryInventory(List extra, Function1 callback) {
        IabHelper h = this.helper;
        // Without a connected helper no query runs, and the callback, if there is one, gets null
        // so its reply still goes out.
        if (!this.connected || h == null) {
            if (callback != null) {
                callback.invoke(null);
                return;
            }
            return;
        }
        try {
            // Known products first, then the extra skus, without duplicates.
            Collection known = this.skus;
            ArrayList all = new ArrayList(known.size() + extra.size());
            all.addAll(known);
            all.addAll(extra);
            // For example, extra skus of fendelio_gold_35 and x give the seven known skus followed
            // by x alone. The true flag asks for sku details, which the prices reply needs.
            h.queryInventoryAsync(true, CollectionsKt.toList(new LinkedHashSet(all)), new QueryInventoryListener(this, callback));
        } catch (Throwable e) {
            if (callback != null) {
                callback.invoke(this.inventory);
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A switch on a null string throws, so a null method is answered as not implemented before
        // the switch.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        List defaultSkus = CollectionsKt.emptyList();
        switch (call.method) {
            case "connect": {
                String key = (String)call.argument("key");
                if (key == null) {
                    key = "";
                }
                OneShotResult reply = new OneShotResult(result);
                // An existing connection answers true without a new setup; while a setup is
                // running the call answers false.
                if (this.connected) {
                    reply.reply(true);
                    return;
                }
                if (this.connecting) {
                    reply.reply(false);
                    return;
                }
                this.connecting = true;
                IabHelper iabHelper = new IabHelper(this.activity, key);
                iabHelper.startSetup(new SetupFinishedListener(this, reply));
                // The helper is stored after startSetup returns. Other calls check connected,
                // which SetupFinishedListener sets, before they use the helper.
                this.helper = iabHelper;
                return;
            }
            case "dispose": {
                // Detaching the handler first keeps further channel calls from reaching this
                // instance.
                this.channel.setMethodCallHandler(null);
                try {
                    IabHelper iabHelper = this.helper;
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                } catch (Exception e) {
                }
                // Failures while disposing are ignored above, so this state reset and the reply
                // always happen.
                this.helper = null;
                this.connected = false;
                result.success(null);
                return;
            }
            case "prices": {
                List<String> skus = (List)call.argument("skus");
                if (skus == null) {
                    skus = defaultSkus;
                }
                OneShotResult reply = new OneShotResult(result);
                queryInventory(skus, new InventoryCallback(skus, reply));
                return;
            }
            case "hasPurchase": {
                String str = (String)call.argument("sku");
                if (str == null) {
                    str = "";
                }
                OneShotResult reply = new OneShotResult(result);
                // A cached inventory answers at once; otherwise a query runs first and
                // InventoryCallback answers from its result.
                Inventory invTrue = this.inventory;
                if (invTrue != null) {
                    reply.reply(purchaseToMap(invTrue.getPurchase(str)));
                    return;
                } else {
                    queryInventory(defaultSkus, new InventoryCallback(str, reply, this));
                    return;
                }
            }
            case "unconsumed": {
                List skus = (List)call.argument("skus");
                if (skus == null) {
                    skus = defaultSkus;
                }
                OneShotResult reply = new OneShotResult(result);
                // The skus argument only selects which purchases are reported; the query itself
                // always uses the default list plus the known products.
                queryInventory(defaultSkus, new InventoryCallback(reply, skus, this));
                return;
            }
            case "purchase": {
                String str = (String)call.argument("sku");
                if (str == null) {
                    str = "";
                }
                String payload = (String)call.argument("payload");
                String str2 = payload != null ? payload : "";
                IabHelper launch = this.helper;
                // When not connected the reply is the plain string failed, not the map the
                // purchase listener sends, so Dart must accept both shapes.
                if (!this.connected || launch == null) {
                    result.success("failed");
                    return;
                }
                // Stored before the flow is launched so that PurchaseFinishedListener can answer
                // this call when the flow ends.
                this.pendingPurchaseResult = result;
                launch.launchPurchaseFlow(this.activity, str, new PurchaseFinishedListener(this), str2);
                return;
            }
            case "consume": {
                String str = (String) call.argument("sku");
                if (str == null) {
                    str = "";
                }
                String str2 = (String) call.argument("token");
                if (str2 == null) {
                    str2 = "";
                }
                // Only a purchase in the inventory that carries the given token is consumed.
                Inventory inventory = this.inventory;
                Purchase queried = inventory != null ? inventory.getPurchase(str) : null;
                // For example, a sku that is in the inventory but given a different token answers
                // false at once, without calling the billing client.
                if (queried == null || !Intrinsics.areEqual((Object) queried.getToken(), (Object) str2)) {
                    result.success(false);
                    return;
                }
                OneShotResult reply = new OneShotResult(result);
                IabHelper consume = this.helper;
                if (consume == null) {
                    reply.reply(false);
                    return;
                }
                try {
                    consume.consumeAsync(queried, new ConsumeFinishedListener(str, reply, this));
                    return;
                } catch (Throwable e2) {
                    reply.reply(false);
                    return;
                }
            }
            case "price": {
                String sku = (String)call.argument("sku");
                if (sku == null) {
                    sku = "";
                }
                // Reads only the cached inventory, so it replies null until a query has stored
                // details for this sku.
                Inventory inventory = this.inventory;
                String price = null;
                if (inventory != null) {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    if (skuDetails != null) {
                        price = skuDetails.getPrice();
                    }
                }
                result.success(price);
                return;
            }
            default:
                result.notImplemented();
                return;
        }
    }
}
