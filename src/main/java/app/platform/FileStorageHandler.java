package app.platform;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;

import java.nio.charset.StandardCharsets;

/**
 * Provides document picker/writer access to Flutter. Failures are answered
 * with a null result.
 */
public final class FileStorageHandler implements MethodChannel.MethodCallHandler {

    public static FileStorageHandler instance;

    /** At most one picker flow can be pending; a second request is answered with null. */
    public MethodChannel.Result pendingResult;

    /** Text to write into the document chosen by create(). */
    public String pendingText;

    /** MIME type of the picker flow in progress; MainActivity reads and clears it. */
    public String mimeType;

    public final MainActivity activity;

    public FileStorageHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        try {
            switch (call.method != null ? call.method : "") {
            case "create" -> {
                if (pendingResult != null) {
                    result.success(null);
                    return;
                }
                pendingResult = result;
                pendingText = call.argument("text");
                final Intent intent =
                        new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE)
                                .setType("application/octet-stream");
                mimeType = intent.getType();
                final String name = call.argument("name");
                activity.startActivityForResult(
                        intent.putExtra(
                                Intent.EXTRA_TITLE, name != null ? name : "game-backup.dkn"),
                        7301);
            }
            case "open", "openBytes" -> {
                if (pendingResult != null) {
                    result.success(null);
                    return;
                }
                pendingResult = result;
                final Intent intent =
                        new Intent(Intent.ACTION_OPEN_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE)
                                .setType("*/*");
                mimeType = intent.getType();
                // open reads the document as text (7302), openBytes as bytes with its MIME type (7303).
                activity.startActivityForResult(intent, "open".equals(call.method) ? 7302 : 7303);
            }
            case "write" -> {
                final String rawUri = call.argument("uri");
                final Uri uri = Uri.parse(rawUri != null ? rawUri : "");
                final String text = call.argument("text");
                result.success(writeText(uri, text != null ? text : ""));
            }
            default -> result.notImplemented();
            }
        } catch (final Exception ignored) { // NOSONAR - fail closed as cancel
            pendingResult = null;
            result.success(null);
        }
    }

    /** Writes the text that create() holds into the document picked for it; true when written. */
    public final boolean handleSelectedUri(final Uri uri, final String mime) {
        return writeText(uri, pendingText != null ? pendingText : "");
    }

    public final boolean writeText(final Uri uri, final String text) {
        try {
            final var output = activity.getContentResolver().openOutputStream(uri, "wt");
            if (output != null) {
                try (output) {
                    output.write(text.getBytes(StandardCharsets.UTF_8));
                }
                return true;
            }
            return false;
        } catch (final Exception ignored) { // NOSONAR - a failed write reports false
            return false;
        }
    }

}
