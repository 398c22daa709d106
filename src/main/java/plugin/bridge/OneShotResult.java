/*
 * Wraps a channel result so that only the first reply reaches Flutter and later replies are
 * dropped, because a Flutter result may be answered only once.
 */
package plugin.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;

public final class OneShotResult {
    public final MethodChannel.Result result;
    public boolean replied;

    public OneShotResult(MethodChannel.Result result) {
        this.result = result;
    }

    public final void reply(Serializable outcome) {
        if (!this.replied) {
            this.replied = true;
            result.success(outcome);
        }
    }
}
