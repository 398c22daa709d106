/*
 * Tests the notify channel from end to end. schedule arms one alarm for each future entry, and
 * fire sends those alarms' intents so that NotifyReceiver posts the notifications; the test reads
 * both the alarms and the notifications through Robolectric shadows. It also covers replacing a
 * schedule, rejecting an entry with no id, the enabled and ask calls, and cancel.
 */
package ir.fendelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    static final String NOTIFY = "ir.fendelio.game/notify";
    final Dart dart = new Dart();
    final Context app = dart.activity.getApplicationContext();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The body is the title plus " body", and "at" is the trigger time in epoch milliseconds.
     */
    static Map<String, Object> entry(int id, String title, long at) {
        return Map.of("id", id, "title", title, "body", title + " body", "at", at);
    }

    void fire() throws Exception {
        // Sends every armed alarm's intent right away, whatever its trigger time; the idle that
        // follows lets the receiver post.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarm.operation.send();
        }
        Dart.idle();
    }

    @Test
    public void scheduleArmsFutureEntriesThatPostTheirNotification() throws Exception {
        long future = System.currentTimeMillis() + 3_600_000;
        // Entry 2 fires at 1000 ms, which is long past, so it is not armed: only one alarm exists,
        // yet schedule still answers true.
        assertEquals(true, dart.call(NOTIFY, "schedule", List.of(entry(1, "Come back", future), entry(2, "Old", 1000))).value);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The alarm's trigger time is exactly the entry's "at".
        assertEquals(future, shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime);
        fire();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Come back", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back body", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotifyReceiver.CHANNEL_ID, posted.get(0).getChannelId());
    }

    @Test
    public void aNewScheduleReplacesTheOldAndAnEntryWithoutIdFails() {
        long future = System.currentTimeMillis() + 3_600_000;
        dart.call(NOTIFY, "schedule", List.of(entry(1, "First", future), entry(2, "Second", future)));
        // The second schedule cancels both earlier alarms, so only the "Third" alarm remains, at
        // future + 1.
        dart.call(NOTIFY, "schedule", List.of(entry(3, "Third", future + 1)));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(future + 1, shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime);

        Map<String, Object> noId = new HashMap<>(entry(4, "No id", future));
        noId.remove("id");
        // A schedule that contains an entry without "id" answers false.
        assertEquals(false, dart.call(NOTIFY, "schedule", List.of(noId)).value);
    }

    @Test
    public void enabledReportsWhetherNotificationsAreOn() {
        assertEquals(true, dart.call(NOTIFY, "enabled", null).value);
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(false, dart.call(NOTIFY, "enabled", null).value);
    }

    @Test
    public void askRequestsThePermissionOnlyWhereItIsNotGranted() {
        // ask answers true in both cases; it requests POST_NOTIFICATIONS only when the permission
        // is denied.
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(true, dart.call(NOTIFY, "ask", null).value);
        assertNull(shadowOf(dart.activity).getLastRequestedPermission());

        shadowOf(dart.activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(true, dart.call(NOTIFY, "ask", null).value);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cancelClearsAlarmsAndPostedNotifications() throws Exception {
        long future = System.currentTimeMillis() + 3_600_000;
        // The first entry is fired so that a notification is already posted; cancel must clear
        // that notification as well as the armed alarm for entry 2.
        dart.call(NOTIFY, "schedule", List.of(entry(1, "Fired", future)));
        fire();
        dart.call(NOTIFY, "schedule", List.of(entry(2, "Armed", future)));
        assertEquals(true, dart.call(NOTIFY, "cancel", null).value);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
    }
}
