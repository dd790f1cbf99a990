package com.obvifen.qx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The start command:  STEPS="tab 3; type login_username xiaoming; tapText 登录" mvn -q test -Dtest=StartApp
 * Starts the stub server, runs the manifest's launcher activity in Robolectric and follows the screens the app
 * opens (a screen that offers a single button, like a lead page, is passed by tapping it), then runs the steps
 * of env STEPS, separated by ';':
 *   tap ID | tapText TEXT | type ID TEXT | item ID POSITION | tab N (0-based, the tab bar) | back | wait MS | shake
 *   | notification (taps the latest notification) | scroll ID (scrolls the list to its end, as a finger does)
 *   | photo (the camera or the gallery that the app asked answers with a picture of one colour)
 *   | locate LAT LON (a location fix for the showing map screen) | infowindow (a tap on the info window of the
 *   fix's marker) | scan TEXT (the camera preview of the showing QR scan screen holds a QR code of TEXT)
 *   | relaunch (the app closes: every screen finishes, the services stop; stored data, files and the server's
 *   state stay; then it is started again from the launcher, as at the start)
 * (ID: an R.id name, or "-" for type: the first text field, e.g. of a dialog's view without an id; a view is
 * searched in a showing dialog first, then in the screen; in a type step, $SMS stands for the latest code that
 * the server sent to a phone by SMS). The back key goes to the screen as a phone's does: on the tab screen, the
 * tab's activity gets it and closes the tab screen (see RealTabs). After the start and
 * after each step it prints the screens it opened, the services started (which it runs, as the phone would;
 * alarms fire as Robolectric's clock moves), new notifications, the SMS the phone got, the screen's visible
 * texts, the latest toast and dialog, and saves a picture of the screen to <build dir>/screens/NN-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	/** One opened screen; request is its request code when it was started for a result. */
	static class Screen {
		ActivityController<? extends Activity> c;
		boolean stopped;
		Integer request;
	}

	final List<Screen> stack = new ArrayList<>();
	Application app;
	File dir;
	int shots;
	Toast lastToast;
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	final Set<Notification> notices = new HashSet<>();
	Notification latest;
	int starts;
	int smsShown;
	/** The camera or gallery the app asked for a result, by which screen, with which request code. */
	Intent asked;
	Activity askedBy;
	int askedRequest;
	int photos;
	static final int[] COLORS = { 0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFFBC02D };

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dir = screensDir();
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// the phone: a device id and an accelerometer
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// the phone's media store: the camera hand-off and the gallery ask it
		Robolectric.setupContentProvider(Host.Media.class, MediaStore.AUTHORITY);
		Host.server();
		try {
			launch();
			show("start");
			int k = 0;
			for (String step : System.getenv().getOrDefault("STEPS", "").split(";")) {
				if (step.trim().isEmpty()) {
					continue;
				}
				System.out.println("> " + step.trim());
				step(step.trim().split("\\s+", 3));
				Host.idle();
				while (follow()) {
					Host.idle();
				}
				if (stack.isEmpty()) {
					System.out.println("the app has closed");
					return;
				}
				show(String.format("step%02d-%s", ++k, step.trim().split("\\s+")[0]));
			}
		} finally {
			Host.stopServer();
		}
	}

	/** Starts the launcher's screen and follows the screens it opens (passing one with a single button). */
	void launch() throws Exception {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
		for (int n = 0; n < 10; n++) {
			Host.idle();
			if (follow()) {
				continue;
			}
			List<View> buttons = find(v -> v.isClickable() && v.isEnabled());
			if (buttons.size() != 1) {
				break;
			}
			System.out.println("tap (the screen's only button) " + buttons.get(0));
			Host.click(buttons.get(0));
		}
	}

	void step(String[] s) throws Exception {
		switch (s[0]) {
		case "tap":
			Host.click(one(v -> v.getId() == id(s[1]), s[1]));
			break;
		case "tapText":
			String text = s.length > 2 ? s[1] + " " + s[2] : s[1];
			List<View> hits = find(v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
			if (hits.isEmpty()) {
				hits = find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
			}
			if (hits.isEmpty()) {
				throw new AssertionError("no visible text " + text);
			}
			tap(hits.get(0));
			break;
		case "type":
			String typed = s.length > 2 ? s[2].replace("$SMS", String.valueOf(Host.lastSms(null))) : "";
			Host.type((EditText) one(v -> s[1].equals("-") ? v instanceof EditText : v.getId() == id(s[1]), s[1]), typed);
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) one(v -> v.getId() == id(s[1]), s[1]);
			int pos = Integer.parseInt(s[2]);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
			break;
		case "tab":
			View content = top().findViewById(android.R.id.tabcontent);
			View bar = one(v -> (v instanceof RadioGroup || v instanceof TabWidget) && !inside(v, content), "tab bar");
			Host.click(((ViewGroup) bar).getChildAt(Integer.parseInt(s[1])));
			break;
		case "back":
			Dialog d = dialog();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (d != null) {
					d.dispatchKeyEvent(e);
				} else {
					top().dispatchKeyEvent(e);
				}
			}
			break;
		case "notification":
			latest.contentIntent.send();
			break;
		case "wait":
			long end = System.currentTimeMillis() + Long.parseLong(s[1]);
			Host.until(() -> System.currentTimeMillis() >= end);
			break;
		case "shake":
			SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
			ShadowSensorManager shadow = shadowOf(sm);
			for (int i = 0; i < 8; i++) {
				float g = i % 2 == 0 ? 30f : -30f;
				shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { g, g, g }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
				long next = System.currentTimeMillis() + 120;
				Host.until(() -> System.currentTimeMillis() >= next);
			}
			break;
		case "scroll":
			Host.scrollToEnd((ListView) one(v -> v.getId() == id(s[1]), s[1]));
			break;
		case "photo":
			if (asked == null) {
				throw new AssertionError("the app asked no camera or gallery");
			}
			int color = COLORS[photos++ % COLORS.length];
			Intent data = null;
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
				Host.photo(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), color);
			} else {
				Host.Media.file = new File(app.getCacheDir(), "gallery" + photos + ".jpg").getPath();
				Host.photo(Host.Media.file, color);
				data = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + photos));
			}
			System.out.println("(the " + (data == null ? "camera" : "gallery") + " answers with a picture)");
			asked = null;
			shadowOf(askedBy).callOnActivityResult(askedRequest, Activity.RESULT_OK, data);
			break;
		case "locate":
			Host.locate((RentCarActivity) top(), Double.parseDouble(s[1]), Double.parseDouble(s[2]));
			break;
		case "infowindow":
			Host.tapInfoWindow((RentCarActivity) top());
			break;
		case "scan":
			Host.scan((CaptureActivity) top(), s.length > 2 ? s[1] + " " + s[2] : s[1]);
			break;
		case "relaunch":
			System.out.println("(the app closes)");
			while (!stack.isEmpty()) {
				Screen x = stack.remove(stack.size() - 1);
				x.c.get().finish();
				if (!x.stopped) {
					x.c.pause().stop();
				}
				x.c.destroy();
			}
			for (ServiceController<? extends Service> sc : services.values()) {
				sc.destroy();
			}
			services.clear();
			launch();
			break;
		default:
			throw new IllegalArgumentException("unknown step " + s[0]);
		}
	}

	/** A tap on a text: its clickable view, or the row of a list it stands in. */
	void tap(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.isClickable()) {
				Host.click(x);
				return;
			}
			if (x.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) x.getParent();
				int pos = list.getPositionForView(x);
				list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("nothing to tap at " + v);
	}

	/** Opens the activities started since the last look; screens that finished leave the stack. */
	@SuppressWarnings("unchecked")
	boolean follow() throws Exception {
		boolean moved = false;
		Intent i;
		// the phone's part: due alarms fire, services the app started run, new notices are shown
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.getTriggerAtMs() <= SystemClock.elapsedRealtime() && a.operation != null) {
				System.out.println("(alarm " + shadowOf(a.operation).getSavedIntent().getAction() + " fires)");
				alarms.fireAlarm(a);
				moved = true;
			}
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String cls = i.getComponent().getClassName();
			if (!services.containsKey(cls)) {
				services.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls, true, getClass().getClassLoader()), i).create());
			}
			System.out.println("(service " + cls.substring(cls.lastIndexOf('.') + 1) + " started)");
			services.get(cls).withIntent(i).startCommand(0, ++starts);
			moved = true;
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notices.add(n)) {
				System.out.println("notification: " + n.tickerText + " / " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
				latest = n;
			}
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult r = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
			Integer request = null;
			if (r != null && r.intent.filterEquals(i)) {
				shadowOf(top()).getNextStartedActivityForResult();
				request = r.requestCode;
			}
			if (i.getComponent() == null) {
				System.out.println("(asks the system: " + i + ")");
				if (request != null) {
					asked = i;
					askedBy = top();
					askedRequest = request;
				}
				continue;
			}
			if (!i.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("(starts another app: " + i + ")");
				continue;
			}
			open(i, request);
			moved = true;
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			Screen s = stack.get(k);
			if (!s.c.get().isFinishing()) {
				continue;
			}
			boolean wasTop = k == stack.size() - 1;
			stack.remove(k);
			if (!s.stopped) {
				s.c.pause();
			}
			if (wasTop && !stack.isEmpty() && stack.get(stack.size() - 1).stopped) {
				Screen below = stack.get(stack.size() - 1);
				below.c.restart();
				if (s.request != null) {
					Activity to = below.c.get() instanceof ActivityGroup ? ((ActivityGroup) below.c.get()).getCurrentActivity() : below.c.get();
					shadowOf(to).callOnActivityResult(s.request, shadowOf(s.c.get()).getResultCode(), shadowOf(s.c.get()).getResultIntent());
				}
				below.c.resume();
				below.stopped = false;
				System.out.println("<- " + name(below.c.get()));
			}
			if (!s.stopped) {
				s.c.stop();
			}
			s.c.destroy();
			moved = true;
		}
		return moved;
	}

	void open(Intent i, Integer request) throws Exception {
		Screen prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (prev != null && !prev.stopped) {
			prev.c.pause();
		}
		Screen s = new Screen();
		s.request = request;
		s.c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName(), true,
				getClass().getClassLoader()), i).setup();
		stack.add(s);
		if (prev != null && !prev.stopped) {
			prev.c.stop();
			prev.stopped = true;
		}
		Host.idle();
		System.out.println("-> " + name(s.c.get()));
		snap(s.c.get().getClass().getSimpleName());
	}

	void show(String label) throws Exception {
		synchronized (Host.smsSent) {
			for (; smsShown < Host.smsSent.size(); smsShown++) {
				System.out.println("sms to " + Host.smsSent.get(smsShown)[0] + ": " + Host.smsSent.get(smsShown)[1]);
			}
		}
		System.out.println("screen: " + name(top()));
		System.out.println("  texts: " + texts(top().getWindow().getDecorView()));
		for (View w : find(v -> v instanceof WebView)) {
			System.out.println("  web page: " + shadowOf((WebView) w).getLastLoadedUrl());
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t != lastToast) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = t;
		}
		if (dialog() != null) {
			System.out.println("  dialog: " + texts(dialog().getWindow().getDecorView()));
		}
		snap(label);
	}

	void snap(String label) throws Exception {
		View v = top().getWindow().getDecorView();
		int w = v.getWidth(), h = v.getHeight();
		if (w == 0 || h == 0) {
			w = app.getResources().getDisplayMetrics().widthPixels;
			h = app.getResources().getDisplayMetrics().heightPixels;
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		if (dialog() != null) {
			View dv = dialog().getWindow().getDecorView();
			c.drawColor(0x88000000);
			c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		File f = new File(dir, String.format("%02d-%s.png", shots++, label));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + f);
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	static String name(Activity a) {
		Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getCurrentActivity() : null;
		return a.getClass().getSimpleName() + (tab != null ? " (tab " + tab.getClass().getSimpleName() + ")" : "");
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** Shown views of the showing dialog (first), of a showing popup window and of the screen, in layout order. */
	List<View> find(Predicate<View> p) {
		List<View> out = new ArrayList<>();
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), p, out);
		}
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		if (w != null && w.isShowing()) {
			collect(w.getContentView(), p, out);
		}
		collect(top().getWindow().getDecorView(), p, out);
		return out;
	}

	View one(Predicate<View> p, String what) {
		List<View> l = find(p);
		if (l.isEmpty()) {
			throw new AssertionError("no visible " + what);
		}
		return l.get(0);
	}

	static void collect(View v, Predicate<View> p, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		if (p.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), p, out);
			}
		}
	}

	static boolean inside(View v, View parent) {
		for (Object x = v; x instanceof View; x = ((View) x).getParent()) {
			if (x == parent) {
				return true;
			}
		}
		return false;
	}

	static String texts(View root) {
		List<View> l = new ArrayList<>();
		collect(root, v -> v instanceof TextView, l);
		StringBuilder sb = new StringBuilder();
		for (View v : l) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			if (s.isEmpty() && t instanceof EditText && t.getHint() != null) {
				s = "(" + t.getHint() + ")";
			}
			if (!s.isEmpty()) {
				sb.append(sb.length() > 0 ? " | " : "").append(s.replace('\n', ' '));
			}
		}
		return sb.toString();
	}

	/** <build dir>/screens, the build dir being where the test configuration was written. */
	static File screensDir() throws Exception {
		java.net.URL u = StartApp.class.getClassLoader().getResource("com/android/tools/test_config.properties");
		if (u != null && u.getProtocol().equals("file")) {
			return new File(new File(u.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "screens");
		}
		return new File("target/screens");
	}
}
