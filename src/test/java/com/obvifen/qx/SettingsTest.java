/*
 * Tests the settings screen and what it leads to, under Robolectric and against the local test
 * server. This covers the push switch and its alarm, clearing the picture cache, web pages opened
 * with the user's id and their back history, sharing, feedback with a picture, game switches,
 * choosing a city, QR scanning, car hire login and the about screen. show and load fetch a page
 * over HTTP and hand its title to the view's chrome client; load also records the URL in the
 * view's history, so that back presses have pages to return to. Some tests change state shared
 * across tests, namely the cache folder, Constants.serverUrl and the static photo Uri, and they
 * clear or restore it themselves.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.background;
import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.fetch;
import static com.obvifen.qx.Host.get;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obvifen.qx.activities.AboutActivity;
import com.obvifen.qx.activities.Alarmreceiver;
import com.obvifen.qx.activities.ChooseCityActivity;
import com.obvifen.qx.activities.FeedBackActivity;
import com.obvifen.qx.activities.MainActivity;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.MyService;
import com.obvifen.qx.activities.PicDealActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.ScanResultActivity;
import com.obvifen.qx.activities.SelectPicPopupWindow;
import com.obvifen.qx.activities.SettingActivity;
import com.obvifen.qx.activities.SettingGameActivity;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.zxing.CaptureActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Issue 6: settings, feedback, city, web pages, QR scan and push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	static SettingActivity settings() {
		return Host.open(SettingActivity.class, new Intent());
	}

	/**
	 * This gives null when no alarm is scheduled, and several tests rely on that.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The device's browser (Robolectric's WebView loads nothing): fetches url and reports its title. */
	static String show(WebView w, String url) throws Exception {
		String html = get(url);
		// The non-greedy group takes the text of the first title element only.
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		// A page without a title fails the test here.
		assertTrue(m.find());
		// Full progress is reported before the title, as at the end of a real load.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, m.group(1));
		// Idling runs any work that the callbacks posted to the main looper.
		Host.idle();
		return html;
	}

	/** Shows the page the WebView was last told to load and adds it to its history. */
	static String load(WebActivity a) throws Exception {
		WebView w = (WebView) a.findViewById(R.id.news_web);
		// The URL goes into history before it is shown, so that a later back press has it to
		// return to.
		shadowOf(w).pushEntryToHistory(shadowOf(w).getLastLoadedUrl());
		return show(w, shadowOf(w).getLastLoadedUrl());
	}

	static String title(Activity a) {
		return text(a, R.id.navtitle);
	}

	@Test
	public void pushOffCancelsAlarmAndNoNoticeComes() {
		MainTab tab = Host.launch();
		// Launching the app schedules the polling alarm every Constants.detecTime.
		assertEquals(Constants.detecTime, alarm().interval);
		click(tab, R.id.search_button);
		SettingActivity s = (SettingActivity) tab.getCurrentActivity();
		Button push = (Button) s.findViewById(R.id.btn_push);
		assertEquals(R.drawable.bg_settings_drag_on, background(push));
		// Turning push off swaps the drawable, stores the switch and cancels the alarm.
		Host.click(push);
		assertEquals(R.drawable.bg_settings_drag_off, background(push));
		assertFalse(app().getSharedPreferences("setting_push", 0).getBoolean("isPush", true));
		assertNull(alarm());
		// the next start sets no alarm either, so the service never polls and no notice comes
		Host.launch();
		assertNull(alarm());
		assertNull(shadowOf(app()).getNextStartedService());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// Turning push on again stores true and schedules an alarm that targets Alarmreceiver.
		Host.click(push);
		assertTrue(app().getSharedPreferences("setting_push", 0).getBoolean("isPush", false));
		assertEquals(Alarmreceiver.class.getName(),
				shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cleanCacheShowsSizeAndDeletesFiles() throws Exception {
		File dir = new File(Constants.PIC_FILE_DIR);
		dir.mkdirs();
		for (File f : dir.listFiles()) { // the cache holds just the files below
			f.delete();
		}
		new File(dir, "keep").mkdirs();
		File sub = new File(dir, "keep/inner.jpg");
		// These 5000 bytes sit in a subfolder, and the size below leaves them out.
		Files.write(sub.toPath(), new byte[5000]);
		File a = new File(dir, "shop1.jpg"), b = new File(dir, "ad.png");
		Files.write(a.toPath(), new byte[1000]);
		// 1000 + 536 = 1536 bytes in the top-level files, which is 1536 / 1024 = 1.50K in the
		// message.
		Files.write(b.toPath(), new byte[536]);
		SettingActivity s = settings();
		click(s, R.id.btn_clean);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("缓存共计：1.50K,是否清理?", shadowOf(d).getMessage().toString());
		Host.click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		Host.until(() -> "清理完毕".equals(toast()));
		// Only top-level files are deleted, so the subfolder's file survives.
		assertFalse(a.exists() || b.exists());
		assertTrue(sub.exists());
		click(s, R.id.btn_clean);
		// With nothing left, the size is formatted as .00B, without a leading zero.
		assertEquals("缓存共计：.00B,是否清理?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cleanCacheWithoutCacheFolderClosesItsDialog() throws Exception {
		File dir = new File(Constants.PIC_FILE_DIR);
		if (dir.exists()) {
			try (Stream<Path> tree = Files.walk(dir.toPath())) {
				// Reverse order deletes the files inside a folder before the folder itself, so
				// each folder is empty when it is removed.
				tree.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		SettingActivity s = settings();
		click(s, R.id.btn_clean);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("无缓存", toast());
		// The dialog still showing is the progress dialog, and it must be closed even though there
		// was no cache.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
	}

	@Test
	public void settingRowsOpenPagesWithUidAndBackWalksHistory() throws Exception {
		Host.signIn();
		SettingActivity s = settings();
		click(s, R.id.about);
		WebActivity about = Host.next(s);
		// The signed-in user's id is appended to the page address as uid=1.
		assertEquals("http://app.example/wap/setting/about.html?uid=1",
				shadowOf((WebView) about.findViewById(R.id.news_web)).getLastLoadedUrl());
		load(about);
		assertEquals("关于我们", title(about));
		click(s, R.id.people);
		WebActivity people = Host.next(s);
		assertEquals(Constants.serverUrl + "/life_wap.php?uid=1",
				shadowOf((WebView) people.findViewById(R.id.news_web)).getLastLoadedUrl());
		assertTrue(load(people).contains("校园保卫处"));
		assertEquals("便民信息", title(people));

		click(s, R.id.rookie);
		WebActivity help = Host.next(s);
		String html = load(help);
		assertEquals("新手帮助", title(help));
		assertTrue(html.contains("您好，xiaoming"));
		// a tap on the second topic's link opens it in the same screen
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">如何使用优惠券").matcher(html);
		assertTrue(link.find());
		WebView w = (WebView) help.findViewById(R.id.news_web);
		// The link's href is relative, so it is resolved against the page that is loaded.
		String topic = new URL(new URL(shadowOf(w).getLastLoadedUrl()), link.group(1)).toString();
		// Returning true means the activity loads the link into the same view, and load below then
		// picks up that URL.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, topic));
		load(help);
		assertEquals("如何使用优惠券", title(help));
		help.onBackPressed();
		// With a page in history, back goes back in the view instead of finishing the screen.
		assertFalse(help.isFinishing());
		// The view has stepped back, so the page it now points at is shown again.
		show(w, w.getOriginalUrl());
		assertEquals("新手帮助", title(help));
		help.onBackPressed();
		// With no history left, back finishes the screen and starts nothing else.
		assertTrue(help.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void pushPageBackReturnsToMainTab() throws Exception {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		service.addNotificaction("图书馆延长开放", "http://app.example/wap/setting/help_topic.html?id=3");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending notification 1's intent starts the web screen for the pushed address.
		shadowOf(nm).getNotification(1).contentIntent.send();
		WebActivity web = Host.open(WebActivity.class, shadowOf(app()).getNextStartedActivity());
		load(web);
		assertEquals("如何关闭推送", title(web));
		web.onBackPressed();
		// Back from a pushed page finishes the page and starts MainTab, because the app was not
		// open behind it.
		assertTrue(web.isFinishing());
		assertEquals(MainTab.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharePageSendsTitleTextAndUrl() throws Exception {
		SettingActivity s = settings();
		click(s, R.id.about);
		WebActivity about = Host.next(s);
		// The share button stays invisible until a page has loaded and given a title.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.btn_code).getVisibility());
		load(about);
		click(about, R.id.btn_code);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("关于我们", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the page address, and the page title is the subject.
		assertEquals("http://app.example/wap/setting/about.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackWithPictureIsSent() throws Exception {
		// Signing in as user 2 makes the stored feedback picture belong to that user.
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321");
		SettingActivity s = settings();
		click(s, R.id.feedback);
		FeedBackActivity fb = Host.next(s);
		click(fb, R.id.addpic);
		SelectPicPopupWindow pop = Host.next(fb);
		// Confirming the photo shows it in the picture box before the text is sent.
		Host.confirmPicture(Host.takePhoto(pop, Color.BLUE), pop, fb);
		assertEquals(View.VISIBLE, fb.findViewById(R.id.picbox).getVisibility());

		Host.type((EditText) fb.findViewById(R.id.store_comment), "希望增加夜宵店铺");
		click(fb, R.id.sendcomment);
		Host.until(() -> "反馈信息发送成功".equals(toast()));
		assertTrue(fb.isFinishing());
		// the server keeps the picture it was sent
		assertArrayEquals(Files.readAllBytes(new File(Constants.PHTOT_TEMP_ROUTE).toPath()),
				fetch("http://www.appserver.example/o2o/feedback/2_1.jpg"));
	}

	@Test
	public void feedbackNeedsLoginAndText() {
		PicDealActivity.photouri = Uri.parse(""); // no picture left over from an earlier test
		FeedBackActivity fb = Host.open(FeedBackActivity.class, new Intent());
		Host.type((EditText) fb.findViewById(R.id.store_comment), "扫码后闪退");
		click(fb, R.id.sendcomment);
		// Without a signed-in user, sending opens the login screen instead.
		assertEquals("请先登录", toast());
		MemberActivity login = Host.next(fb);
		Host.type((EditText) login.findViewById(R.id.login_username), "xiaoming");
		Host.type((EditText) login.findViewById(R.id.login_password), "123456");
		click(login, R.id.btn_login);
		Host.until(() -> "登录成功".equals(toast()));
		// Returning to the feedback screen with a cancel result leaves the login stored, so the
		// later send goes through.
		shadowOf(fb).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);

		Host.type((EditText) fb.findViewById(R.id.store_comment), "");
		click(fb, R.id.sendcomment);
		// Empty text is refused before anything is sent.
		assertEquals("反馈信息不能为空", toast());
		Host.type((EditText) fb.findViewById(R.id.store_comment), "扫码后闪退");
		click(fb, R.id.sendcomment);
		Host.until(() -> "反馈信息发送成功".equals(toast()));
	}

	@Test
	public void gameSwitchesAreStored() {
		SettingGameActivity g = Host.open(SettingGameActivity.class, new Intent());
		click(g, R.id.btn_sound);
		assertFalse(app().getSharedPreferences("setting_game", 0).getBoolean("isSound", true));
		// A new screen reads the stored switches: sound is off, and vibration is still at its
		// default of on.
		SettingGameActivity again = Host.open(SettingGameActivity.class, new Intent());
		assertEquals(R.drawable.bg_settings_drag_off, background(again.findViewById(R.id.btn_sound)));
		assertEquals(R.drawable.bg_settings_drag_on, background(again.findViewById(R.id.btn_vibrate)));
		click(again, R.id.btn_vibrate);
		click(again, R.id.btn_sound);
		assertTrue(app().getSharedPreferences("setting_game", 0).getBoolean("isSound", false));
		assertFalse(app().getSharedPreferences("setting_game", 0).getBoolean("isVib", true));
		click(again, R.id.game_return);
		assertTrue(again.isFinishing());
	}

	@Test
	public void chosenCityServesFromNextStartAndLogsOut() {
		Host.signIn();
		MainTab tab = Host.launch();
		MainActivity home = (MainActivity) tab.getCurrentActivity();
		assertEquals("保定", text(home, R.id.choose_city));
		click(home, R.id.choose_city);
		ChooseCityActivity choose = Host.next(home);
		ListView list = (ListView) choose.findViewById(R.id.citylist);
		assertEquals("邯郸", text(list.getChildAt(1), R.id.city));
		// Picking the second row chooses 邯郸.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Host.idle();
		// Choosing a city finishes both the tab screen and the chooser and starts a new MainTab.
		assertTrue(tab.isFinishing() && choose.isFinishing());
		MainTab again = Host.next(choose);
		assertEquals("邯郸", text(again.getCurrentActivity(), R.id.choose_city));
		// The stored user id is cleared, so choosing a city signs the user out.
		assertEquals("", app().getSharedPreferences("userinfo", 0).getString("userid", ""));

		Host.launch();
		// The next start serves from the chosen city's address.
		assertEquals("http://www.city-portal.example/city/handan", Constants.serverUrl);
		// serverUrl is static, so it is put back for the tests that follow.
		Constants.serverUrl = Constants.defaultserverUrl; // later tests that do not start the app
	}

	@Test
	public void scanQrCodeOpensResult() throws Exception {
		SettingActivity s = settings();
		click(s, R.id.btn_code);
		CaptureActivity cap = Host.next(s);
		Host.scan(cap, null); // a frame without a code: scanning goes on
		assertNull(shadowOf(app()).getNextStartedActivity());
		String text = "http://app.example/wap/setting/help.html";
		Host.scan(cap, text);
		ScanResultActivity result = Host.next(cap);
		assertEquals(text, text(result, R.id.scan_text));
		// A scan that finds a code finishes the capture screen once it has opened the result.
		assertTrue(cap.isFinishing());
	}

	@Test
	public void carHireNeedsLogin() {
		SettingActivity s = settings();
		ArrayList<View> rows = new ArrayList<>();
		// The car hire row is found by its label, and its parent is the view that takes the tap.
		s.getWindow().getDecorView().findViewsWithText(rows, "租车服务", View.FIND_VIEWS_WITH_TEXT);
		View row = (View) rows.get(0).getParent();
		Host.click(row);
		MemberActivity login = Host.next(s);
		// The login screen is asked for with totle set to 1.
		assertEquals("1", login.getIntent().getStringExtra("totle"));
		Host.type((EditText) login.findViewById(R.id.login_username), "lihua");
		Host.type((EditText) login.findViewById(R.id.login_password), "654321");
		click(login, R.id.btn_login);
		Host.until(() -> "登录成功".equals(toast()));
		// Logging in starts other activities as well, so started passes over them to reach the car
		// hire intent.
		Host.open(RentCarActivity.class, started(RentCarActivity.class));
		// Once the user is signed in, the same row opens car hire directly.
		Host.click(row);
		assertEquals(RentCarActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The next started intent for cls, passing over the others. */
	static Intent started(Class<?> cls) {
		Intent i;
		// Each call to getNextStartedActivity takes an intent off the queue, so non-matching
		// intents are dropped on the way.
		while ((i = shadowOf(app()).getNextStartedActivity()) != null
				&& !i.getComponent().getClassName().equals(cls.getName())) {
		}
		// If the queue runs out before a match, i is null and the test fails here.
		assertNotNull(i);
		return i;
	}

	@Test
	public void aboutScreenOpensAndGoesBack() {
		AboutActivity a = Host.open(AboutActivity.class, new Intent());
		// The about screen must show its picture.
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.img)).getDrawable());
		click(a, R.id.login_return);
		assertTrue(a.isFinishing());
	}
}
