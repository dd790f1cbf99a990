/*
 * Robolectric tests that drive the game screens (the centre, the daily draw and room draws)
 * against a local server that Host starts once for the class. Each test signs in through Host,
 * opens a screen and waits with Host.until for the server's replies. It then checks view text,
 * visibility, started intents and toasts. A shake is faked by sending accelerometer events through
 * the shadow SensorManager, and the static lastShake spaces shakes apart across tests. Banner and
 * timer threads are found by scanning every live thread, and the centre's threads are ended after
 * each test.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.get;
import static com.obvifen.qx.Host.signIn;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.tapRow;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvifen.qx.activities.GameActivity;
import com.obvifen.qx.activities.GameCenter;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.SettingGameActivity;
import com.obvifen.qx.activities.TempGameActivity;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.widget.GameListItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 12: the game centre, the daily shake draw and its pages, picking another draw, coded draws. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	/**
	 * Prefix of the test server's pages, used to check banner links and to fetch pages directly
	 * with Host.get.
	 */
	static final String BASE = "http://www.appserver.example/o2o/";

	/**
	 * One server serves every test in the class; it is stopped in stop().
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	/** The phone has an accelerometer. */
	@Before
	public void phone() {
		// shake() looks up the default accelerometer, so each test adds one before the screen
		// registers its listener.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** The centre's banner turns by a thread that ends only with the screen (onDestroy); it dies with the test. */
	@After
	public void endBanner() {
		Host.endThreads(GameCenter.class);
	}

	// --- jobs ---

	@Test
	public void gameCentreFromHomeTurnsBannerAndStartsDailyDraw() {
		signIn();
		MainTab tab = Host.launch();
		// Tapping the game button in the tab's current screen starts GameCenter, which Host.next
		// takes from the tab.
		click(tab.getCurrentActivity(), R.id.main_game);
		GameCenter c = Host.next(tab);
		ListView l = (ListView) c.findViewById(R.id.huodonglist);
		// Row 0 of the list adapter is the banner; it is built here with no view to reuse.
		View banner = l.getAdapter().getView(0, null, l);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.adv_pager);
		// Waits for the banner to show with four children in its viewGroup and for row 1 to be
		// laid out as a game item.
		Host.until(() -> banner.getVisibility() == View.VISIBLE && ((ViewGroup) banner.findViewById(R.id.viewGroup)).getChildCount() == 4
				&& l.getChildAt(1) instanceof GameListItem);
		// The banner must turn at least once, from page 0 to page 1.
		Host.until(() -> pager.getCurrentItem() == 1);
		// The turning thread is stopped here, before the first page's picture is tapped.
		endBanner();
		ImageView pic = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		click(pic);
		Intent web = started(c, WebActivity.class);
		// The tapped picture's link must be one of the four banner links, and it must equal the
		// picture's tag.
		assertTrue(List.of(BASE + "game_readme.php", BASE + "game_wap.php?id=1", BASE + "game_wap.php?id=28",
				BASE + "game_rank_wap.php?gid=1").contains(web.getStringExtra("url")));
		assertEquals(pic.getTag(), web.getStringExtra("url"));
		GameListItem row = (GameListItem) l.getChildAt(1);
		assertEquals("每日摇奖", text(row, R.id.news_title));
		click(row.start);
		// "1" is the user that signIn() with no arguments signs in.
		assertEquals("1", started(c, GameActivity.class).getStringExtra("userid"));
	}

	@Test
	public void dailyDrawShowsMarksAndNoticeThenShakesForPrizesAndHolds() throws Exception {
		signIn();
		GameActivity g = Host.open(GameActivity.class, new Intent());
		// Gold, diamonds and the notice all arrive from the server, so the test waits for them
		// first.
		Host.until(() -> text(g, R.id.game_gold).equals("200") && text(g, R.id.publicinfo).startsWith("每日摇奖：每天5次机会"));
		assertEquals("3", text(g, R.id.game_diamond));
		assertTrue(text(g, R.id.publicinfo).endsWith("恭喜lihua摇中奶茶券一张 恭喜lihua摇中钻石1颗"));
		View box = g.findViewById(R.id.frameimage), prize = g.findViewById(R.id.resultimage), hold = g.findViewById(R.id.game_btn_hold);

		// Each shake costs 10 gold. This one wins 20 gold: 200 - 10 + 20 = 210, and the gold sound
		// plays.
		shake();
		assertNotNull(box.getAnimation());
		assertEquals(View.VISIBLE, box.getVisibility());
		Host.until(() -> prize.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, box.getVisibility());
		assertNotNull(((ImageView) prize).getDrawable());
		assertTrue(shadowOf(pool(g)).wasResourcePlayed(R.raw.gold));
		assertEquals("210", text(g, R.id.game_gold));
		assertEquals(View.GONE, hold.getVisibility());

		// the diamond is a prize the server holds: shaking waits until "hold" is tapped
		shake();
		// The diamond draw takes only the cost: 210 - 10 = 200.
		Host.until(() -> text(g, R.id.game_diamond).equals("4"));
		assertEquals("200", text(g, R.id.game_gold));
		assertEquals(View.VISIBLE, hold.getVisibility());
		// A shake while the prize is held neither shows the box nor charges gold.
		shake();
		Host.idle();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("200", text(g, R.id.game_gold));
		// Tapping hold brings the box back and hides the prize, so the next shake draws again: 200
		// - 10 = 190 with nothing won.
		click(hold);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.GONE, prize.getVisibility());
		shake();
		Host.until(() -> text(g, R.id.game_gold).equals("190"));

		click(g, R.id.game_btn_mybonus);
		// The bonus page is fetched directly; it must list the three results in order.
		String page = get(started(g).getStringExtra("url"));
		assertTrue(page, page.matches("(?s).*谢谢参与.*钻石1颗.*金币20枚.*"));
	}

	@Test
	public void drawPagesOpenInWebAndSettingsTurnSoundOff() throws Exception {
		// User 2's id and hash appear in the expected page URLs.
		signIn(app(), "2", "lihua", "5e8d0b6a9c21", "");
		GameActivity g = Host.open(GameActivity.class, new Intent());
		int[] buttons = { R.id.game_btn_store, R.id.game_btn_jiangpin, R.id.game_btn_mybonus, R.id.game_btn_intro, R.id.game_btn_top };
		String[] urls = { "game_store.php?uid=2&hash=5e8d0b6a9c21", "game_wap.php?id=1", "game_userlog_wap.php?gid=1&uid=2&hash=5e8d0b6a9c21",
				"game_readme.php", "game_rank_wap.php?gid=1" };
		for (int i = 0; i < buttons.length; i++) {
			click(g, buttons[i]);
			// The last button's start is left queued, so Host.next below can take that rank screen
			// and check what its WebView loaded.
			if (i < buttons.length - 1) {
				assertEquals(Constants.serverUrl + "/" + urls[i], started(g, WebActivity.class).getStringExtra("url"));
			}
		}
		WebActivity rank = Host.next(g);
		assertTrue(shadowOf((WebView) rank.findViewById(R.id.news_web)).getLastLoadedUrl().startsWith(Constants.serverUrl + "/" + urls[4]));
		// The rank page itself must list lihua.
		assertTrue(get(BASE + urls[4]).contains("1. lihua 钻石1 金币50"));

		click(g, R.id.game_btn_setting);
		SettingGameActivity s = Host.next(g);
		// Sound is turned off in the settings screen; the next draw still costs 10 gold but plays
		// no gold sound.
		click(s, R.id.btn_sound);
		int gold = Integer.parseInt(text(g, R.id.game_gold));
		shake();
		Host.until(() -> g.findViewById(R.id.resultimage).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(gold - 10), text(g, R.id.game_gold));
		assertFalse(shadowOf(pool(g)).wasResourcePlayed(R.raw.gold));
	}

	@Test
	public void pickAnotherDrawOpensItsRoom() {
		signIn();
		GameActivity g = Host.open(GameActivity.class, new Intent());
		click(g, R.id.game_btn_goto);
		// The goto button shows a popup whose list of draws loads from the server.
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		ListView l = (ListView) w.getContentView().findViewById(R.id.game_yj_list);
		Host.until(() -> l.getChildCount() == 3);
		assertEquals("快乐趣享群福利", text(l.getChildAt(0), R.id.name));
		assertEquals("社团嘉年华", text(l.getChildAt(2), R.id.name));
		// Row 1 opens its room with the gid, flag and user id passed as extras.
		tapRow(l, 1);
		TempGameActivity t = Host.next(g);
		assertEquals("29", t.getIntent().getStringExtra("gid"));
		assertEquals("开放", t.getIntent().getStringExtra("flag"));
		assertEquals("1", t.getIntent().getStringExtra("userid"));
		assertEquals("迎新晚会抽奖", text(t, R.id.roomname));
	}

	@Test
	public void codedDrawAsksForTheCodeThenDraws() {
		signIn(app(), "2", "lihua", "5e8d0b6a9c21", "");
		Intent i = new Intent().putExtra("gid", "28").putExtra("name", "快乐趣享群福利").putExtra("userid", "2").putExtra("flag", "开放");
		TempGameActivity t = Host.open(TempGameActivity.class, i);
		// Gold is 0 until the server's reply arrives.
		Host.until(() -> !text(t, R.id.game_gold).equals("0"));
		int gold = Integer.parseInt(text(t, R.id.game_gold));
		// Inside a room the button for picking another draw is hidden.
		assertEquals(View.GONE, t.findViewById(R.id.game_btn_goto).getVisibility());
		// An empty code is refused at once, while a wrong code is refused only after the server
		// answers, hence the wait.
		enterCode("");
		assertEquals("请输入编号", toast());
		enterCode("1234");
		Host.until(() -> "活动编号错误，请重新输入".equals(toast()));
		enterCode("2801");
		Host.until(() -> "输入正确，欢迎参加".equals(toast()));
		shake();
		// Once the right code is accepted, the next shake wins: gold rises by 30.
		Host.until(() -> text(t, R.id.game_gold).equals(String.valueOf(gold + 30)));
		assertEquals(View.VISIBLE, t.findViewById(R.id.resultimage).getVisibility());
	}

	@Test
	public void testButtonSaysAppNotFoundUnlessTheAppIsInstalled() {
		// An empty userid is passed to the centre.
		GameCenter c = Host.open(GameCenter.class, new Intent().putExtra("userid", ""));
		// a phone refuses to start a screen no installed app has
		shadowOf(app()).checkActivities(true);
		click(c, R.id.startgametest);
		// With no app to start, only a toast appears and nothing is started.
		assertEquals("App Not Found", toast());
		assertNull(shadowOf(c).getNextStartedActivity());
		ComponentName app = new ComponentName("net.laizi.pk.heiA.qx", "net.laizi.pk.heiA.qx.WelcomeActivity");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		// The component and a VIEW/DEFAULT filter are registered so that starting the screen
		// resolves.
		shadowOf(c.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(c.getPackageManager()).addIntentFilterForActivity(app, view);
		click(c, R.id.startgametest);
		Intent started = started(c);
		assertEquals(app, started.getComponent());
		assertEquals("testuser", started.getStringExtra("name"));
	}

	@Test
	public void centreKeepsOneFooterWhenAppsChangeAndStopsItsBannerWhenClosed() {
		ActivityController<GameCenter> c = Robolectric.buildActivity(GameCenter.class, new Intent().putExtra("userid", "1")).setup();
		ListView l = (ListView) c.get().findViewById(R.id.huodonglist);
		Host.until(() -> bannerTurning() && l.getChildAt(0).getVisibility() == View.VISIBLE && l.getChildAt(1) instanceof GameListItem);
		// two apps are installed at once: the centre hears of both before its list is laid out again
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// Each receiver gets the broadcast twice before the looper runs; the list must still hold
		// one footer, not two.
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(added)) {
			r.onReceive(c.get(), added);
			r.onReceive(c.get(), added);
		}
		assertEquals(1, l.getFooterViewsCount());
		// Once the queued work runs, the footer is gone.
		Host.idle();
		assertEquals(0, l.getFooterViewsCount());
		assertEquals("每日摇奖", text(l.getChildAt(1), R.id.news_title));
		// Destroying the screen alone must end its banner thread, without endBanner().
		c.pause().stop().destroy();
		Host.until(() -> !bannerTurning());
	}

	@Test
	public void leavingTheDailyDrawEndsItsNoticeTimer() {
		signIn();
		// Timer threads are counted before the screen opens; opening it adds exactly one.
		int before = timers();
		ActivityController<GameActivity> g = Robolectric.buildActivity(GameActivity.class, new Intent()).setup();
		Host.idle();
		assertEquals(before + 1, timers());
		g.pause().stop().destroy();
		Host.until(() -> timers() == before);
	}

	// --- rules ---

	@Test
	public void refusedDrawInARoomLetsTheNextShakeTryAgain() {
		signIn(app(), "3", "wangqiang", "c47e2f18ad90", "");
		Intent i = new Intent().putExtra("gid", "1").putExtra("name", "每日摇奖").putExtra("userid", "3").putExtra("flag", "进行中");
		TempGameActivity t = Host.open(TempGameActivity.class, i);
		// Two rounds show that a refused draw leaves the next shake free: each shake gives exactly
		// one new toast and no box.
		for (int n = 0; n < 2; n++) {
			int shown = ShadowToast.shownToastCount();
			shake();
			Host.until(() -> ShadowToast.shownToastCount() == shown + 1);
			assertEquals(t.getString(R.string.service_exception), toast());
			assertEquals(View.GONE, t.findViewById(R.id.frameimage).getVisibility());
		}
	}

	@Test
	public void drawRefusedWithoutEnoughGold() {
		signIn(app(), "3", "wangqiang", "c47e2f18ad90", "");
		GameActivity g = Host.open(GameActivity.class, new Intent());
		// User 3 has no gold, so the server refuses the draw.
		Host.until(() -> text(g, R.id.game_gold).equals("0"));
		shake();
		Host.until(() -> g.getString(R.string.service_exception).equals(toast()));
		assertEquals(View.GONE, g.findViewById(R.id.frameimage).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.resultimage).getVisibility());
		assertEquals("0", text(g, R.id.game_gold));
		// the refused draw leaves the next shake to try again
		int shown = ShadowToast.shownToastCount();
		// One more shake must bring a new toast, so the refused draw did not stop shakes.
		shake();
		Host.until(() -> ShadowToast.shownToastCount() == shown + 1);
	}

	// --- helpers ---

	/** True while a thread of the centre (its banner's) runs. */
	static boolean bannerTurning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement s : t.getStackTrace()) {
				// Class names are matched by prefix, so nested classes such as GameCenter$1 count
				// too, but only while inside a method named run.
				if (s.getClassName().startsWith(GameCenter.class.getName()) && s.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The running java.util.Timer threads. */
	static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer runs its tasks on the JDK's package-private TimerThread class, which
			// can only be matched by its name.
			n += t.getClass().getName().equals("java.util.TimerThread") && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Shared by all tests; at 0 the first shake does not wait, since the clock is far past 1100
	 * ms.
	 */
	static long lastShake;

	/** Two quick opposite jolts of the accelerometer, as a hand shakes the phone (a second after the last shake). */
	static void shake() {
		// Each shake starts at least 1100 ms after the previous one ended.
		long since = lastShake + 1100;
		Host.until(() -> System.currentTimeMillis() >= since);
		SensorManager sm = sensors();
		// The jolts are +30 and then -30 on all three axes, 120 ms apart, so each event's
		// magnitude is about 52 (√(3·30²)).
		for (float a : new float[] { 30f, -30f }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { a, a, a }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			long next = System.currentTimeMillis() + 120;
			Host.until(() -> System.currentTimeMillis() >= next);
		}
		lastShake = System.currentTimeMillis();
	}

	/** Shakes for the code dialog, types the code and confirms. */
	static void enterCode(String code) {
		shake();
		// The shake must have opened the code dialog, which is the latest alert dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The dialog's own view is the code field.
		EditText e = (EditText) shadowOf(d).getView();
		Host.type(e, code);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The SoundPool of the screen's SoundManager (the game's sound goes there). */
	static SoundPool pool(Activity a) throws Exception {
		// Reads the screen's private mSoundManager and then that object's private mSoundPool by
		// reflection.
		return (SoundPool) field(field(a, "mSoundManager"), "mSoundPool");
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
