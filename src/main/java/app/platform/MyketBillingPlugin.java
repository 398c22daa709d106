/*
 * Bridges a Flutter method channel to the Myket billing client: the constructor registers the
 * plugin as the channel's handler, and onMethodCall dispatches each call by its method name.
 * setupComplete must be true, with a helper present, before purchase or a fresh inventory query
 * can run; otherwise purchase answers "failed" and a query hands its callback null. price, prices,
 * consume and a cached hasPurchase read the inventory field directly, while unconsumed and an
 * uncached hasPurchase go through queryInventory. Answers that come later are delivered by
 * listener objects that hold the plugin and the call's Result.
 */
package app.platform;

import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;
import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;
import ir.myket.billingclient.util.SkuDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Answers billing calls from the Dart side on the "ir.fendelio/myket_billing" channel and keeps the
 * last known inventory for quick lookups.
 */
public final class MyketBillingPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Serves as the context for the billing helper and as the host activity for the purchase flow.
     */
    public final MainActivity activity;
    public final MethodChannel channel;
    /**
     * Product ids sent with every inventory query made by queryInventory.
     */
    public final List<String> skus = new java.util.ArrayList<String>() {{
        add("fendelio_pro");
        add("fendelio_gold_50");
        add("fendelio_gold_300");
    }};

    public IabHelper billingHelper;
    /**
     * Cached inventory read by price, prices, hasPurchase and consume; null means nothing is
     * cached, and each of those treats it as no details or no purchase.
     */
    public Inventory inventory;
    /**
     * setupComplete gates purchase and queryInventory and is cleared by dispose; setupStarted
     * stops a second connect from starting another setup.
     */
    public boolean setupComplete;
    public boolean setupStarted;
    // Result of the purchase call that is still in flight.
    public MethodChannel.Result pendingResult;

    public MyketBillingPlugin(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        MethodChannel ch = new MethodChannel(messenger, "ir.fendelio/myket_billing");
        ch.setMethodCallHandler(this);
        this.channel = ch;
    }


    /**
     * A null purchase yields null, so callers can pass a missing purchase straight to the reply.
     */
    public static HashMap<String, Object> purchaseToMap(Purchase p) {
        if (p == null) return null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("json", p.getOriginalJson());
        map.put("signature", p.getSignature());
        map.put("sku", p.getSku());
        map.put("packageName", p.getPackageName());
        map.put("orderId", p.getOrderId());
        map.put("token", p.getToken());
        map.put("payload", p.getDeveloperPayload());
        return map;
    }

    /**
     * The callback receives nothing here when a query starts; otherwise it gets the cached
     * inventory if starting the query threw, or null if setup is not complete. A null callback is
     * allowed in every branch.
     */
    public final void queryInventory(Function1 callback) {
        final IabHelper helper = billingHelper;
        if (setupComplete && helper != null) {
            try {
                QueryInventoryListener listener = new QueryInventoryListener(this, callback);
                // The true flag also asks for SKU details, which getSkuDetails in price and prices
                // depends on.
                helper.queryInventoryAsync(true, skus, listener);
                return;
            } catch (Throwable ignored) {
                // Fall back to the last known inventory.
                if (callback != null) callback.invoke(inventory);
                return;
            }
        }
        if (callback != null) callback.invoke(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        String sku;
        // A null method name maps to the empty string, which matches no case and falls to
        // notImplemented.
        switch (method == null ? "" : method) {
            case "connect": {
                String key = call.argument("key");
                if (key == null) key = "";
                SingleReply reply = new SingleReply(result);
                // Already set up answers true; a setup still in progress answers false instead of
                // starting a second one.
                if (setupComplete) reply.reply(true);
                else if (setupStarted) reply.reply(false);
                else {
                    setupStarted = true;
                    IabHelper helper = new IabHelper(activity, key);
                    helper.startSetup(new SetupFinishedListener(this, reply));
                    // The helper is stored only after startSetup has been called on it.
                    billingHelper = helper;
                }
                break;
            }
            case "dispose": {
                // Detaching first means no further calls reach this plugin after dispose.
                channel.setMethodCallHandler(null);
                try {
                    IabHelper helper = billingHelper;
                    if (helper != null) helper.dispose();
                } catch (Exception ignored) { }
                // Failures while disposing are swallowed so the state below is still reset and the
                // call still succeeds.
                billingHelper = null;
                setupComplete = false;
                result.success(null);
                break;
            }
            case "prices": {
                List<String> skuList = call.argument("skus");
                if (skuList == null) skuList = Collections.emptyList();
                HashMap<String, String> map = new HashMap<>();
                // The inventory is re-read for each id; ids without details or a price are left
                // out, so with ["fendelio_pro", "x"] and only fendelio_pro known, the map has that
                // single entry.
                for (String skuItem : skuList) {
                    SkuDetails details;
                    Inventory inv = inventory;
                    if (inv == null) continue;
                    details = inv.getSkuDetails(skuItem);
                    if (details == null) continue;
                    String price = details.getPrice();
                    if (price == null) continue;
                    map.put(skuItem, price);
                }
                result.success(map);
                break;
            }
            case "price": {
                sku = call.argument("sku");
                if (sku == null) sku = "";
                SkuDetails details;
                Inventory inv = inventory;
                if (inv == null) details = null;
                else details = inv.getSkuDetails(sku);
                result.success(details != null ? details.getPrice() : null);
                break;
            }
            case "hasPurchase": {
                sku = call.argument("sku");
                if (sku == null) sku = "";
                SingleReply reply = new SingleReply(result);
                Inventory inv = inventory;
                // A cached inventory answers at once, with null when the sku has no purchase; only
                // without a cache is a query started.
                if (inv != null) reply.reply(purchaseToMap(inv.getPurchase(sku)));
                else
                    queryInventory(new InventoryCallback(sku, reply, this));
                break;
            }
            case "purchase": {
                sku = call.argument("sku");
                if (sku == null) sku = "";
                String payload = call.argument("payload");
                if (payload == null) payload = "";
                IabHelper helper = billingHelper;
                // The purchase answer is the string "failed" here rather than an error, so the
                // Dart side must check for it.
                if (!setupComplete || helper == null) {
                    result.success("failed");
                    return;
                }
                // Kept for the purchase listener to answer later; a new purchase call replaces
                // whatever was stored.
                pendingResult = result;
                helper.launchPurchaseFlow(activity, sku, new PurchaseFinishedListener(this), payload);
                break;
            }
            case "consume": {
                sku = call.argument("sku");
                if (sku == null) sku = "";
                String token = call.argument("token");
                if (token == null) token = "";
                Inventory inv = inventory;
                Purchase purchase = inv == null ? null : inv.getPurchase(sku);
                // The purchase must be in the cached inventory and carry exactly the given token;
                // Objects.equals also covers a purchase whose token is null.
                if (purchase == null || !Objects.equals(purchase.getToken(), token)) {
                    result.success(false);
                    return;
                }
                SingleReply reply = new SingleReply(result);
                IabHelper helper = billingHelper;
                if (helper == null) {
                    reply.reply(false);
                } else {
                    try {
                        ConsumeFinishedListener listener = new ConsumeFinishedListener(sku, reply, this);
                        helper.consumeAsync(purchase, listener);
                    } catch (Throwable ignored) {
                        reply.reply(false);
                    }
                }
                break;
            }
            case "unconsumed": {
                List<String> skuList = call.argument("skus");
                if (skuList == null) skuList = Collections.emptyList();
                SingleReply reply = new SingleReply(result);
                // Unlike hasPurchase, this always asks for a fresh inventory and ignores the
                // cache.
                InventoryCallback cb = new InventoryCallback(reply, skuList, this);
                queryInventory(cb);
                break;
            }
            default:
                result.notImplemented();
        }
    }
}
