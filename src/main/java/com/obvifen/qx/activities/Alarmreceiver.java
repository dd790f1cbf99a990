package com.obvifen.qx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm that SplashActivity (and PushManager) sets every Constants.detecTime; each time it
 * fires, MyService asks the server for a push message.
 */
public class Alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("alarm.action".equals(intent.getAction())) {
			Intent i = new Intent(context, MyService.class);
			context.startService(i);
		}
	}
}
