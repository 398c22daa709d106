/*
 * Wraps a method channel result with a flag: after the first reply, later calls are dropped rather
 * than sent to Flutter again.
 */
package app.platform;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;

/**
 * Completes Flutter's MethodChannel.Result exactly once.
 */
public final class SingleReply {
    public boolean replied;
    public final MethodChannel.Result result;

    public SingleReply(final MethodChannel.Result result) {
        this.result = result;
    }

    public final void reply(final Serializable response) {
        if (!replied) {
            replied = true;
            result.success(response);
        }
    }
}
