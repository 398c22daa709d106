/*
 * Stand-in for Flutter's messenger (not served here). It dispatches in-process, with no codec:
 * send and listen play the Dart side. A call on a channel with no handler gets no reply.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** Dart side: calls method on channel; the handler answers reply whenever it likes. */
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }

    /** Dart side: listens on an event channel; null events stops listening. */
    public void listen(String channel, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return;
        }
        if (events == null) {
            handler.onCancel(null);
        } else {
            handler.onListen(null, events);
        }
    }
}
