/*
 * Serves two channel methods: channel opens a community page named by a string argument, and
 * review opens a store's review page, with the store picked by the argument. Both reply with a
 * boolean. launchIntent starts each intent as a new task and maps a missing handler or a
 * permission error to false, so each || chain tries the next intent only when the one before
 * fails.
 */
package app.platform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;

/**
 * Opens the community channels and the store review pages. A store deep link
 * falls back to the store's web page; intent failures are reported as "not
 * opened".
 */
public final class StoreReviewHandler implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;

    public StoreReviewHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        if ("channel".equals(call.method)) {
            final Object arg = call.arguments;
            boolean opened = false;
            // A non-String argument is treated as null, so it matches neither name and the reply
            // is false.
            if ("telegram".equals(arg instanceof String ? (String) arg : null)) {
                // The app deep link is tried first; the web page is launched only if nothing
                // handles it.
                opened =
                        launchIntent(
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("tg://resolve?domain=examplechannel")))
                                || launchIntent(
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://t.me/examplechannel")));
            } else if ("bale".equals(arg instanceof String ? (String) arg : null)) {
                opened = launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ble.ir/examplechannel")));
            }
            result.success(opened);
            return;
        }
        if (!"review".equals(call.method)) {
            result.notImplemented();
            return;
        }

        final Object arg = call.arguments;
        // Any argument other than myket, including null, selects the other store.
        final boolean myket = "myket".equals(arg instanceof String ? (String) arg : null);
        // setPackage pins the deep link to that store's app, so without the app it fails and the
        // web fallback runs.
        final Intent deepLink =
                myket
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=ir.fendelio.game"))
                                .setPackage("ir.mservices.market")
                        : new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=ir.fendelio.game"))
                                .setPackage("com.farsitel.bazaar");
        final Intent webFallback =
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(myket ? "https://myket.ir/app/ir.fendelio.game" : "https://cafebazaar.ir/app/ir.fendelio.game"));
        result.success(launchIntent(deepLink) || launchIntent(webFallback));
    }

    public final boolean launchIntent(final Intent intent) {
        try {
            // Only the two caught exceptions become false; any other runtime exception propagates
            // to the channel.
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (final ActivityNotFoundException | SecurityException ignored) {
            return false;
        }
    }

}
