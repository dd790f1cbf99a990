package com.obvifen.qx;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.PicDealActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.RunOnceLeadActivity;
import com.obvifen.qx.activities.SelectPicPopupWindow;
import com.obvifen.qx.activities.SplashActivity;
import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.zxing.CameraManager;
import com.obvifen.qx.zxing.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of every test: the stub server (stubs/server) and the Robolectric moves a user makes.
 * Background work of the app (plain Threads, image loader threads) counts as busy while one of its
 * threads runs app code; the main looper's clock moves with real time, so postDelayed work runs too.
 */
public class Host {
	static Process server;
	/** The SMS the stub server sent (its lines "SMS to TEL: CODE"), oldest first: {tel, code}. */
	static final List<String[]> smsSent = new ArrayList<>();
	static final Pattern SMS = Pattern.compile("SMS to (\\S+): (.*)");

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
		synchronized (smsSent) {
			smsSent.clear();
		}
		Thread drain = new Thread(() -> {
			try {
				String l;
				while ((l = r.readLine()) != null) {
					if (log) System.out.println("[stub] " + l);
					Matcher m = SMS.matcher(l);
					if (m.matches()) {
						synchronized (smsSent) {
							smsSent.add(new String[] { m.group(1), m.group(2) });
						}
					}
				}
			} catch (Exception e) {
				// the server has ended
			}
		}, "stub-log");
		drain.setDaemon(true);
		drain.start();
	}

	/** The phone's part of an SMS: the latest code (or new password) the server sent to tel; waits for it. */
	public static String sms(String tel) {
		until(() -> lastSms(tel) != null);
		return lastSms(tel);
	}

	/** The latest code sent to tel (any phone when tel is null), or null. */
	static String lastSms(String tel) {
		synchronized (smsSent) {
			for (int i = smsSent.size() - 1; i >= 0; i--) {
				if (tel == null || smsSent.get(i)[0].equals(tel)) {
					return smsSent.get(i)[1];
				}
			}
		}
		return null;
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
		Intent i = started(a);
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

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	public static void type(EditText e, String text) {
		e.requestFocus();
		e.setText(text);
		idle();
	}

	public static void type(Activity a, int id, String text) {
		type((EditText) a.findViewById(id), text);
	}

	/** A tap on row pos of a list or grid (the row's own view when it is on screen). */
	public static void tapRow(AdapterView<?> l, int pos) {
		View v = l.getChildAt(pos - l.getFirstVisiblePosition());
		if (v == null) {
			v = l.getAdapter().getView(pos, null, l);
		}
		l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
		idle();
	}

	/** Taps entry pos of the home screen's grid once it shows, and opens the screen it starts. */
	public static <T extends Activity> T fromHome(Activity home, int pos) {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.my_grid);
		until(() -> grid.getChildCount() > pos);
		tapRow(grid, pos);
		return next(home);
	}

	/** The user scrolls a list to its end. */
	public static void scrollToEnd(ListView l) {
		l.setSelection(l.getCount() - 1);
		idle();
	}

	/** The rows a list has loaded (its loading footer not counted). */
	public static int rows(ListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	// --- what a test reads ---

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The drawable resource a view's background was made from. */
	public static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Waits for the next activity started (by a or any screen) and takes its intent. */
	public static Intent started(Activity a) {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** As started(a); the intent must be for cls. */
	public static Intent started(Activity a, Class<?> cls) {
		Intent i = started(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** What the stub server (or any host of the hosts file) answers at url. */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	public static String get(String url) throws IOException {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/**
	 * Ends the threads that run a Runnable of cls (or of its inner classes) and never end, such as a turning
	 * banner's: on a phone they die with the app; here the app's process is the test JVM (idle() counts them).
	 */
	@SuppressWarnings("deprecation")
	public static void endThreads(Class<?> cls) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement s : t.getStackTrace()) {
				if (t.getClass() == Thread.class && s.getClassName().startsWith(cls.getName())
						&& s.getMethodName().equals("run")) {
					t.stop();
					break;
				}
			}
		}
	}

	// --- the camera path of the picture popup ---

	/** Writes a solid-coloured 80x60 JPEG to path, as a camera does. */
	public static void photo(String path, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** Taps the popup's camera button; the camera takes a photo of one colour. Returns the picture screen. */
	public static PicDealActivity takePhoto(SelectPicPopupWindow pop, int color) throws IOException {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(pop, R.id.btn_take_photo);
		Intent camera = shadowOf(pop).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(Constants.PHTOT_TEMP_ROUTE, color);
		shadowOf(pop).receiveResult(camera, Activity.RESULT_OK, null);
		return next(pop);
	}

	/** Confirms the picture screen; its result goes back through the popup to the screen that opened it. */
	public static void confirmPicture(PicDealActivity deal, SelectPicPopupWindow pop, Activity form) {
		click(deal, R.id.pic_edit_confirm);
		shadowOf(pop).receiveResult(deal.getIntent(), 3, shadowOf(deal).getResultIntent());
		shadowOf(form).receiveResult(pop.getIntent(), Activity.RESULT_CANCELED, null);
	}

	/**
	 * The phone's media store as far as the app asks it: a scanned photo file keeps its Uri (the camera
	 * hand-off), and the gallery's picture is the file named by {@code file}.
	 */
	public static class Media extends ContentProvider {
		static String file;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// --- the phone's other parts: location, camera preview ---

	/** The AMap host's part: a location fix at lat, lon handed to the map screen's location listener. */
	public static void locate(RentCarActivity r, double lat, double lon) {
		AMapLocation loc = new AMapLocation("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setErrorCode(0);
		r.onLocationChanged(loc);
		idle();
	}

	/** The AMap host's part: a tap on the info window of the fix's marker ("现在叫车"). */
	public static void tapInfoWindow(RentCarActivity r) {
		r.onInfoWindowClick((Marker) ReflectionHelpers.getField(r, "mMarker"));
		idle();
	}

	/**
	 * The camera's part of the QR scan screen: its preview surface is made, and the camera hands it a preview
	 * frame that holds a QR code of text (null: a frame without a code).
	 */
	public static void scan(CaptureActivity cap, String text) throws WriterException {
		SurfaceView preview = (SurfaceView) cap.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = CameraManager.get().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			Arrays.fill(nv21, (byte) 128);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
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

	/** Signs in xiaoming (uid 1), the user most tests act as. */
	public static void signIn() {
		signIn(app(), "1", "xiaoming", "a3f1c9e2b7d4", "123456");
	}
}
