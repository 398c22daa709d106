/*
 * The start: launches MainActivity under Robolectric as Android does, then plays the Dart side for
 * the calls file named by -Dcalls, one call a line (see README.md). Surefire runs it only when named.
 */
package ir.fendelio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import ir.myket.billingclient.IabHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A single test method, so that Robolectric can host the activity; the path of the calls file
 * comes from the system property "calls".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Holds the picker the app started most recently that has not been answered. It persists
        // across lines, so a pick or cancel line answers a request made by an earlier call.
        ShadowActivity.IntentForResult picker = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The line splits into at most three words: the command or channel, then the method,
            // then the rest. The JSON arguments or a product price may therefore contain spaces.
            String[] words = line.trim().split("\\s+", 3);
            // Blank lines (after trim they split to a single empty word) and lines starting with #
            // are skipped.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            // Drains every activity started for a result and keeps only the last one; any earlier
            // one is dropped unanswered.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                picker = next;
            }
            switch (words[0]) {
                case "pick":
                case "cancel":
                    // A pick or cancel with no pending picker does nothing. pick delivers
                    // RESULT_OK with words[1] as a file path, cancel delivers RESULT_CANCELED with
                    // no data.
                    if (picker != null) {
                        Intent data = words[0].equals("pick") ? new Intent().setData(Uri.fromFile(new File(words[1]))) : null;
                        activity.onActivityResult(picker.requestCode, words[0].equals("pick") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                        picker = null;
                    }
                    break;
                case "fire":
                    fire(activity.getApplicationContext());
                    break;
                case "product":
                    // Adds a product and its price to the store, to be used by later billing
                    // calls.
                    IabHelper.PRODUCTS.put(words[1], words[2]);
                    break;
                case "destroy":
                    controller.pause().stop().destroy();
                    break;
                default:
                    // Any other line is a channel call: words[0] is the channel and words[1] the
                    // method.
                    String call = words[0] + " " + words[1];
                    // Arguments are converted to the Maps and Lists that the channel codec sends;
                    // with no third word the arguments are null.
                    Object arguments = words.length > 2 ? fromJson(new JSONTokener(words[2]).nextValue()) : null;
                    activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(words[0], words[1], arguments, new MethodChannel.Result() {
                        @Override
                        public void success(Object reply) {
                            // Replies are printed when they arrive, which may be during the idle
                            // at the end of this line or of a later one. A call that never replies
                            // prints nothing.
                            System.out.println(call + " -> " + JSONObject.wrap(reply));
                        }

                        @Override
                        public void notImplemented() {
                            System.out.println(call + " -> not implemented");
                        }
                    });
            }
            // Running the looper after every line lets replies and posted work finish before the
            // next line runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Fires the armed alarms as the alarm clock does, and prints the notifications then posted. */
    private static void fire(Context context) throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes a snapshot of the notifications already showing, so that only those posted by this
        // fire are printed.
        List<Notification> showing = new ArrayList<>();
        for (var notification : shadowOf(manager).getActiveNotifications()) {
            showing.add(notification.getNotification());
        }
        for (var alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Sends every armed alarm's intent at once, whatever its trigger time.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (var notification : shadowOf(manager).getActiveNotifications()) {
            Notification n = notification.getNotification();
            if (!showing.contains(n)) {
                System.out.println("notification " + notification.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * Converts recursively: JSONObject becomes HashMap, JSONArray becomes ArrayList,
     * JSONObject.NULL becomes null, and strings, numbers and booleans pass through unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
