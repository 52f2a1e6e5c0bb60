package com.calmeto.cpslib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarms that send this app a broadcast with the given action each time they go off.
 */
public class AlarmTimer {

    /**
     * @param firstTime first trigger, on the clock of alarmType
     * @param cycTime   interval between triggers in ms
     * @param action    action of the broadcast sent on each trigger
     * @param alarmType an AlarmManager type, e.g. 3 = ELAPSED_REALTIME
     */
    public static void setRepeatingAlarmTimer(Context context, long firstTime, long cycTime, String action, int alarmType) {
        Intent intent = new Intent(action);
        // Naming the package keeps the broadcast within this app.
        intent.setPackage(context.getPackageName());
        // Request code 0 and the same intent give the same PendingIntent, so setting the timer again
        // replaces the alarm rather than adding one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // firstTime must be on alarmType's clock, for example SystemClock.elapsedRealtime() +
        // 60000 for ELAPSED_REALTIME. Since API 19, repeating alarms may go off inexactly.
        alarmManager.setRepeating(alarmType, firstTime, cycTime, sender);
    }
}
