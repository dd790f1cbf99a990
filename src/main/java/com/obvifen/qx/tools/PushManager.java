/*
 * Starts and stops a repeating broadcast to Alarmreceiver through AlarmManager. Both methods build
 * an equal intent (same receiver and action, request code 0), so the PendingIntent in
 * stopPushService matches the scheduled one and cancel removes it.
 */
package com.obvifen.qx.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obvifen.qx.activities.Alarmreceiver;
import com.obvifen.qx.cons.Constants;

public class PushManager {
	public static void startPushService(Context con) {
		Intent intent = new Intent(con, Alarmreceiver.class);
		intent.setAction("alarm.action");
		PendingIntent sender = PendingIntent.getBroadcast(con, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) con
				.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now, then it repeats every Constants.detecTime milliseconds and
		// wakes the device; calling start again replaces the alarm.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
				Constants.detecTime, sender);
	}
	public static void stopPushService(Context con){
		Intent intent = new Intent(con, Alarmreceiver.class);
		intent.setAction("alarm.action");
		PendingIntent sender = PendingIntent.getBroadcast(con, 0, intent, 0);
		AlarmManager am = (AlarmManager) con
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
