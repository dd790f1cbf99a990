/*
 * Robolectric tests of the news lists, the category screen with its banners, the Messages tab and
 * a few helpers, all run against one stub server that Host.server starts before the class. Each
 * test drives screens through Host (launch, fromHome, tapRow, scrollToEnd) and waits with
 * Host.until, which steps the main looper and sleeps in 20 ms slices until the condition holds or
 * 20 s pass. Lists are read through rows(), which counts the wrapped adapter so the loading footer
 * is left out, and through row(), which builds a row view from the adapter. NewsFragment's banner
 * threads are stopped after each test, because Host.idle counts any thread with an app frame as
 * busy and would otherwise run to its 8 s limit. Tests that stop the server restart it in a
 * finally block, so later tests still find a server with fresh state.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.background;
import static com.obvifen.qx.Host.rows;
import static com.obvifen.qx.Host.scrollToEnd;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.tapRow;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.MessageActivity;
import com.obvifen.qx.activities.MyService;
import com.obvifen.qx.activities.MyPartyLIstActivity;
import com.obvifen.qx.activities.NewsActivity;
import com.obvifen.qx.activities.NewsCategoryActivity;
import com.obvifen.qx.activities.NewsFragment;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.util.LightControl;
import com.obvifen.qx.widget.MyhdListItem;
import com.obvifen.qx.widget.NewsListItem;
import com.obvifen.qx.widget.TelePointListItem;
import com.obvifen.qx.zxing.CaptureActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10: all news, news by category with headline banners, the Messages tab and its unread dot. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Host.server first stops any server still running and clears the recorded SMS, so the
		// class starts from the server's initial data.
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		// stopServer destroys the process and waits at most 5 s for it to end.
		Host.stopServer();
	}

	/**
	 * A news tab's banner turns by a thread (NewsFragment.initViewPager, a plain Thread running a Runnable)
	 * that ends only with the tab's view; the screens of a test are not destroyed, so it is ended with the
	 * test (Host.idle counts it as busy).
	 */
	@After
	public void endBannerThreads() {
		// The match is a class-name prefix, so Runnables in NewsFragment's inner classes are found
		// too; only threads whose class is exactly Thread are stopped.
		Host.endThreads(NewsFragment.class);
	}

	/** The row view at list position pos. */
	static View row(ListView l, int pos) {
		// A null convertView makes the adapter build a fresh row for pos, so rows that are
		// scrolled off screen can be read as well.
		return l.getAdapter().getView(pos, null, l);
	}


	// --- jobs ---

	@Test
	public void allNewsFromHomeShowsPagesAndOpensArticle() {
		// launch follows the splash and lead screens, tapping start on the lead screen, until
		// MainTab opens.
		MainTab tab = Host.launch();
		// fromHome waits until the grid has more than 2 children before it taps entry 2.
		NewsActivity news = Host.fromHome(tab.getCurrentActivity(), 2);
		ListView list = (ListView) news.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("图书馆延长开放时间", text(first, R.id.news_title));
		assertEquals("期末考试周图书馆开放至晚上十一点。", text(first, R.id.news_article));
		assertEquals("2015-03-24 09:07", text(first, R.id.news_reply_pre));
		assertEquals("42", text(first, R.id.news_reply));
		// Unlike row(), getChildAt(0) is the row on screen, the only one whose image the loader
		// fills; this waits until a bitmap is set.
		Host.until(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.news_item_pic))
				.getDrawable() instanceof BitmapDrawable);
		// setSelection on the last position reaches the footer, which makes the list ask for the
		// next page; it grows from 10 to 20 rows.
		scrollToEnd(list);
		Host.until(() -> rows(list) == 20);
		assertEquals("积分规则说明", text(row(list, 19), R.id.news_title));
		// A second scroll to the end removes the footer and adds no rows: the list has no more
		// pages to ask for.
		scrollToEnd(list);
		Host.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(20, rows(list));

		tapRow(list, 2);
		WebActivity web = Host.next(news);
		assertEquals("http://www.appserver.example/o2o/news_wap.php?id=3", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void newsByCategoryHasTabsBannersPagesAndScan() {
		MainTab tab = Host.launch();
		// Grid entry 1 opens the category screen with classId "1" in its intent.
		NewsCategoryActivity cat = Host.fromHome(tab.getCurrentActivity(), 1);
		assertEquals("1", cat.getIntent().getStringExtra("classId"));
		assertEquals("校园资讯", text(cat, R.id.navtitle));
		ViewGroup tabs = (ViewGroup) cat.findViewById(R.id.linearLayout1);
		assertEquals(List.of("校园新闻", "社团活动", "就业实习"), labels(tabs));
		ViewPager pager = (ViewPager) cat.findViewById(R.id.vPager);

		// the first tab: a turning headline banner over its own news
		ListView list = page(cat, 0);
		// Position 0 of a category list is the banner; the first news row is at position 1, as
		// checked below.
		View banner = list.getAdapter().getView(0, null, list);
		TextView headline = (TextView) banner.findViewById(R.id.titleGroup);
		Host.until(() -> "图书馆延长开放时间".equals(headline.getText().toString()));
		// The banner holds one indicator view per page, so three here.
		assertEquals(3, ((ViewGroup) banner.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager adv = (ViewPager) banner.findViewById(R.id.adv_pager);
		// Among the pager's children, the one laid out at left 0 is the first page; clicking its
		// first child starts that headline's article.
		for (int i = 0; i < adv.getChildCount(); i++) {
			if (adv.getChildAt(i).getLeft() == 0) {
				((ViewGroup) adv.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		assertEquals("http://www.appserver.example/o2o/news_wap.php?id=1", started(cat).getStringExtra("url"));
		// The banner thread moves to the next page; the headline text and the current item change
		// together.
		Host.until(() -> "新学期选课系统开放".equals(headline.getText().toString()));
		assertEquals(1, adv.getCurrentItem());
		// The banner is stopped here so that the idle calls made by the later steps in this test
		// are not kept busy by it.
		endBannerThreads();

		Host.until(() -> rows(list) == 11);
		assertEquals("图书馆延长开放时间", text(row(list, 1), R.id.news_title));
		scrollToEnd(list);
		// The scroll adds two rows, 11 to 13; row 12 is the last news item and opens the article
		// with id 12.
		Host.until(() -> rows(list) == 13);
		tapRow(list, 12);
		Intent article = started(cat, WebActivity.class);
		assertEquals("奖学金评选结果公示", article.getStringExtra("title"));
		assertEquals("http://www.appserver.example/o2o/news_wap.php?id=12", article.getStringExtra("url"));

		// a swipe to the next tab, then a tap on the last tab's label
		pager.beginFakeDrag();
		// A negative drag of 70% of the width moves the content left by more than half a page, so
		// the pager settles on the next page.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		Host.until(() -> pager.getCurrentItem() == 1);
		// Only the bar under the current tab has a drawable.
		assertEquals(List.of(false, true, false), bars(cat));
		Host.until(() -> rows(page(cat, 1)) == 4);
		assertEquals("摄影社春季外拍", text(row(page(cat, 1), 1), R.id.news_title));
		// A tap on a tab label sets the pager's page at once, so the check that follows needs no
		// wait.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(List.of(false, false, true), bars(cat));
		Host.until(() -> rows(page(cat, 2)) == 3);
		assertEquals("暑期实习招聘会", text(row(page(cat, 2), 1), R.id.news_title));

		cat.findViewById(R.id.btn_code).performClick();
		started(cat, CaptureActivity.class);
	}

	static List<String> labels(ViewGroup tabs) {
		Host.until(() -> tabs.getChildCount() > 0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			out.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** The news list of the category screen's page pos. */
	static ListView page(NewsCategoryActivity cat, int pos) {
		// This is the tag FragmentPagerAdapter gives the fragment of each page, made from the
		// pager id and the position.
		String tag = "android:switcher:" + R.id.vPager + ":" + pos;
		// The fragment may be added before its view exists; both are needed before the list can be
		// found.
		Host.until(() -> cat.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& cat.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		Fragment f = cat.getSupportFragmentManager().findFragmentByTag(tag);
		return (ListView) f.getView().findViewById(R.id.huodonglist);
	}

	/** Which of the bars under the tab labels is lit. */
	static List<Boolean> bars(Activity cat) {
		ViewGroup g = (ViewGroup) cat.findViewById(R.id.viewGroup);
		List<Boolean> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			out.add(((ImageView) g.getChildAt(i)).getDrawable() != null);
		}
		return out;
	}

	@Test
	public void messagesTabMarksOpenedMessageReadAndDotFollows() {
		// Signed in as uid 1, the list holds that user's messages; signed out, only the message
		// for everyone shows.
		Host.signIn();
		MainTab tab = Host.launch();
		RadioButton tabButton = (RadioButton) tab.findViewById(R.id.hotnews_button);
		Host.click(tabButton);
		MessageActivity msgs = (MessageActivity) tab.getCurrentActivity();
		ListView list = (ListView) msgs.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 4);
		assertEquals(List.of("您参加的活动明天开始", "您有一张优惠券即将过期", "积分到账提醒", "欢迎使用本应用"), titles(list));
		assertEquals(List.of(true, true, false, true), dots(list));
		// While any message is unread, the tab button's background is the dot variant.
		assertEquals(R.drawable.tab_message_selector_dot, background(tabButton));

		// Opening row 0 marks it read: its dot goes, but the tab keeps its dot because rows 1 and
		// 3 are still unread.
		tapRow(list, 0);
		Intent page = started(tab, WebActivity.class);
		assertEquals("http://www.appserver.example/o2o/al_wap.php?id=4", page.getStringExtra("url"));
		Host.idle();
		assertEquals(List.of(false, true, false, true), dots(list));
		assertEquals(R.drawable.tab_message_selector_dot, background(tabButton));
		tapRow(list, 1);
		Host.idle();
		tapRow(list, 3);
		// After rows 1 and 3 are read, row 2 was already read, so no unread message is left and
		// the tab goes back to the plain selector.
		Host.until(() -> background(tabButton) == R.drawable.tab_message_selector);

		// read stays read on the server
		MessageActivity again = Host.open(MessageActivity.class, new Intent());
		ListView list2 = (ListView) again.findViewById(R.id.newslist);
		Host.until(() -> rows(list2) == 4);
		assertEquals(List.of(false, false, false, false), dots(list2));

		// started() takes the oldest queued intent, so the article intents queued by the taps on
		// rows 1 and 3 must be taken first, or it would return one of them.
		while (shadowOf((Activity) tab).getNextStartedActivity() != null) {
			// the two pages opened above
		}
		Host.click(msgs.findViewById(R.id.user_myhd));
		Intent mine = started(tab, MyPartyLIstActivity.class);
		// The uid extra is the one signIn stored.
		assertEquals("1", mine.getStringExtra("uid"));
	}

	static List<String> titles(ListView l) {
		List<String> out = new ArrayList<>();
		// Only loaded entries are read: rows() leaves out the footer.
		for (int i = 0; i < rows(l); i++) {
			out.add(text(row(l, i), R.id.title));
		}
		return out;
	}

	static List<Boolean> dots(ListView l) {
		List<Boolean> out = new ArrayList<>();
		for (int i = 0; i < rows(l); i++) {
			out.add(row(l, i).findViewById(R.id.dot).getVisibility() == View.VISIBLE);
		}
		return out;
	}

	static Intent category() {
		// The extras the category screen reads when opened from home (classId "1" and the title
		// checked there), so it can be opened on its own.
		return new Intent().putExtra("classId", "1").putExtra("title", "校园资讯");
	}

	/** The user scrolls l to its end, and the list lays itself out at once (before a page it asks for comes). */
	static void scrollToEndNow(ListView l) {
		// Laying out at once, without idling, lets the scroll reach the footer and ask for the
		// next page while the footer is still shown to be tapped.
		l.setSelection(l.getCount() - 1);
		l.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(l.getHeight(), MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
	}

	/**
	 * The first layout of list id of a screen created and resumed, not yet shown, done at once: the list asks
	 * for its first page, which does not come before the test looks (the main looper does not run).
	 */
	static ListView firstLayout(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// The screen is not yet visible, so the list has no size; a fixed 480x800 layout makes it
		// ask for its first page.
		l.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		return l;
	}

	/** The threads that run code of NewsFragment now (its banners, its page loads). */
	static long fragmentThreads() {
		// Any thread with a NewsFragment frame counts, inner classes included; the test's own
		// thread has none.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(s -> s.getClassName().startsWith(NewsFragment.class.getName()))).count();
	}

	@Test
	public void newsListsShowOneLoadingFooterThatIsNoEntry() {
		Host.signIn();
		// each list shows its loading footer once while its first page is on its way
		ActivityController<NewsActivity> nc = Robolectric.buildActivity(NewsActivity.class, new Intent()).create().start().resume();
		ActivityController<MessageActivity> mc = Robolectric.buildActivity(MessageActivity.class, new Intent()).create().start().resume();
		ActivityController<FragmentActivity> hc = Robolectric.buildActivity(FragmentActivity.class).create().start().resume();
		// The fragment is hosted alone in a plain FragmentActivity, outside any pager.
		NewsFragment tab = new NewsFragment("校园新闻", hc.get(), "2");
		hc.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		hc.get().getSupportFragmentManager().executePendingTransactions();
		ListView nl = firstLayout(nc.get(), R.id.newslist), ml = firstLayout(mc.get(), R.id.newslist),
				cl = firstLayout(hc.get(), R.id.huodonglist);
		// Each list shows exactly one footer while its first page is on its way.
		assertEquals(List.of(1, 1, 1), List.of(nl.getFooterViewsCount(), ml.getFooterViewsCount(), cl.getFooterViewsCount()));
		NewsActivity news = nc.visible().get();
		FragmentActivity host = hc.visible().get();
		mc.visible();
		// The fragment's list reaches 11 rows, like the first page of the category screen.
		Host.until(() -> rows(nl) == 10 && rows(ml) == 4 && rows(cl) == 11);
		endBannerThreads();
		// a tap on the loading footer while the next page comes opens nothing
		scrollToEndNow(nl);
		// With 10 rows at 0 to 9, position 10 is the footer; in the fragment's list of 11 rows,
		// position 11 is.
		tapRow(nl, 10);
		scrollToEndNow(cl);
		tapRow(cl, 11);
		assertNull(shadowOf(news).getNextStartedActivity());
		assertNull(shadowOf(host).getNextStartedActivity());
		// The next pages still arrive: a tap on the footer neither opens anything nor stops the
		// load.
		Host.until(() -> rows(nl) == 20 && rows(cl) == 13);
	}

	@Test
	public void newsByCategoryComesBackAfterRotationAndEndsItsBannersWhenClosed() {
		ActivityController<NewsCategoryActivity> c = Robolectric.buildActivity(NewsCategoryActivity.class, category()).setup();
		Host.until(() -> rows(page(c.get(), 0)) == 11);
		// recreate destroys the screen and builds it again, as a rotation does; the page fragment
		// is found again by its tag and its list loads again.
		c.recreate();
		Host.until(() -> rows(page(c.get(), 0)) == 11);
		assertEquals("图书馆延长开放时间", text(row(page(c.get(), 0), 1), R.id.news_title));
		c.pause().stop().destroy();
		// No endThreads here: after destroy the fragment's own code must end its banner and load
		// threads.
		Host.until(() -> fragmentThreads() == 0);
	}

	@Test
	public void laterPushOpensItsOwnPage() throws Exception {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		service.addNotificaction("春季美食节开始了", "http://www.appserver.example/o2o/al_wap.php?id=1");
		service.addNotificaction("积分到账提醒", "http://www.appserver.example/o2o/al_wap.php?id=2");
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 carries the second push, and sending its PendingIntent must start a page
		// with that push's url.
		shadowOf(nm).getNotification(1).contentIntent.send();
		assertEquals("http://www.appserver.example/o2o/al_wap.php?id=2",
				shadowOf(Host.app()).getNextStartedActivity().getStringExtra("url"));
	}

	// --- rules and error paths ---

	@Test
	public void signedOutMessagesAreForAllAndMyPartiesAsksToLogIn() {
		MainTab tab = Host.launch();
		Host.click(tab.findViewById(R.id.hotnews_button));
		MessageActivity msgs = (MessageActivity) tab.getCurrentActivity();
		ListView list = (ListView) msgs.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 1);
		assertEquals(List.of("欢迎使用本应用"), titles(list));
		assertEquals(List.of(false), dots(list));
		// Signed out, the my-parties entry starts the member screen instead of the list.
		Host.click(msgs.findViewById(R.id.user_myhd));
		started(tab, MemberActivity.class);
	}

	@Test
	public void failedNewsPagesSaySoAndComeWithTheNextScroll() throws Exception {
		Host.signIn();
		Host.stopServer();
		NewsActivity news;
		MessageActivity msgs;
		try {
			Host.open(NewsCategoryActivity.class, category());
			// With no server the category screen shows a toast and leaves no progress dialog
			// showing.
			assertEquals("服务器异常，请稍后再试", toast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			news = Host.open(NewsActivity.class, new Intent());
			msgs = Host.open(MessageActivity.class, new Intent());
		} finally {
			// The server is restarted in finally so that a failed assert does not leave later
			// tests without one.
			Host.server();
		}
		ListView nl = (ListView) news.findViewById(R.id.newslist), ml = (ListView) msgs.findViewById(R.id.newslist);
		assertEquals(List.of(1, 1), List.of(nl.getFooterViewsCount(), ml.getFooterViewsCount()));
		// With no rows loaded, position 0 is the footer; tapping it starts nothing.
		tapRow(ml, 0); // the loading footer
		assertNull(shadowOf(msgs).getNextStartedActivity());
		// Once the server is back, a scroll asks again for the pages that failed.
		scrollToEnd(nl);
		scrollToEnd(ml);
		Host.until(() -> rows(nl) == 10 && rows(ml) == 4);
	}

	@Test
	public void newsListWithoutServerSaysServiceException() throws Exception {
		Host.stopServer();
		try {
			NewsActivity news = Host.open(NewsActivity.class, new Intent());
			Host.until(() -> toast() != null);
			assertEquals("服务器异常，请稍后再试", toast());
			assertEquals(0, rows((ListView) news.findViewById(R.id.newslist)));
		} finally {
			Host.server();
		}
	}

	@Test
	public void failedNewsAndMessageRequestsGiveNull() throws Exception {
		Host.stopServer();
		try {
			// Both requests fail because the server is stopped; the result must be null, not an
			// empty list.
			assertNull(new GetJsonData().getNewsList("1", "0"));
			assertNull(new GetJsonData().getMessageList("1", "1"));
		} finally {
			Host.server();
		}
	}

	@Test
	public void torchOfTheScanScreenReportsItsState() throws Exception {
		CaptureActivity cap = Host.open(CaptureActivity.class, new Intent());
		// scan with null runs the preview surface callbacks, which open the camera, and hands over
		// a frame with no code before the torch is switched.
		Host.scan(cap, null);
		LightControl torch = new LightControl();
		torch.turnOn();
		assertTrue(torch.getIsOn());
		torch.turnOff();
		assertFalse(torch.getIsOn());
	}

	/** An app's content provider that hands out one picture file (content://pics/...). */
	public static class Pics extends ContentProvider {
		static File file;

		public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
			// Every Uri opens the same file, read-only.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri u) { return "image/jpeg"; }
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Native graphics mode makes the bitmap decoding real, so the JPEG written by Host.photo
	 * becomes a BitmapDrawable.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listRowsShowAPictureGivenByAContentUri() throws Exception {
		Pics.file = File.createTempFile("pic", ".jpg");
		Host.photo(Pics.file.getPath(), Color.BLUE);
		Robolectric.setupContentProvider(Pics.class, "pics");
		Uri pic = Uri.parse("content://pics/7");
		LayoutInflater inflater = LayoutInflater.from(Host.app());
		NewsListItem news = (NewsListItem) inflater.inflate(R.layout.news_item, null);
		// Each row type's setImg must load the picture from a content Uri into its image view.
		news.setImg(pic);
		assertTrue(news.img.getDrawable() instanceof BitmapDrawable);
		MyhdListItem party = (MyhdListItem) inflater.inflate(R.layout.myhd_item, null);
		party.setImg(pic);
		assertTrue(party.img.getDrawable() instanceof BitmapDrawable);
		TelePointListItem point = (TelePointListItem) inflater.inflate(R.layout.tele_point_item, null);
		point.setImg(pic);
		assertTrue(point.img.getDrawable() instanceof BitmapDrawable);
	}
}
