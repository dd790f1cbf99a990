/*
 * Drives the party screens under Robolectric against a local test server that is started once for
 * the class. It covers the full and charity party lists, the user's own parties, a party's detail
 * with its gallery, home page, share page and comments, the new-party form, and the list of people
 * who joined. Tests reach a screen by tapping a row and taking the next started activity. They
 * wait for loaded data before asserting, and the helpers near the end (list, names, parties,
 * detail, pickDate) are shared with other tests. Tests that stop the server restart it in a
 * finally block, and the banner thread of the parties screen is ended after each test.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.fetch;
import static com.obvifen.qx.Host.get;
import static com.obvifen.qx.Host.rows;
import static com.obvifen.qx.Host.scrollToEnd;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.tapRow;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static com.obvifen.qx.Host.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvifen.qx.activities.CommentListActivity;
import com.obvifen.qx.activities.CopyOfGroupActivity;
import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.GongyiLIstActivity;
import com.obvifen.qx.activities.HdNewActivity;
import com.obvifen.qx.activities.HdPeopleListActivity;
import com.obvifen.qx.activities.HddetailActivity;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MyPartyLIstActivity;
import com.obvifen.qx.activities.PicDealActivity;
import com.obvifen.qx.activities.PostCommentActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.SelectPicPopupWindow;
import com.obvifen.qx.activities.ViewPagerGallery;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.cons.Constants;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: parties (all and charity), my parties, party detail with comments, a new party, who joined. */
@RunWith(RobolectricTestRunner.class)
public class PartiesTest {

	/**
	 * Every test in the class uses this one server, so a test that stops it must start it again
	 * before returning.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	@Before
	public void fresh() {
		// The picture Uri is static on PicDealActivity, so it is reset here to keep a picture
		// chosen in one test out of the next test's form.
		PicDealActivity.photouri = Uri.parse("");
	}

	/**
	 * The party banner turns by a thread that ends when its screen is destroyed (CopyOfGroupActivity.initViewPager);
	 * these tests destroy no screen, so it is ended when the test no longer looks.
	 */
	@After
	public void after() {
		Host.endThreads(CopyOfGroupActivity.class);
	}

	// --- jobs ---

	@Test
	public void partiesFromHomeGridTurnBannerPageAndOpenDetail() throws Exception {
		MainTab tab = Host.launch();
		CopyOfGroupActivity a = Host.fromHome(tab.getCurrentActivity(), 7);
		assertFalse(a.findViewById(R.id.startgametest).isShown()); // the game centre's button, on the shared layout
		ListView l = list(a);
		// Adapter position 0 is the banner row; it is built here only to reach its pager and its
		// dot group.
		View banner = l.getAdapter().getView(0, null, l);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.adv_pager);
		// The 11 rows are the banner row plus the first page of parties, and the banner thread
		// only has pages to turn once the dots are in.
		Host.until(() -> rows(l) == 11 && ((ViewGroup) banner.findViewById(R.id.viewGroup)).getChildCount() == 4);
		// Seeing the pager reach item 1 shows that the banner thread is really turning pages.
		Host.until(() -> pager.getCurrentItem() == 1);
		// The thread is stopped here so the pager stays put while the test clicks its first page.
		Host.endThreads(CopyOfGroupActivity.class);
		// names skips the banner row, so its index 0 is adapter position 1.
		assertEquals(List.of("跨年音乐会", "篮球友谊赛", "最佳社团评选", "爱心义跑"), names(l).subList(0, 4));
		// a banner picture, and the banner's row, open the charity parties
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		started(a, GongyiLIstActivity.class);
		tapRow(l, 0);
		started(a, GongyiLIstActivity.class);
		// Scrolling to the end asks for the next page, and the list grows from 11 to 15 rows.
		scrollToEnd(l);
		Host.until(() -> rows(l) == 15);
		assertEquals("爱心书市", names(l).get(13));
		// Position 2 opens 篮球友谊赛, which is index 1 of names, because the banner row holds position
		// 0.
		HddetailActivity d = detail(a, 2);
		assertEquals("篮球友谊赛", text(d, R.id.hd_name));
		// a party without a page of its own shares the party site's home page
		click(d, R.id.party_config);
		WebActivity share = Host.next(d);
		String site = shadowOf((WebView) share.findViewById(R.id.news_web)).getLastLoadedUrl();
		// Nobody is signed in during this test, so the uid parameter is left empty.
		assertEquals("http://www.partyapp.example?uid=", site);
		// The shared page is fetched from the test server to check that it lists this party.
		assertTrue(get(site).contains(">篮球友谊赛</a> 2026-12-12 东区篮球场"));
	}

	@Test
	public void charityPartiesPageAndOpenDetail() {
		GongyiLIstActivity g = Host.open(GongyiLIstActivity.class, new Intent());
		ListView l = list(g);
		// The charity list has no banner row, so all 10 rows are parties.
		Host.until(() -> rows(l) == 10);
		assertEquals(List.of("爱心义跑", "读书分享会", "社区义诊"), names(l).subList(0, 3));
		scrollToEnd(l);
		Host.until(() -> rows(l) == 11);
		// Position 10 is the eleventh party, the one the second page brought.
		HddetailActivity d = detail(g, 10);
		assertEquals("爱心书市", text(d, R.id.hd_name));
		assertEquals("2026-09-12", text(d, R.id.hd_time));
	}

	@Test
	public void myPartiesFromMessagesTab() {
		Host.signIn();
		MainTab tab = Host.launch();
		Host.click(tab.findViewById(R.id.hotnews_button));
		Host.click(tab.getCurrentActivity().findViewById(R.id.user_myhd));
		MyPartyLIstActivity my = Host.next(tab);
		ListView l = list(my);
		// The signed-in user has 4 parties, and all of them arrive in one page.
		Host.until(() -> rows(l) == 4);
		assertEquals(List.of("吉他弹唱夜", "跨年音乐会", "篮球友谊赛", "无偿献血"), names(l));
		// a party still waiting for review has not started
		tapRow(l, 0);
		assertEquals("活动尚未启动，敬请期待", toast());
		assertNull(shadowOf(my).getNextStartedActivity());
		// Position 3 is the last row, a party that has started, so its detail opens.
		HddetailActivity d = detail(my, 3);
		assertEquals("无偿献血", text(d, R.id.hd_name));
	}

	@Test
	public void detailShowsPartyCommentsAndShares() {
		Host.signIn();
		// parties() returns only after the first page is in and the banner thread is stopped.
		CopyOfGroupActivity a = parties();
		HddetailActivity d = detail(a, 1);
		// TextView2 goes from 2 to 3 after the post below, so it counts the party's comments.
		assertEquals("2", text(d, R.id.TextView2));
		assertEquals("跨年音乐会", text(d, R.id.hd_name));
		assertEquals("2026-12-31", text(d, R.id.hd_time));
		assertEquals("校乐团和各社团乐队联合演出，一起倒数迎接新年。", text(d, R.id.hd_describe));
		assertEquals("wangqiang", text(d, R.id.hd_comment_user));
		assertEquals("请问需要门票吗？", text(d, R.id.hd_comment_user_first));
		click(d, R.id.hd_pic);
		Intent gallery = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewPagerGallery.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives every picture URL of the party under "purls", in order.
		assertEquals(List.of(Constants.serverUrl + "/pics/party14.jpg", Constants.serverUrl + "/pics/party14_2.jpg"),
				gallery.getStringArrayListExtra("purls"));
		assertEquals("活动主页", text(d, R.id.gowap));
		click(d, R.id.gowap);
		// The party home page is PAGE followed by the party's id, 14, the same id that appears in
		// the picture names.
		assertEquals(PAGE + "14", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
		click(d, R.id.party_config);
		WebActivity share = Host.next(d);
		// Once a user is signed in, the share page carries that user's id as uid=1.
		assertEquals(PAGE + "14&uid=1", shadowOf((WebView) share.findViewById(R.id.news_web)).getLastLoadedUrl());
		assertEquals("跨年音乐会", share.getIntent().getStringExtra("title"));

		click(d, R.id.hd_more_comment);
		CommentListActivity all = Host.next(d);
		// The full comment list loads the same 2 comments that the count showed.
		Host.until(() -> rows((ListView) all.findViewById(R.id.comment_list)) == 2);
		click(d, R.id.postcomment);
		PostCommentActivity post = Host.next(d);
		// Party comments take no rating, so the rating bar is hidden.
		assertEquals(View.GONE, post.findViewById(R.id.ratingbar1).getVisibility());
		Host.type((EditText) post.findViewById(R.id.store_comment), "我也去，带上荧光棒");
		click(post, R.id.sendcomment);
		Host.until(() -> "评论成功".equals(toast()));
		// the party's page shows it as its latest comment
		HddetailActivity again = detail(a, 1);
		assertEquals("3", text(again, R.id.TextView2));
		assertEquals("xiaoming", text(again, R.id.hd_comment_user));
		assertEquals("我也去，带上荧光棒", text(again, R.id.hd_comment_user_first));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newPartyFromDetailShowsOnceApproved() throws Exception {
		Host.signIn();
		GongyiLIstActivity g = Host.open(GongyiLIstActivity.class, new Intent());
		Host.until(() -> rows(list(g)) == 10);
		HddetailActivity d = detail(g, 0);
		click(d, R.id.newhd);
		HdNewActivity f = Host.next(d);
		type(f, R.id.hd_name, "草地音乐节");
		type(f, R.id.hdkeyword, "毕业季草地音乐会");
		type(f, R.id.hdintro, "在东区草坪举办的露天音乐会，欢迎自带乐器。");
		type(f, R.id.hd_address, "东区草坪");
		click(f, R.id.hd_new_submit);
		// The date is checked before the request is sent, even though every text field is filled
		// in.
		assertEquals("活动时间不能为空", toast());
		// DatePickerDialog months start at 0, so month 4 is shown as 5月 below.
		pickDate(f, 2027, 4, 20);
		assertEquals("2027年5月20日", text(f, R.id.hd_new_showtime));
		// a picture from the gallery
		click(f, R.id.hd_new_photo);
		SelectPicPopupWindow pop = Host.next(f);
		Host.Media.file = File.createTempFile("lawn", ".jpg").getPath();
		Host.photo(Host.Media.file, Color.GREEN);
		// Registering Host.Media under MediaStore's authority lets the content URI returned below
		// be answered by it.
		Robolectric.setupContentProvider(Host.Media.class, MediaStore.AUTHORITY);
		click(pop, R.id.btn_pick_photo);
		Intent pick = shadowOf(pop).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// This hands the form the gallery's answer, as if the user had picked picture 7.
		shadowOf(pop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Host.confirmPicture(Host.next(pop), pop, f);
		assertEquals(View.VISIBLE, f.findViewById(R.id.hd_new_imgae).getVisibility());

		click(f, R.id.hd_new_submit);
		// While the request runs, the latest alert dialog is the progress dialog; the answer
		// dialog replaces it.
		Host.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新建活动已提交，审核通过后显示。", shadowOf(done).getMessage().toString());
		Host.click(done.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(f.isFinishing());
		// A submitted party stays out of the list until it is reviewed.
		assertTrue(!names(list(parties())).contains("草地音乐节"));
		// the reviewer approves it; then it leads the list, with its picture
		JSONArray pending = new JSONArray(get(O2O + "party_review_api.php"));
		// The last pending entry is taken as the party just submitted.
		String id = pending.getJSONObject(pending.length() - 1).getString("id");
		assertTrue(get(O2O + "party_review_api.php?id=" + id).contains("\"ret\": 1"));
		CopyOfGroupActivity a = parties();
		assertEquals("草地音乐节", names(list(a)).get(0));
		// Position 1 is the new party, because it leads the list and the banner row holds position
		// 0.
		HddetailActivity mine = detail(a, 1);
		assertEquals("2027-05-20", text(mine, R.id.hd_time));
		click(mine, R.id.hd_pic);
		String url = shadowOf(mine).getNextStartedActivity().getStringArrayListExtra("purls").get(0);
		// The served picture must match, byte for byte, the photo file that the form uploaded.
		assertArrayEquals(Files.readAllBytes(new File(Constants.PHTOT_TEMP_ROUTE).toPath()),
				fetch(url));
	}

	/** On a small phone, so that the first page of people does not reach the list's end. */
	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void peopleWhoJoinedPageOnScrolling() {
		HdPeopleListActivity p = Host.open(HdPeopleListActivity.class, new Intent().putExtra("fid", "14"));
		ListView l = (ListView) p.findViewById(R.id.comment_list);
		// The first page brings 5 people while the header reports 6; the sixth comes only after
		// the scroll.
		Host.until(() -> rows(l) == 5);
		assertEquals("6", text(p, R.id.TextView2));
		assertEquals("xiaoming", text(l.getAdapter().getView(0, null, l), R.id.comment_user_name));
		scrollToEnd(l);
		Host.until(() -> rows(l) == 6);
		assertEquals("lihua", text(l.getAdapter().getView(5, null, l), R.id.comment_user_name));
	}

	@Test
	public void partyListsShowOneLoadingFooterThatIsNoEntry() {
		Host.signIn();
		// each list shows its loading footer once while its first page is on its way
		ActivityController<GongyiLIstActivity> gc = Robolectric.buildActivity(GongyiLIstActivity.class, new Intent()).create().start().resume();
		ActivityController<MyPartyLIstActivity> mc = Robolectric.buildActivity(MyPartyLIstActivity.class,
				new Intent().putExtra("uid", "1")).create().start().resume();
		assertEquals(1, NewsTest.firstLayout(gc.get(), R.id.huodonglist).getFooterViewsCount());
		assertEquals(1, NewsTest.firstLayout(mc.get(), R.id.huodonglist).getFooterViewsCount());
		GongyiLIstActivity g = gc.visible().get();
		MyPartyLIstActivity my = mc.visible().get();
		Host.until(() -> rows(list(g)) == 10 && rows(list(my)) == 4);
		// a tap on the loading footer while the next page comes opens nothing
		NewsTest.scrollToEndNow(list(g));
		tapRow(list(g), 10);
		assertNull(shadowOf(g).getNextStartedActivity());
		Host.until(() -> rows(list(g)) == 11);
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void peopleWhoJoinedComeWithTheNextScrollAfterAFailedPage() throws Exception {
		HdPeopleListActivity p;
		// The server is down only while the screen makes its first request; the finally block
		// brings it back even if the assertion fails.
		Host.stopServer();
		try {
			p = Host.open(HdPeopleListActivity.class, new Intent().putExtra("fid", "14"));
			assertEquals("服务器异常，请稍后再试", toast());
		} finally {
			Host.server();
		}
		ListView l = (ListView) p.findViewById(R.id.comment_list);
		// The footer stays after the failed page, so a scroll can ask again.
		assertEquals(1, l.getFooterViewsCount());
		scrollToEnd(l);
		Host.until(() -> rows(l) == 5);
	}

	// --- rules ---

	@Test
	public void partyWithoutPictureOrCommentsIsAVote() {
		CopyOfGroupActivity a = parties();
		// Position 3 is a party with neither pictures nor comments.
		HddetailActivity d = detail(a, 3);
		assertEquals("参与投票", text(d, R.id.gowap));
		// With no comments, the first-comment block is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.first_comment).getVisibility());
		click(d, R.id.hd_pic);
		assertEquals("暂无图片", toast());
		click(d, R.id.hd_more_comment);
		assertNull(shadowOf(d).getNextStartedActivity());
		// a party whose gallery could not be had when the list loaded
		HddetailActivity empty = Host.open(HddetailActivity.class,
				new Intent().putExtra("id", "3").putStringArrayListExtra("picsurl", new ArrayList<String>()));
		click(empty, R.id.hd_pic);
		assertEquals("暂无图片", toast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void newPartyNeedsEveryFieldAndASignedInUser() {
		HdNewActivity f = Host.open(HdNewActivity.class, new Intent());
		// The steps follow the order in which the form checks its fields. Each step fills the
		// field just reported, so the next submit names the next empty field; a null field name
		// means the date.
		String[][] steps = { { "活动名称不能为空", "hd_name" }, { "活动描述不能为空", "hdintro" }, { "活动地址不能为空", "hd_address" },
				{ "活动时间不能为空", null }, { "活动一句话描述不能为空", "hdkeyword" } };
		for (String[] s : steps) {
			click(f, R.id.hd_new_submit);
			assertEquals(s[0], toast());
			if (s[1] == null) {
				pickDate(f, 2027, 0, 9);
			} else {
				// The field is looked up by its resource name, so one loop fills every text field.
				type(f, f.getResources().getIdentifier(s[1], "id", f.getPackageName()), "周末读书会");
			}
		}
		// all filled in, but nobody is signed in: the server refuses it
		click(f, R.id.hd_new_submit);
		Host.until(() -> "服务器异常，请稍后再试".equals(toast()));
		// The refused form stays open.
		assertTrue(!f.isFinishing());
	}

	/** The party names a list shows (hd_title of each row; the banner row has none). */
	static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(l); i++) {
			View v = l.getAdapter().getView(i, null, l).findViewById(R.id.hd_title);
			// Rows without hd_title, such as the banner row, add nothing, so on the parties screen
			// an index here is one less than its adapter position.
			if (v != null) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.huodonglist);
	}

	/** The parties screen (its banner thread ended once the banner is up and the first page is in). */
	static CopyOfGroupActivity parties() {
		CopyOfGroupActivity a = Host.open(CopyOfGroupActivity.class, new Intent());
		// The dot group is taken from the banner row built at position 0.
		ViewGroup dots = (ViewGroup) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.viewGroup);
		Host.until(() -> rows(list(a)) == 11 && dots.getChildCount() == 4);
		Host.endThreads(CopyOfGroupActivity.class);
		return a;
	}

	static HddetailActivity detail(Activity list, int pos) {
		tapRow(list(list), pos);
		// The tap is expected to start a detail screen, which is taken as the next activity.
		HddetailActivity d = Host.next(list);
		// The detail counts as loaded once TextView2, the comment count, has text.
		Host.until(() -> !text(d, R.id.TextView2).isEmpty());
		return d;
	}

	/**
	 * PAGE is the party home page address, and the party id is appended to it.
	 */
	static final String O2O = "http://www.appserver.example/o2o/", PAGE = O2O + "party_wap.php?id=";

	/** The date picker of the new-party form: the user sets a day and confirms. */
	static void pickDate(Activity f, int year, int month, int day) {
		click(f, R.id.hd_btn_datepick);
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is passed on unchanged, so callers give it counting from 0.
		pick.updateDate(year, month, day);
		Host.click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void failedPartyRequestsGiveNullOrEmpty() throws Exception {
		// With the server down, each request method gives null, an empty result or an empty
		// string, as each assertion expects.
		GetJsonData gj = new GetJsonData();
		Host.stopServer();
		try {
			assertNull(gj.getHuodongList("1", "0", ""));
			assertEquals(0, gj.getHdDetail("1").size());
			assertNull(gj.getRealHdDetail("1", "1"));
			assertEquals("", gj.getHdWap("1"));
			assertNull(gj.getHdPeopleList("1", "1"));
		} finally {
			Host.server();
		}
	}
}
