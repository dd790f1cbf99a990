package com.obvifen.qx;

import static com.obvifen.qx.Host.background;
import static com.obvifen.qx.Host.rows;
import static com.obvifen.qx.Host.scrollToEnd;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.tapRow;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.MessageActivity;
import com.obvifen.qx.activities.MyPartyLIstActivity;
import com.obvifen.qx.activities.NewsActivity;
import com.obvifen.qx.activities.NewsCategoryActivity;
import com.obvifen.qx.activities.NewsFragment;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.zxing.CaptureActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 10: all news, news by category with headline banners, the Messages tab and its unread dot. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	/**
	 * A news tab's banner turns by a thread that never ends (NewsFragment.initViewPager, a plain Thread
	 * running a Runnable); on a phone it dies with the app. Here the app's process is the test JVM, so
	 * it is ended with the test (Host.idle counts it as busy).
	 */
	@After
	public void endBannerThreads() {
		Host.endThreads(NewsFragment.class);
	}

	/** The row view at list position pos. */
	static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}


	// --- jobs ---

	@Test
	public void allNewsFromHomeShowsPagesAndOpensArticle() {
		MainTab tab = Host.launch();
		NewsActivity news = Host.fromHome(tab.getCurrentActivity(), 2);
		ListView list = (ListView) news.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("图书馆延长开放时间", text(first, R.id.news_title));
		assertEquals("期末考试周图书馆开放至晚上十一点。", text(first, R.id.news_article));
		assertEquals("2015-03-24 09:07", text(first, R.id.news_reply_pre));
		assertEquals("42", text(first, R.id.news_reply));
		Host.until(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.news_item_pic))
				.getDrawable() instanceof BitmapDrawable);
		scrollToEnd(list);
		Host.until(() -> rows(list) == 20);
		assertEquals("积分规则说明", text(row(list, 19), R.id.news_title));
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
		NewsCategoryActivity cat = Host.fromHome(tab.getCurrentActivity(), 1);
		assertEquals("1", cat.getIntent().getStringExtra("classId"));
		assertEquals("校园资讯", text(cat, R.id.navtitle));
		ViewGroup tabs = (ViewGroup) cat.findViewById(R.id.linearLayout1);
		assertEquals(List.of("校园新闻", "社团活动", "就业实习"), labels(tabs));
		ViewPager pager = (ViewPager) cat.findViewById(R.id.vPager);

		// the first tab: a turning headline banner over its own news
		ListView list = page(cat, 0);
		View banner = list.getAdapter().getView(0, null, list);
		TextView headline = (TextView) banner.findViewById(R.id.titleGroup);
		Host.until(() -> "图书馆延长开放时间".equals(headline.getText().toString()));
		assertEquals(3, ((ViewGroup) banner.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager adv = (ViewPager) banner.findViewById(R.id.adv_pager);
		for (int i = 0; i < adv.getChildCount(); i++) {
			if (adv.getChildAt(i).getLeft() == 0) {
				((ViewGroup) adv.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		assertEquals("http://www.appserver.example/o2o/news_wap.php?id=1", started(cat).getStringExtra("url"));
		Host.until(() -> "新学期选课系统开放".equals(headline.getText().toString()));
		assertEquals(1, adv.getCurrentItem());
		endBannerThreads();

		Host.until(() -> rows(list) == 11);
		assertEquals("图书馆延长开放时间", text(row(list, 1), R.id.news_title));
		scrollToEnd(list);
		Host.until(() -> rows(list) == 13);
		tapRow(list, 12);
		Intent article = started(cat, WebActivity.class);
		assertEquals("奖学金评选结果公示", article.getStringExtra("title"));
		assertEquals("http://www.appserver.example/o2o/news_wap.php?id=12", article.getStringExtra("url"));

		// a swipe to the next tab, then a tap on the last tab's label
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		Host.until(() -> pager.getCurrentItem() == 1);
		assertEquals(List.of(false, true, false), bars(cat));
		Host.until(() -> rows(page(cat, 1)) == 4);
		assertEquals("摄影社春季外拍", text(row(page(cat, 1), 1), R.id.news_title));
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
		String tag = "android:switcher:" + R.id.vPager + ":" + pos;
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
		Host.signIn();
		MainTab tab = Host.launch();
		RadioButton tabButton = (RadioButton) tab.findViewById(R.id.hotnews_button);
		Host.click(tabButton);
		MessageActivity msgs = (MessageActivity) tab.getCurrentActivity();
		ListView list = (ListView) msgs.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 4);
		assertEquals(List.of("您参加的活动明天开始", "您有一张优惠券即将过期", "积分到账提醒", "欢迎使用本应用"), titles(list));
		assertEquals(List.of(true, true, false, true), dots(list));
		assertEquals(R.drawable.tab_message_selector_dot, background(tabButton));

		tapRow(list, 0);
		Intent page = started(tab, WebActivity.class);
		assertEquals("http://www.appserver.example/o2o/al_wap.php?id=4", page.getStringExtra("url"));
		Host.idle();
		assertEquals(List.of(false, true, false, true), dots(list));
		assertEquals(R.drawable.tab_message_selector_dot, background(tabButton));
		tapRow(list, 1);
		Host.idle();
		tapRow(list, 3);
		Host.until(() -> background(tabButton) == R.drawable.tab_message_selector);

		// read stays read on the server
		MessageActivity again = Host.open(MessageActivity.class, new Intent());
		ListView list2 = (ListView) again.findViewById(R.id.newslist);
		Host.until(() -> rows(list2) == 4);
		assertEquals(List.of(false, false, false, false), dots(list2));

		while (shadowOf((Activity) tab).getNextStartedActivity() != null) {
			// the two pages opened above
		}
		Host.click(msgs.findViewById(R.id.user_myhd));
		Intent mine = started(tab, MyPartyLIstActivity.class);
		assertEquals("1", mine.getStringExtra("uid"));
	}

	static List<String> titles(ListView l) {
		List<String> out = new ArrayList<>();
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
		Host.click(msgs.findViewById(R.id.user_myhd));
		started(tab, MemberActivity.class);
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
}
