/*
 * Robolectric tests of the app's start path against a stub server that is started once before all
 * tests and stopped after them. Each test opens activities through Host, whose next call returns
 * the screen that the given one started and whose until call waits on a condition while background
 * work runs. The tests cover the splash, lead and tab flow, the splash under failures, the back
 * key, the home grid, the unread-message dot, and the chain from alarm to service to notification
 * to web page.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.background;
import static com.obvifen.qx.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.obvifen.qx.activities.MainActivity;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MyService;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.ResultActivity;
import com.obvifen.qx.activities.RunOnceLeadActivity;
import com.obvifen.qx.activities.SplashActivity;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.cons.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Issue 4: the way from the splash to the home tab, the unread dot and the push notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * One server serves every test in the class, so any test that stops it must start it again
	 * before it returns.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	@Test
	public void launchShowsLeadOnceThenHomeTab() {
		SplashActivity splash = Host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.mainimg)).getDrawable()).getBitmap());
		RunOnceLeadActivity lead = Host.next(splash);
		assertTrue(splash.isFinishing());
		Host.click(lead.findViewById(R.id.start));
		MainTab tab = Host.next(lead);
		assertEquals(0, tab.getTabHost().getCurrentTab());
		assertTrue(tab.getCurrentActivity() instanceof MainActivity);
		assertTrue(((RadioButton) tab.findViewById(R.id.home_button)).isChecked());
		// the splash ad of the server is kept for the next start
		assertEquals("splash_spring.jpg", app().getSharedPreferences("adpic", 0).getString("adpicname", ""));

		// A second start in the same test skips the lead because the first run passed it; state
		// written earlier in this test, such as shared preferences, is still there.
		SplashActivity again = Host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(Host.next(again) instanceof MainTab);
	}

	@Test
	public void splashMovesOnWithoutCacheFolderNetworkOrAd() throws Exception {
		// a new version whose cache folder cannot be made (a file stands where its parent should be)
		File sd = new File(Constants.sdpath);
		// The files are sorted deepest first so each child is deleted before its folder, leaving
		// the path free.
		if (sd.exists()) {
			try (Stream<Path> tree = Files.walk(sd.toPath())) {
				tree.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		// A plain file at the cache path makes creating the cache folder under it fail.
		assertTrue(sd.createNewFile());
		try {
			SplashActivity splash = Host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(Host.next(splash) instanceof RunOnceLeadActivity);
		} finally {
			// The file is removed and the picture folder made again so later tests can write
			// pictures.
			sd.delete();
			new File(Constants.PIC_FILE_DIR).mkdirs();
		}
		// no network
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network stands for having no connection; the finally block restores the
		// saved info.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			SplashActivity splash = Host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
			Host.next(splash);
			assertTrue(splash.isFinishing());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
		// the ad request fails
		Host.stopServer();
		try {
			SplashActivity splash = Host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
			Host.next(splash);
			assertTrue(splash.isFinishing());
		} finally {
			Host.server();
		}
	}

	@Test
	public void backKeyOnHomeTabClosesTheTabScreen() {
		MainTab tab = Host.launch();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void homeShowsCityAndGridAndGridTapOpensEntry() {
		app().getSharedPreferences("city", 0).edit().putString("cityname", "邯郸").commit();
		MainActivity home = (MainActivity) Host.launch().getCurrentActivity();
		assertEquals("邯郸", text(home, R.id.choose_city));
		GridView grid = (GridView) home.findViewById(R.id.my_grid);
		// The grid items and their icons arrive asynchronously, so the test waits for at least two
		// cells and a loaded first icon before reading titles.
		Host.until(() -> grid.getChildCount() > 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("美食", text(grid.getChildAt(0), R.id.title));
		assertEquals("校园资讯", text(grid.getChildAt(1), R.id.title));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The tap only records the intent, so its target and extras are checked without opening
		// the screen.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("classId"));
		assertEquals("美食", i.getStringExtra("title"));
	}

	@Test
	public void messagesTabShowsDotOnlyWithUnreadMessages() {
		// The default sign-in account has unread messages, and the dot drawable can appear only
		// after the unread count loads, hence the wait.
		Host.signIn();
		RadioButton messages = (RadioButton) Host.launch().findViewById(R.id.hotnews_button);
		Host.until(() -> background(messages) == R.drawable.tab_message_selector_dot);

		// This account has read all of its messages, so the plain selector is expected.
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321"); // has read all of his
		RadioButton none = (RadioButton) Host.launch().findViewById(R.id.hotnews_button);
		assertEquals(R.drawable.tab_message_selector, background(none));
	}

	@Test
	public void pushAlarmPostsNoticeThatOpensItsPage() throws Exception {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Host.launch();
		// Launching the app schedules the repeating alarm; its interval must match
		// Constants.detecTime.
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(Constants.detecTime, alarm.interval);
		// The alarm is sent by hand. Its service start is only recorded, so the test builds
		// MyService itself and runs one start command.
		alarm.operation.send();
		Host.idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts notification id 1 asynchronously, so the test waits for it.
		Host.until(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("春季美食节开始了", n.tickerText.toString());

		n.contentIntent.send();
		// Sending the content intent only records the activity start; Host.open then runs that
		// intent so the loaded page can be checked.
		WebActivity web = Host.open(WebActivity.class, shadowOf(app()).getNextStartedActivity());
		assertEquals("http://www.appserver.example/o2o/al_wap.php?id=1&uid=",
				shadowOf((WebView) web.findViewById(R.id.news_web)).getLastLoadedUrl());
	}
}
