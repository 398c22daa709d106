/*
 * Adapts an inventory lookup to a single Flutter reply. Each constructor fixes the mode and the
 * type of skuArgument, and invoke casts both by that mode. A null inventory passes null to
 * purchaseToMap for every sku.
 */
package app.platform;

import ir.myket.billingclient.util.Inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers an inventory query with the purchase of a single sku (mode 0) or
 * with the purchases found for a list of skus (mode 1).
 */
public final class InventoryCallback implements Function1 {
    public final int mode;
    public final SingleReply callback;
    /**
     * Holds a String in mode 0 and a List of String in mode 1; invoke casts it by mode, so a
     * mismatched type would throw ClassCastException.
     */
    public final Object skuArgument;

    public InventoryCallback(final String sku, final SingleReply callback, final MyketBillingPlugin owner) {
        mode = 0;
        this.callback = callback;
        this.skuArgument = sku;
    }

    @Override
    public final Object invoke(final Object result) {
        switch (mode) {
            case 0:
                {
                    final String sku = (String) skuArgument;
                    final Inventory inventory = (Inventory) result;
                    final HashMap map = MyketBillingPlugin.purchaseToMap(
                            inventory != null ? inventory.getPurchase(sku) : null);
                    callback.reply(map);
                    break;
                }
            default:
                {
                    final Iterable skus = (List) skuArgument;
                    final Inventory inventory = (Inventory) result;
                    final ArrayList list = new ArrayList<>();
                    for (final String sku : (Iterable<String>) skus) {
                        final HashMap map = MyketBillingPlugin.purchaseToMap(
                                inventory != null ? inventory.getPurchase(sku) : null);
                        // Skus without a mapped purchase are left out, so the reply list can be
                        // shorter than the sku list, or empty.
                        if (map != null) {
                            list.add(map);
                        }
                    }
                    callback.reply(list);
                    break;
                }
        }
        // Function1 must return a value; Unit.INSTANCE stands for no result.
        return Unit.INSTANCE;
    }

    public InventoryCallback(final SingleReply callback, final List skus, final MyketBillingPlugin owner) {
        mode = 1;
        this.callback = callback;
        this.skuArgument = skus;
    }
}
