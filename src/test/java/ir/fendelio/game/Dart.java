/* Test helper: MainActivity launched as the host does, and the Dart side that calls its channels. */
package ir.fendelio.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

final class Dart {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    BinaryMessenger messenger() {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Sends a call and lets the main thread run, so that later answers come too. */
    Reply call(String channel, String method, Object arguments) {
        Reply reply = send(channel, method, arguments);
        idle();
        return reply;
    }

    /** Sends a call and returns at once. */
    Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger().send(channel, method, arguments, reply);
        return reply;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final class Reply implements MethodChannel.Result {
        boolean replied;
        boolean notImplemented;
        Object value;

        @Override
        public void success(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void notImplemented() {
            replied = true;
            notImplemented = true;
        }
    }
}
