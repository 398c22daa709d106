package app.platform;

import ir.myket.billingclient.util.Inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers an inventory query with the purchase of a single sku (mode 0) or
 * with the purchases found for a list of skus (mode 1).
 */
public final class InventoryCallback implements oi.I_2 {
    public final int mode;
    public final SingleReply callback;
    public final Object skuArgument;

    public InventoryCallback(final String sku, final SingleReply callback, final MyketBillingPlugin owner) {
        mode = 0;
        this.callback = callback;
        this.skuArgument = sku;
    }

    @Override
    public final Object f(final Object result) {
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
                        if (map != null) {
                            list.add(map);
                        }
                    }
                    callback.reply(list);
                    break;
                }
        }
        return lO.i_2.a;
    }

    public InventoryCallback(final SingleReply callback, final List skus, final MyketBillingPlugin owner) {
        mode = 1;
        this.callback = callback;
        this.skuArgument = skus;
    }
}
