package calmeto.com.smartmeret.cps;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.calmeto.cpslib.AlarmTimer;

/**
 * Helpers that start a repeating alarm for one action string and attach or detach the receiver for
 * that action; each method does nothing when a required argument is null or the action is empty.
 */
public class AlarmManage {
	public static void initAlarmTimer(Context context, String alarmTimerAction) {
		if (context == null || alarmTimerAction == null || alarmTimerAction.isEmpty()) {
			return;
		}
		// First trigger is now on the elapsed-realtime clock, then every 5000 ms.
		AlarmTimer.setRepeatingAlarmTimer(context, SystemClock.elapsedRealtime(), 5000L,
				alarmTimerAction, 3);
	}

	public static void registerAlarmReceiver(Context context, String alarmTimerAction, AlarmReceiver alarmReceiver) {
		if (context == null || alarmTimerAction == null || alarmTimerAction.isEmpty() || alarmReceiver == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(alarmTimerAction);
		// The filter holds only this action, so the receiver hears only broadcasts sent under the
		// same string passed to initAlarmTimer.
		// Android 14 refuses a receiver registered without an export flag; the alarm's broadcast
		// comes from this app, so the receiver is not exported.
		ContextCompat.registerReceiver(context, alarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	public static void unregisterAlarmReceiver(Context context, AlarmReceiver alarmReceiver) {
		if (context == null || alarmReceiver == null) {
			return;
		}
		context.unregisterReceiver(alarmReceiver);
	}
}
