package com.brisatec.mobile

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brisatec.mobile.data.EventItem

/** Event reminders: one alarm per event id, at the event's start (an inexact alarm, no permission). */
object Reminders {
    fun schedule(context: Context, e: EventItem) {
        // An event that has already started was reminded of at its start.
        if (e.start_ts <= System.currentTimeMillis()) return
        context.getSystemService(AlarmManager::class.java)
            .set(AlarmManager.RTC_WAKEUP, e.start_ts, alarm(context, e.id, e.title))
    }

    fun cancel(context: Context, id: Int) =
        context.getSystemService(AlarmManager::class.java).cancel(alarm(context, id, null))

    // Same id, same PendingIntent: scheduling again replaces the earlier alarm.
    private fun alarm(context: Context, id: Int, title: String?) = PendingIntent.getBroadcast(
        context, id, Intent(context, ReminderReceiver::class.java).putExtra("id", id).putExtra("title", title),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

/** Posts the reminder's notification when its alarm goes off; a tap opens the app. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val nm = context.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nm.createNotificationChannel(
            NotificationChannel("events", "Event reminders", NotificationManager.IMPORTANCE_DEFAULT))
        val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE)
        nm.notify(intent.getIntExtra("id", 0), NotificationCompat.Builder(context, "events")
            .setSmallIcon(R.drawable.ic_notify).setContentTitle(intent.getStringExtra("title"))
            .setContentText("Starting now").setContentIntent(open).setAutoCancel(true).build())
    }
}
