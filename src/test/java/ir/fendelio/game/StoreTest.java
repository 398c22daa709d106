/*
 * Tests the store channel's links against a fake package manager. checkActivities makes
 * startActivity throw when no installed activity resolves the intent, and setUp installs a browser
 * for https. Apps that a test installs for their own scheme move the channel from web pages to
 * those apps' links.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    static final String STORE = "ir.fendelio.game/store";
    final Dart dart = new Dart();

    @Before
    public void setUp() {
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        installs("browser", "https");
    }

    /** Installs an app whose activity views links of the given scheme. */
    void installs(String packageName, String scheme) {
        // Each fake app's filter accepts both VIEW and EDIT in the default category, for one
        // scheme; the EDIT action is needed because one review link is sent as ACTION_EDIT.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(dart.activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    Uri opened() {
        // getNextStartedActivity consumes the intent, so each call reads the next activity opened.
        return shadowOf(dart.activity).getNextStartedActivity().getData();
    }

    @Test
    public void channelOpensTelegramOrItsPageAndBale() {
        // With no "tg" app installed, "telegram" opens the https page; once one is installed it
        // opens a tg link. An unknown name such as "whatsapp" answers false.
        assertEquals(true, dart.call(STORE, "channel", "telegram").value);
        assertEquals("https://t.me/examplechannel", opened().toString());
        installs("org.telegram.messenger", "tg");
        assertEquals(true, dart.call(STORE, "channel", "telegram").value);
        assertEquals("tg", opened().getScheme());
        assertEquals(true, dart.call(STORE, "channel", "bale").value);
        assertEquals("ble.ir", opened().getHost());
        assertEquals(false, dart.call(STORE, "channel", "whatsapp").value);
    }

    @Test
    public void detailsAndReviewTryTheStoreAppBeforeItsPage() {
        // With no store apps installed, both details and review fall back to the stores' https
        // pages.
        assertEquals(true, dart.call(STORE, "details", "myket").value);
        assertEquals("https://myket.ir/app/ir.fendelio.game", opened().toString());
        assertEquals(true, dart.call(STORE, "review", "bazaar").value);
        assertEquals("https://cafebazaar.ir/app/ir.fendelio.game", opened().toString());

        installs("ir.mservices.market", "myket");
        installs("com.farsitel.bazaar", "bazaar");
        assertEquals(true, dart.call(STORE, "details", "myket").value);
        Intent details = shadowOf(dart.activity).getNextStartedActivity();
        // With the store apps installed, details targets the store's package explicitly. Review
        // for "myket" opens a comment link, and for "bazaar" an ACTION_EDIT on the details link.
        assertEquals("myket://details?id=ir.fendelio.game", details.getDataString());
        assertEquals("ir.mservices.market", details.getPackage());
        assertEquals(true, dart.call(STORE, "review", "myket").value);
        assertEquals("myket://comment?id=ir.fendelio.game", opened().toString());
        assertEquals(true, dart.call(STORE, "review", "bazaar").value);
        Intent review = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, review.getAction());
        assertEquals("bazaar://details?id=ir.fendelio.game", review.getDataString());
        assertEquals("com.farsitel.bazaar", review.getPackage());
        // A method the channel does not handle answers notImplemented.
        assertTrue(dart.call(STORE, "share", null).notImplemented);
    }
}
