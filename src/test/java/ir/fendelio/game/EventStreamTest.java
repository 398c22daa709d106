/*
 * Checks that EventStreamHandler delivers events only while a listener is attached, and that each
 * event map arrives with its name under "event", overwriting any "event" key the map already held.
 * It runs without Robolectric, on a messenger built directly.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;

import app.events.EventStreamHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EventStreamTest {
    @Test
    public void listenerGetsTaggedEventsUntilItCancels() {
        BinaryMessenger messenger = new BinaryMessenger();
        EventStreamHandler handler = new EventStreamHandler(new EventChannel(messenger, "ir.fendelio.game/events"));
        List<Object> received = new ArrayList<>();
        // Sent before anyone listens, this event is lost rather than queued.
        handler.sendEvent("unheard", new HashMap());
        messenger.listen("ir.fendelio.game/events", received::add);
        handler.sendEvent("tap", new HashMap());
        handler.sendEvent("win", new HashMap(Map.of("gold", 35, "event", "old")));
        // Listening with null cancels the stream, so the "after" event is not received.
        messenger.listen("ir.fendelio.game/events", null);
        handler.sendEvent("after", new HashMap(Map.of("x", 1)));
        assertEquals(List.of(Map.of("event", "tap"), Map.of("gold", 35, "event", "win")), received);
    }
}
