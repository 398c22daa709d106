/*
 * Answers three Flutter channel methods by building view intents for a social page or a store page
 * and starting them from the activity given at construction. Each method tries a preferred intent
 * first. Only when launchIntent returns false does it try an https URL, because the ||
 * short-circuits and skips the second launch after a success. The boolean outcome goes back to
 * Dart through result.success, and any other method name gets notImplemented.
 */
package plugin.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the game's social channels and store pages.
 *   channel: "telegram" → Telegram deep link, falling back to its https page;
 *            "bale" → Bale page.
 *   details: the store listing; review: the store's rating page (Myket when the
 *   argument is "myket", else Bazaar). Store intents try the store app first and
 *   fall back to an https store URL.
 */
public final class StoreLinkHandler implements MethodChannel.MethodCallHandler {
    /**
     * The activity that starts every intent; it is set once in the constructor and never replaced.
     */
    public final MainActivity activity;

    public StoreLinkHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    // Starts the intent in a new task; false when no activity handles it or the launch is refused.
    public final boolean launchIntent(Intent intent) {
        try {
            // addFlags changes the passed intent itself and returns it, so the caller's intent
            // object carries FLAG_ACTIVITY_NEW_TASK afterwards as well.
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // Turning a missing handler app or a refused launch into false lets onMethodCall move
            // on to its web fallback instead of throwing into the channel.
            return false;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The three branches share these locals, and each branch assigns them before reading them.
        boolean ok;
        Intent first;
        boolean isMyket;

        if (Intrinsics.areEqual(call.method, "channel")) {
            Object arguments = call.arguments;
            // Any argument that is not a String becomes null, so a missing or mistyped argument
            // cannot throw a ClassCastException here.
            String name = arguments instanceof String ? (String) arguments : null;
            if (Intrinsics.areEqual(name, "telegram")) {
                // The https page is launched only when the deep link returns false, for example
                // when no installed app handles the tg scheme.
                ok = this.launchIntent(new Intent("android.intent.action.VIEW",
                        Uri.parse("tg://resolve?domain=examplechannel")))
                        || this.launchIntent(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://t.me/examplechannel")));
            } else if (Intrinsics.areEqual(name, "bale")) {
                ok = this.launchIntent(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://ble.ir/examplechannel")));
            } else {
                // Any other channel name launches nothing and answers false.
                ok = false;
            }
            result.success(ok);
        } else if (Intrinsics.areEqual(call.method, "details")) {
            Object arguments = call.arguments;
            String store = arguments instanceof String ? (String) arguments : null;
            // isMyket chooses both the store app intent and its web fallback below, so the app
            // target and the web target always name the same store.
            isMyket = Intrinsics.areEqual(store, "myket");
            if (isMyket) {
                // setPackage restricts the intent to that store's app, so without the app
                // installed the launch fails with ActivityNotFoundException and the web URL is
                // tried next.
                first = new Intent("android.intent.action.VIEW",
                        Uri.parse("myket://details?id=ir.fendelio.game"))
                        .setPackage("ir.mservices.market");
            } else {
                first = new Intent("android.intent.action.VIEW",
                        Uri.parse("bazaar://details?id=ir.fendelio.game"))
                        .setPackage("com.farsitel.bazaar");
            }
            // The fallback starts as the Bazaar page and is switched to the Myket page under the
            // same condition that chose the Myket app intent.
            String webUrl = "https://cafebazaar.ir/app/ir.fendelio.game";
            if (isMyket) {
                webUrl = "https://myket.ir/app/ir.fendelio.game";
            }
            Intent second = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
            // Same two-step order as the channel branch: the web intent starts only when the store
            // app launch fails.
            if (this.launchIntent(first) || this.launchIntent(second)) {
                ok = true;
            } else {
                ok = false;
            }
            result.success(ok);
        } else if (Intrinsics.areEqual(call.method, "review")) {
            Object arguments = call.arguments;
            String store = arguments instanceof String ? (String) arguments : null;
            isMyket = Intrinsics.areEqual(store, "myket");
            if (isMyket) {
                first = new Intent("android.intent.action.VIEW",
                        Uri.parse("myket://comment?id=ir.fendelio.game"))
                        .setPackage("ir.mservices.market");
            } else {
                // For Bazaar the rating page is reached with an EDIT action on the details URI,
                // while Myket uses VIEW on its comment URI.
                first = new Intent("android.intent.action.EDIT",
                        Uri.parse("bazaar://details?id=ir.fendelio.game"))
                        .setPackage("com.farsitel.bazaar");
            }
            // The fallback here is the same store listing page that details uses, since no web
            // rating URL is built.
            String webUrl = "https://cafebazaar.ir/app/ir.fendelio.game";
            if (isMyket) {
                webUrl = "https://myket.ir/app/ir.fendelio.game";
            }
            Intent second = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
            if (this.launchIntent(first) || this.launchIntent(second)) {
                ok = true;
            } else {
                ok = false;
            }
            result.success(ok);
        } else {
            // Any other method name reports notImplemented to the Dart side.
            result.notImplemented();
        }
    }
}
