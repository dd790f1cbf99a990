/*
 * Runs as a started service that, on each start, asks the server for a push message keyed by the
 * device id and posts it as a notification. getNote makes the network call on a new thread and
 * passes the result through handler to the main thread. There, addNotificaction builds a
 * notification that opens WebActivity with the message's url.
 */
package com.obvifen.qx.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvifen.qx.beans.PushData;
import com.obvifen.qx.cons.Constants;

import java.util.Timer;

public class MyService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public Timer timer;

	@Override
	public void onCreate() {
		timer = new Timer(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start command triggers exactly one fetch; nothing here schedules a repeat.
		getNote();
	}

	@Override
	public void onDestroy() {
		Log.i("SERVICE", "onDestroy......");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 0 and a non-null PushData produce a notification; a fetch
			// that returns null is ignored.
			if (msg.what == 0) {
				if (msg.obj != null) {
					PushData pd = (PushData) msg.obj;
					// 弹出Notification
					addNotificaction(pd.title, pd.wapurl);

				}
			}
		}
	};

	private void getNote() {

		new Thread() {
			@Override
			public void run() {
				GetJsonData gt = new GetJsonData();
				// When the device id is null or empty, no request is made and nothing reaches the
				// handler.
				if (getIMEI() != null && !getIMEI().equals("")) {
					Message m = new Message();
					m.obj = gt.getPushData(Constants.serverUrl
							+ "/alert_api.php" + "?imei=" + getIMEI());
					m.what = 0;
					handler.sendMessage(m);
				}

			}

		}.start();

	}

	private String getIMEI() {

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Called twice per fetch in getNote, and each call queries TelephonyManager again.
		return tm.getDeviceId();

	}

	public void addNotificaction(String title, String wapurl) {

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = title;
		notification.defaults = Notification.DEFAULT_SOUND;
		// the default audio stream
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, which
		// has no task of its own.
		Intent intent = new Intent(MyService.this, WebActivity.class);
		intent.putExtra("url", wapurl);
		intent.putExtra("serviceflag", "service");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
		// push's url in it when an earlier push's is still unused.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// 通知标题为“趣享”，内容为推送标题，点击时触发上述PendingIntent
		notification = new Notification.Builder(this).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setContentTitle("趣享").setContentText(title)
				.setDefaults(notification.defaults).setAutoCancel(true).setContentIntent(pendingIntent).build();
		// 每个通知都有一个id，这样在更新和删除时都有一个依据。
		manager.notify(1, notification);

	}
}
