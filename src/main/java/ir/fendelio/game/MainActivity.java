/*
 * Hosts the Flutter UI and wires platform channels for billing, settings, notifications, store
 * links, backup and display info. configureFlutterEngine creates each handler with this activity
 * and publishes the backup handler statically. onActivityResult uses that static reference to
 * answer the backup handler's pending Result for document-picker request codes 7301 to 7303.
 * onDestroy detaches the billing channel and disposes its helper.
 */
package ir.fendelio.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import app.platform.DeviceSecurityHandler;
import app.platform.FileStorageHandler;
import app.platform.NotificationMethodHandler;

import ir.myket.billingclient.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.io.CloseableKt;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import plugin.bridge.DeviceInfoHandler;
import plugin.bridge.MyketBillingPlugin;
import plugin.bridge.StoreLinkHandler;

public final class MainActivity extends FlutterActivity {
    public MyketBillingPlugin billingPlugin;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        // Kept in a field so onDestroy can detach and dispose it.
        this.billingPlugin = new MyketBillingPlugin(this, binaryMessenger);
        new MethodChannel(binaryMessenger, DeviceSecurityHandler.CHANNEL_NAME).setMethodCallHandler(new DeviceSecurityHandler(this));
        new MethodChannel(binaryMessenger, "ir.fendelio.game/notify").setMethodCallHandler(new NotificationMethodHandler(this));
        new MethodChannel(binaryMessenger, "ir.fendelio.game/store").setMethodCallHandler(new StoreLinkHandler(this));
        FileStorageHandler backupHandler = new FileStorageHandler(this);
        // Stored statically so onActivityResult can reach the pending Result of the handler
        // registered on the channel below.
        FileStorageHandler.instance = backupHandler;
        new MethodChannel(binaryMessenger, "ir.fendelio.game/backup").setMethodCallHandler(backupHandler);
        new MethodChannel(binaryMessenger, "ir.fendelio.game/display").setMethodCallHandler(new DeviceInfoHandler(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FileStorageHandler backupHandler = FileStorageHandler.instance;
        // Other request codes, or no registered backup handler, go to the default handling.
        // Matching codes with no pending result are dropped without calling super.
        if (backupHandler == null || !(requestCode == 7301 || requestCode == 7302 || requestCode == 7303)) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (backupHandler.pendingResult != null) {
            Context context = backupHandler.activity;
            MethodChannel.Result result = backupHandler.pendingResult;
            // Cleared before replying, so each pending call is answered at most once even if a
            // later step throws.
            backupHandler.pendingResult = null;
            Uri data = intent != null ? intent.getData() : null;
            // A cancelled picker or a missing URI replies null.
            if (resultCode != RESULT_OK || data == null) {
                result.success(null);
                return;
            }
            String mime = "";
            if (requestCode == 7301) {
                // Keep read/write access to the picked document
                try {
                    try {
                        // A SecurityException is ignored, so the selection still proceeds without a
                        // persistent grant.
                        context.getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                    }
                    String savedMime = backupHandler.mimeType;
                    if (savedMime != null) {
                        mime = savedMime;
                    }
                    // Replies with the URI string only when handleSelectedUri returns true,
                    // otherwise null.
                    result.success(backupHandler.handleSelectedUri(data, mime) ? data.toString() : null);
                } catch (Exception e) {
                    result.success(null);
                }
            } else if (requestCode == 7302) {
                // Read the picked document as text, rejecting anything over 8 MiB
                try {
                    byte[] bytes = null;
                    InputStream inputStream = context.getContentResolver().openInputStream(data);
                    if (inputStream != null) {
                        try {
                            // The initial capacity is 8192, or the stream's available() estimate
                            // when that is larger, up to 8 MiB.
                            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, Math.min(inputStream.available(), 8388608)));
                            byte[] buffer = new byte[8192];
                            int read = inputStream.read(buffer);
                            // Reading stops once more than 8 MiB is held, so a huge file is
                            // rejected below instead of being read whole into memory.
                            while (read >= 0 && output.size() <= 8388608) {
                                output.write(buffer, 0, read);
                                read = inputStream.read(buffer);
                            }
                            bytes = output.toByteArray();
                        } catch (Throwable error) {
                            // A read error is passed with the stream to closeFinally and rethrown, so
                            // the outer catch replies null.
                            CloseableKt.closeFinally(inputStream, error);
                            throw error;
                        }
                        // Reached only when the stream was read without error.
                        inputStream.close();
                    }
                    // 8388608 is 8 × 1024 × 1024, so exactly 8 MiB is accepted and one byte more
                    // is rejected. A null stream also gives null bytes and a null reply.
                    if (bytes == null || bytes.length > 8388608) {
                        result.success(null);
                    } else {
                        // Decoded as UTF-8.
                        result.success(new String(bytes, Charsets.UTF_8));
                    }
                } catch (Exception e) {
                    result.success(null);
                }
            } else if (requestCode == 7303) {
                // Read the picked document's raw bytes with its MIME type, stopping past 20 MiB
                try {
                    // mime stays "" when the resolver reports no type.
                    String type = context.getContentResolver().getType(data);
                    if (type != null) {
                        mime = type;
                    }
                    byte[] bytes = null;
                    InputStream inputStream = context.getContentResolver().openInputStream(data);
                    if (inputStream != null) {
                        try {
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            byte[] buffer = new byte[65536];
                            // The total includes the chunk that crosses the limit and is checked
                            // before writing, so output never holds more than 20 MiB.
                            int total = 0;
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    bytes = output.toByteArray();
                                    break;
                                }
                                total += read;
                                // 20971520 is 20 × 1024 × 1024. After 320 full 64 KiB reads the
                                // total is exactly 20971520 and still allowed, but one more byte
                                // stops the read.
                                if (total > 20971520) {
                                    bytes = null;
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(inputStream, error);
                            throw error;
                        }
                        inputStream.close();
                    }
                    // Both an oversized file and a null stream reach the "error"/"big" reply.
                    // Success pairs the raw bytes with the resolved mime.
                    result.success(bytes == null
                            ? MapsKt.mapOf(new Pair("error", "big"))
                            : MapsKt.mapOf(new Pair("bytes", bytes), new Pair("mime", mime)));
                } catch (Exception e) {
                    result.success(null);
                }
            }
            // Resets the stored type after any of the three branches. The cancel path returns
            // earlier and does not reach this line.
            backupHandler.mimeType = null;
        }
    }

    @Override
    public final void onDestroy() {
        MyketBillingPlugin myketBillingPlugin = this.billingPlugin;
        if (myketBillingPlugin != null) {
            // Detaches the handler first, so no further channel calls reach the plugin while it is
            // torn down.
            myketBillingPlugin.channel.setMethodCallHandler(null);
            try {
                IabHelper iabHelper = myketBillingPlugin.helper;
                if (iabHelper != null) {
                    // Dispose failures are swallowed, so the helper is still cleared and connected
                    // is still set to false afterwards.
                    iabHelper.dispose();
                }
            } catch (Exception e) {
            }
            myketBillingPlugin.helper = null;
            myketBillingPlugin.connected = false;
        }
        this.billingPlugin = null;
        // The superclass teardown runs only after billing is released.
        super.onDestroy();
    }
}
