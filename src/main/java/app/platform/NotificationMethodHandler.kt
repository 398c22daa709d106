package app.platform

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ir.fendelio.game.MainActivity

/**
 * Handles notification methods called over a MethodChannel:
 *  - `schedule` : a list of `{id, title, body, at(ms epoch)}` — cancels the previously armed alarms, then arms
 *                 one alarm per entry whose time is still in the future.
 *  - `enabled`  : returns Boolean — whether notifications are enabled for the app.
 *  - `ask`      : triggers the Android 13+ runtime permission prompt.
 *  - `cancel`   : cancels the armed alarms and any posted notification.
 *
 * Any failure is reported to the caller as `false`.
 */
class NotificationMethodHandler(val activity: MainActivity) : MethodChannel.MethodCallHandler {
    companion object {
        // Alarms are armed under request ids 1 to 4.
        @JvmStatic
        fun cancelAlarms(context: Context) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Ids outside 1 to 4 are never cancelled here.
            for (id in 1..4) am.cancel(NotificationIntents.buildNotifyIntent(context, id, null, null))
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val context: Context = activity.applicationContext
        try {
            when (call.method) {
                "schedule" -> {
                    // Clearing first makes each list replace the previous schedule, so entries
                    // left out of a new list no longer fire.
                    cancelAlarms(context)
                    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // A non-list argument gives an empty list, so the call only clears alarms.
                    val events = call.arguments as? List<Map<String, Any?>> ?: emptyList()
                    for (event in events) {
                        // A missing id or time throws and the call reports false, while entries
                        // before it stay armed and the earlier alarms are already cancelled.
                        val id = (event["id"] as Number).toInt()
                        val at = (event["at"] as Number).toLong()
                        if (at <= System.currentTimeMillis()) continue // skip anything already in the past
                        val pi = NotificationIntents.buildNotifyIntent(context, id, event["title"] as String?, event["body"] as String?)
                        // Fires even in Doze, though the system may delay delivery.
                        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
                    }
                    result.success(true)
                }
                "enabled" -> {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    result.success(nm.areNotificationsEnabled())
                }
                "cancel" -> {
                    cancelAlarms(context)
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancelAll()
                    result.success(true)
                }
                "ask" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 7301)
                    }
                    // The user's answer arrives later; true only means the prompt was requested or
                    // not needed.
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // Failures reach the caller as false, never as a channel error.
            result.success(false)
        }
    }
}
