/*
 * Builds the broadcast PendingIntent that delivers a notification's id, title and body to
 * NotifyReceiver, with null texts sent as empty strings.
 */
package app.platform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ir.fendelio.game.NotifyReceiver;

public abstract class NotificationIntents {
    public static PendingIntent buildNotifyIntent(Context context, int id, String title, String body) {
        Intent intent = new Intent(context, NotifyReceiver.class)
                .putExtra("id", id)
                .putExtra("title", title == null ? "" : title)
                .putExtra("body", body == null ? "" : body);
        // The id doubles as the request code, so reusing an id updates that intent's extras, while
        // different ids give separate intents; FLAG_IMMUTABLE is required for apps targeting
        // Android 12 or later.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
