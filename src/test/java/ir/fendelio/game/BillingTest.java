/*
 * Tests the billing channel against IabHelper's in-memory store, whose static PRODUCTS and OWNED
 * maps hold what the store offers and what it reports as owned. Nothing from the store shows up
 * until connect has finished: before that, purchases are empty or failed. The tests also cover how
 * consume matches the purchase token, and that both dispose and activity destruction drop the
 * helper and leave the channel unanswered.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.Purchase;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.bridge.MyketBillingPlugin;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String BILLING = "ir.fendelio/myket_billing";
    /**
     * The hasPurchase and consume checks below depend on this purchase's sku "fendelio_pro", order
     * id "order-1" and token "token-1".
     */
    final Purchase pro = new Purchase("order-1", "ir.fendelio.game", "fendelio_pro", "token-1", "", "{}", "sig");
    Dart dart;

    @Before
    public void setUp() {
        // The static maps outlive each test within the JVM, so they are cleared before the next
        // Dart launches the activity.
        IabHelper.PRODUCTS.clear();
        IabHelper.OWNED.clear();
        dart = new Dart();
    }

    /** A purchase that the store holds as owned: only tests put one there. */
    void own(Purchase purchase) {
        IabHelper.OWNED.put(purchase.getSku(), purchase);
    }

    @Test
    public void connectAnswersFalseWhileSetupRunsAndTrueOnceConnected() {
        // send does not run the looper, so this first connect stays unanswered while setup runs; a
        // second connect made meanwhile answers false at once.
        Dart.Reply first = dart.send(BILLING, "connect", Map.of("key", "k"));
        assertFalse(first.replied);
        assertEquals(false, dart.send(BILLING, "connect", Map.of("key", "k")).value);
        Dart.idle();
        assertEquals(true, first.value);
        // Once connected, connect answers true at once, even with no key.
        Dart.Reply again = dart.send(BILLING, "connect", null);
        assertTrue(again.replied);
        assertEquals(true, again.value);
    }

    @Test
    public void pricesListOnlyTheStoresProductsAndPriceReadsTheCache() {
        IabHelper.PRODUCTS.put("fendelio_gold_50", "12,000");
        IabHelper.PRODUCTS.put("extra_pack", "5,000");
        dart.call(BILLING, "connect", null);
        // prices returns only the skus the store knows; "fendelio_pro" has no product, so it is
        // left out rather than mapped to null.
        assertEquals(Map.of("fendelio_gold_50", "12,000", "extra_pack", "5,000"),
                dart.call(BILLING, "prices", Map.of("skus", List.of("fendelio_gold_50", "fendelio_pro", "extra_pack"))).value);
        // price reads the cache that prices filled, so the sku missing from the store answers
        // null.
        assertEquals("12,000", dart.call(BILLING, "price", Map.of("sku", "fendelio_gold_50")).value);
        assertNull(dart.call(BILLING, "price", Map.of("sku", "fendelio_pro")).value);
    }

    @Test
    public void hasPurchaseAndUnconsumedReportOwnedPurchases() {
        own(pro);
        // Before connect, hasPurchase still replies, but with null, and unconsumed gives an empty
        // list, even though OWNED holds the purchase.
        Dart.Reply before = dart.call(BILLING, "hasPurchase", Map.of("sku", "fendelio_pro"));
        assertTrue(before.replied);
        assertNull(before.value);
        assertEquals(List.of(), dart.call(BILLING, "unconsumed", Map.of("skus", List.of("fendelio_pro"))).value);

        dart.call(BILLING, "connect", null);
        Map<?, ?> owned = (Map<?, ?>) dart.call(BILLING, "hasPurchase", Map.of("sku", "fendelio_pro")).value;
        assertEquals("token-1", owned.get("token"));
        assertEquals("order-1", owned.get("orderId"));
        assertNull(dart.call(BILLING, "hasPurchase", Map.of("sku", "fendelio_gold_50")).value);
        List<?> unconsumed = (List<?>) dart.call(BILLING, "unconsumed", Map.of("skus", List.of("fendelio_pro", "fendelio_gold_50"))).value;
        assertEquals(1, unconsumed.size());
        assertEquals("fendelio_pro", ((Map<?, ?>) unconsumed.get(0)).get("sku"));
    }

    @Test
    public void purchaseFailsBeforeConnectAndIsCancelledByTheStore() {
        // Before connect, a purchase answers the plain string "failed"; once connected, the
        // store's cancel answers a map with code "cancelled".
        assertEquals("failed", dart.call(BILLING, "purchase", Map.of("sku", "fendelio_pro")).value);
        dart.call(BILLING, "connect", null);
        assertEquals(Map.of("code", "cancelled"), dart.call(BILLING, "purchase", Map.of("sku", "fendelio_pro", "payload", "p")).value);
    }

    @Test
    public void consumeNeedsTheOwnedPurchasesToken() {
        own(pro);
        dart.call(BILLING, "connect", null);
        // A wrong token and a missing token both answer false and leave the purchase owned; only
        // "token-1" consumes it.
        Dart.Reply wrong = dart.send(BILLING, "consume", Map.of("sku", "fendelio_pro", "token", "other"));
        assertEquals(false, wrong.value);
        assertEquals(false, dart.send(BILLING, "consume", Map.of("sku", "fendelio_pro")).value);
        assertTrue(IabHelper.OWNED.containsKey("fendelio_pro"));

        assertEquals(true, dart.call(BILLING, "consume", Map.of("sku", "fendelio_pro", "token", "token-1")).value);
        assertFalse(IabHelper.OWNED.containsKey("fendelio_pro"));
        assertNull(dart.call(BILLING, "hasPurchase", Map.of("sku", "fendelio_pro")).value);
    }

    @Test
    public void disposeDetachesTheChannelAndDisposesTheHelper() {
        dart.call(BILLING, "connect", null);
        MyketBillingPlugin plugin = dart.activity.billingPlugin;
        IabHelper helper = plugin.helper;
        Dart.Reply disposed = dart.call(BILLING, "dispose", null);
        assertTrue(disposed.replied);
        assertNull(plugin.helper);
        // The disposed helper refuses further use with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> helper.consumeAsync(pro, (p, r) -> { }));
        // After dispose the channel no longer answers, while the same plugin called directly still
        // answers "failed".
        assertFalse(dart.call(BILLING, "purchase", Map.of("sku", "fendelio_pro")).replied);
        Dart.Reply direct = new Dart.Reply();
        plugin.onMethodCall(new MethodCall("purchase", Map.of("sku", "fendelio_pro")), direct);
        assertEquals("failed", direct.value);
    }

    @Test
    public void onDestroyReleasesBilling() {
        dart.call(BILLING, "connect", null);
        MyketBillingPlugin plugin = dart.activity.billingPlugin;
        // Running the lifecycle through destroy must clear the activity's plugin and the helper,
        // reset connected, and detach the channel.
        dart.controller.pause().stop().destroy();
        assertNull(dart.activity.billingPlugin);
        assertNull(plugin.helper);
        assertFalse(plugin.connected);
        assertFalse(dart.call(BILLING, "connect", null).replied);
    }
}
