package com.obvifen.qx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.RunOnceLeadActivity;
import com.obvifen.qx.activities.SplashActivity;
import com.obvifen.qx.util.ActivityUtils;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of every test: the stub server (stubs/server) and the Robolectric moves a user makes.
 * Background work of the app (plain Threads, image loader threads) counts as busy while one of its
 * threads runs app code; the main looper's clock moves with real time, so postDelayed work runs too.
 */
public class Host {
	static Process server;

	/** Starts the stub server on System property stub.addr (fresh state); waits for its "ready" line. */
	public static void server() throws Exception {
		stopServer();
		String addr = System.getProperty("stub.addr", "127.0.0.1");
		final Process p = new ProcessBuilder("python3", "stubs/server/server.py", "--addr", addr)
				.redirectErrorStream(true).start();
		server = p;
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroyForcibly));
		final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String line;
		StringBuilder out = new StringBuilder();
		while ((line = r.readLine()) != null && !line.contains("ready")) {
			out.append(line).append('\n');
		}
		if (line == null) {
			throw new IllegalStateException("stub server did not start:\n" + out);
		}
		final boolean log = Boolean.getBoolean("stub.log");
		Thread drain = new Thread(() -> {
			try {
				String l;
				while ((l = r.readLine()) != null) {
					if (log) System.out.println("[stub] " + l);
				}
			} catch (Exception e) {
				// the server has ended
			}
		}, "stub-log");
		drain.setDaemon(true);
		drain.start();
	}

	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor(5, TimeUnit.SECONDS);
			server = null;
		}
	}

	/** Lets the main looper and the app's threads run until all is quiet for a moment (at most 8 s). */
	public static void idle() {
		long end = System.currentTimeMillis() + 8000, quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle() || working()) {
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet > 300) {
				return;
			}
			step();
		}
	}

	/** Idles until cond holds; fails after 20 s. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached within 20 s");
			}
			step();
		}
	}

	static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
	}

	/** True while a thread other than this one runs code of the app or of its image loader. */
	static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || e.getKey().getName().equals("stub-log")) {
				continue;
			}
			for (StackTraceElement s : e.getValue()) {
				if (s.getClassName().startsWith("com.obvifen.") || s.getClassName().startsWith("com.nostra13.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the launcher screen and follows the screens it opens up to MainTab (tapping the lead screen's start). */
	public static MainTab launch() {
		Activity a = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		while (!(a instanceof MainTab)) {
			if (a instanceof RunOnceLeadActivity) {
				click(a.findViewById(R.id.start));
			}
			a = next(a);
		}
		return (MainTab) a;
	}

	/** Creates, starts, resumes and shows the activity with the intent, then idles. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** Waits for the next activity started (by a or any screen) and opens it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity a) {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			return open((Class<T>) Class.forName(i.getComponent().getClassName(), true, Host.class.getClassLoader()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("started: " + i, e);
		}
	}

	/** A user's tap: the view must be shown and enabled. */
	public static void click(View v) {
		shadowOf(v).checkedPerformClick();
		idle();
	}

	public static void type(EditText e, String text) {
		e.requestFocus();
		e.setText(text);
		idle();
	}

	/**
	 * Stores a signed-in user as the login screen does ("userinfo" prefs, ActivityUtils "user_id").
	 * It also marks the one-time wipe of "userinfo" at the first launch as done, as on a phone where
	 * the user signed in after that launch.
	 */
	public static void signIn(Context c, String uid, String name, String userhash, String password) {
		c.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", name)
				.putString("userhash", userhash).putString("userid", uid).putString("password", password).commit();
		c.getSharedPreferences("clear_userinfo_once", 0).edit().putBoolean("twice", true).commit();
		ActivityUtils.putString(c, "user_id", uid);
	}
}
