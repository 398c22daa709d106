/*
 * Receives the alarms that NotificationIntents arms and posts their notification: the extras id,
 * title and body, on the reminders channel, which it creates where Android needs one.
 */
package ir.fendelio.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts one notification for each alarm broadcast, using only the intent's extras; a missing "id"
 * extra falls back to 0, so two such alarms share id 0 and the later notification replaces the
 * earlier one.
 */
public final class NotifyReceiver extends BroadcastReceiver {
    /**
     * NotifyTest checks posted notifications against this id, so changing it changes what the
     * tests expect.
     */
    public static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 (O) a notification must name a channel. Creating a channel whose id already
        // exists does not add a second one, so doing it on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Releases before O have no channels, so the one-argument builder is used.
            builder = new Notification.Builder(context);
        }
        // setAutoCancel makes a tap on the notification dismiss it.
        manager.notify(intent.getIntExtra("id", 0), builder
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("body"))
                .setAutoCancel(true)
                .build());
    }
}
