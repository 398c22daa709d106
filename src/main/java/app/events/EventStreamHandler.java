/*
 * Pushes named events to a Flutter event channel listener. The constructor registers the instance
 * as the channel's stream handler, onListen stores the sink and onCancel clears it. sendEvent
 * forwards a map only while a sink is held, so events sent with no listener are dropped.
 */
package app.events;

import io.flutter.plugin.common.EventChannel;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.Pair;

public final class EventStreamHandler implements EventChannel.StreamHandler {
    public final EventChannel channel;
    public EventChannel.EventSink eventSink;

    public EventStreamHandler(EventChannel channel) {
        this.channel = channel;
        channel.setStreamHandler(this);
    }

    public final void sendEvent(String event, HashMap payload) {
        EventChannel.EventSink sink = this.eventSink;
        if (sink != null) {
            Pair eventPair = new Pair("event", event);
            Map message;
            // An empty payload sends a message built from the event pair alone.
            if (payload.isEmpty()) {
                message = MapsKt.mapOf(eventPair);
            } else {
                // Copy the payload and tag it with the event name
                AbstractMap merged = new LinkedHashMap<>(payload);
                // This overwrites any existing "event" key, so payload {"x":1} with event "tap"
                // becomes {"x":1,"event":"tap"}.
                merged.put("event", event);
                message = merged;
            }
            sink.success(message);
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        this.eventSink = null;
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }
}
