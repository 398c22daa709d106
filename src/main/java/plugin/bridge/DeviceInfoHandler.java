/*
 * Serves two Flutter channel methods for the activity given at construction: one returns the
 * device manufacturer, the other posts a RefreshRateSetter to the UI thread. The rate call answers
 * null at once, before the display mode changes, so Dart gets no confirmation that a mode was
 * applied.
 */
package plugin.bridge;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.fendelio.game.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Device queries. `maker` reports Build.MANUFACTURER (empty when unknown).
 *
 *   rate — picks the preferred display mode at the current resolution on the UI
 *   thread: the highest refresh rate when the argument is true, otherwise the one
 *   closest to 60 Hz.
 */
public final class DeviceInfoHandler implements MethodChannel.MethodCallHandler {
    /**
     * RefreshRateSetter reads this field to reach the window and the display.
     */
    public final MainActivity activity;

    public DeviceInfoHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (Intrinsics.areEqual(call.method, "maker")) {
            String manufacturer = Build.MANUFACTURER;
            result.success(manufacturer != null ? manufacturer : "");
        } else if (Intrinsics.areEqual(call.method, "rate")) {
            Object arguments = call.arguments;
            Boolean bool = arguments instanceof Boolean ? (Boolean)arguments : null;
            // A missing or non-Boolean argument counts as false, which selects the mode nearest 60
            // Hz.
            boolean preferHigh = bool != null ? bool.booleanValue() : false;
            activity.runOnUiThread(new RefreshRateSetter(this, preferHigh));
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
