/*
 * Robolectric tests that drive the telecom points catalogue (TelePointActivity), the reward page
 * (TelePointMakeActivity) and the telecom event screen (TeleEventActivity) against the server that
 * Host.server() starts once for the class. The row, titles and code helpers are shared by the
 * tests, and most checks read toasts, dialogs and list rows after Host.idle or Host.until. Tests
 * that need a dead server call Host.stopServer and restart it in finally, so the tests after them
 * still have one.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.get;
import static com.obvifen.qx.Host.rows;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static com.obvifen.qx.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.MainActivity;
import com.obvifen.qx.activities.MyDiscountCategoryActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.TeleEventActivity;
import com.obvifen.qx.activities.TelePointActivity;
import com.obvifen.qx.activities.TelePointMakeActivity;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.cons.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Issue 9: the telecom points catalogue, redeeming a reward and the telecom event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TelecomTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	static MainActivity home() {
		// The cast assumes the launched controller's current activity is MainActivity, and it
		// throws ClassCastException otherwise.
		return (MainActivity) Host.launch().getCurrentActivity();
	}

	/** Scrolls the list to pos and returns that row. */
	static View row(ListView l, int pos) {
		// setSelection scrolls, and idle lets layout run. ListView keeps children only for visible
		// rows, so the index is relative: pos 12 with first visible 9 gives child 3.
		l.setSelection(pos);
		Host.idle();
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** The titles the catalogue holds now. */
	static List<String> titles(ListView l) {
		List<String> out = new ArrayList<String>();
		// Every row is scrolled to in turn, so the list is left at its last row. When rows(l) is 0
		// the result is an empty list.
		int n = rows(l);
		for (int i = 0; i < n; i++) {
			out.add(text(row(l, i), R.id.news_title));
		}
		return out;
	}

	/** Requests the SMS code for tel on the reward page; returns the code the phone's SMS carries. */
	static String code(TelePointMakeActivity m, String tel) {
		// tel must pass the page's phone check, since any other toast fails the assertion. The
		// returned code comes from Host.sms for that number.
		type(m, R.id.edit_tel, tel);
		click(m, R.id.hd_btn_datepick);
		assertEquals("验证码已发送至" + tel, toast());
		return Host.sms(tel);
	}

	@Test
	public void catalogueShowsPagesFiltersAndOpensWarehouse() {
		TelePointActivity tp = Host.fromHome(home(), 5);
		ListView list = (ListView) tp.findViewById(R.id.newslist);
		// The first page holds 10 rows.
		Host.until(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("10元话费", text(first, R.id.news_title));
		assertEquals("充值到兑换手机号，即时到账", text(first, R.id.news_article));
		assertEquals("有效期：2015-12-31", text(first, R.id.discount_time));
		assertEquals("1000", text(first, R.id.discount_ratio));
		Host.until(() -> ((ImageView) row(list, 0).findViewById(R.id.news_item_pic)).getDrawable() instanceof BitmapDrawable);
		// Row 9 is the last of the first page. Reaching it loads the second page, which adds 3
		// rows for 13 in all.
		row(list, 9); // the end of the list loads the next page
		Host.until(() -> rows(list) == 13);
		assertEquals("自助餐券", text(row(list, 12), R.id.news_title));

		click(tp, R.id.id_area);
		// Item 2 is the 3000-4000 points band, as the button label checked below shows. It
		// replaces the list with its 3 rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.until(() -> rows(list) == 3);
		assertEquals(Arrays.asList("500M全国流量", "雨伞", "电影兑换券"), titles(list));
		assertEquals("3000-4000积分", text(tp, R.id.id_area));

		click(tp, R.id.tel_btn_sort);
		// The sort popup holds two lists. Picking a top category fills the second list, and
		// picking a subcategory filters the catalogue and renames the button.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView top = (ListView) pop.findViewById(R.id.tel_resultlist), sub = (ListView) pop.findViewById(R.id.tel_resultlist2);
		Host.idle();
		assertEquals("全部", text(top.getChildAt(0), R.id.tel_sort_name));
		top.performItemClick(top.getChildAt(2), 2, 0);
		Host.idle();
		assertEquals("日用百货", text(sub.getChildAt(0), R.id.tel_sort_name));
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		Host.idle();
		assertEquals(Arrays.asList("雨伞"), titles(list));
		assertEquals("日用百货", text(tp, R.id.tel_btn_sort));

		click(tp, R.id.tel_btn_sort);
		// Each tap opens a new popup, so its list is looked up again.
		top = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tel_resultlist);
		Host.idle();
		top.performItemClick(top.getChildAt(0), 0, 0);
		// "全部" (item 0) brings back 3 rows, not 10, because the area filter chosen earlier still
		// holds.
		Host.until(() -> rows(list) == 3);

		click(tp, R.id.btn_makediscount);
		started(tp, MyDiscountCategoryActivity.class);
	}

	@Test
	public void redeemShippedRewardChecksPhoneCodeAndCourier() throws Exception {
		Host.signIn();
		TelePointActivity tp = Host.open(TelePointActivity.class, new Intent());
		ListView list = (ListView) tp.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 10);
		// Row 4 is a shipped reward (保温杯), so the page shows the courier fields.
		Host.click(row(list, 4).findViewById(R.id.makedis));
		TelePointMakeActivity m = Host.next(tp);
		assertEquals("保温杯", text(m, R.id.name));
		assertEquals("积分：4200", text(m, R.id.point));
		assertEquals("有效期：2015-09-30", text(m, R.id.time));
		assertTrue(m.findViewById(R.id.mail_layout).isShown());

		click(m, R.id.tel_wap);
		WebActivity page = Host.next(m);
		String url = shadowOf((WebView) page.findViewById(R.id.news_web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constants.serverUrl + "/dianxinjf_wap.php?id=105"));
		// The test fetches the loaded URL itself to check that the server serves this reward's
		// page.
		assertTrue(get(url).contains("<title>保温杯</title>"));

		click(m, R.id.hd_btn_datepick);
		// The phone checks run in order: first empty, then the 10-digit number, which is rejected;
		// the 11-digit number in code() passes.
		assertEquals("手机号不能为空", toast());
		type(m, R.id.edit_tel, "1380000001");
		click(m, R.id.hd_btn_datepick);
		assertEquals("请填写正确的手机号码", toast());
		String code = code(m, "13800000001");

		click(m, R.id.edit_submit);
		// Submit reports the first gap it finds: code, then courier name, then address, and only
		// then a wrong code.
		assertEquals("验证码不能为空", toast());
		type(m, R.id.edit_email, code);
		click(m, R.id.edit_submit);
		assertEquals("快递姓名不能为空", toast());
		Host.click(m.findViewById(R.id.mail_checkbox));
		// Ticking mail_checkbox is what enables the courier name field.
		assertTrue(m.findViewById(R.id.mail_name).isEnabled());
		type(m, R.id.mail_name, "小明");
		click(m, R.id.edit_submit);
		assertEquals("快递地址不能为空", toast());
		type(m, R.id.mail_address, "邯郸学院东区3号楼");
		// The value always differs from the real code: "1111" when the code is "0000", else
		// "0000".
		type(m, R.id.edit_email, code.equals("0000") ? "1111" : "0000");
		click(m, R.id.edit_submit);
		assertEquals("验证码错误，请重新获取", toast());
		type(m, R.id.edit_email, code);
		click(m, R.id.edit_submit);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功", shadowOf(ok).getTitle().toString());
		// Tapping the dialog's negative button closes the reward page.
		Host.click(ok.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(m.isFinishing());
	}

	@Test
	public void rewardNotShippedIsRedeemedWithoutAddress() {
		TelePointActivity tp = Host.open(TelePointActivity.class, new Intent());
		ListView list = (ListView) tp.findViewById(R.id.newslist);
		Host.until(() -> rows(list) == 10);
		// Tapping the row itself also opens the reward page. 10元话费 is not shipped, so only the
		// phone and code are needed.
		list.performItemClick(row(list, 0), 0, 0);
		TelePointMakeActivity m = Host.next(tp);
		assertEquals("10元话费", text(m, R.id.name));
		assertEquals(View.GONE, m.findViewById(R.id.mail_layout).getVisibility());
		String code = code(m, "13800000002");
		type(m, R.id.edit_email, code);
		click(m, R.id.edit_submit);
		assertEquals("提交成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void areaChosenWhileAPageLoadsShowsOnlyItsRowsAndTheFooterIsNoEntry() throws Exception {
		// The controller is built by hand so that the layout can be checked before the first page
		// arrives. The single footer is the loading row.
		ActivityController<TelePointActivity> c = Robolectric.buildActivity(TelePointActivity.class, new Intent()).create().start().resume();
		ListView list = NewsTest.firstLayout(c.get(), R.id.newslist);
		assertEquals(1, list.getFooterViewsCount()); // the first page is on its way
		TelePointActivity tp = c.visible().get();
		Host.until(() -> rows(list) == 10);
		// the next page is asked for; before it comes the user picks an area, then taps the loading footer
		NewsTest.scrollToEndNow(list);
		// The loop goes on only once Host.working() turns false, polling every 20 ms.
		while (Host.working()) {
			Thread.sleep(20);
		}
		tp.findViewById(R.id.id_area).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(1, list.getFooterViewsCount());
		Host.tapRow(list, 0);
		// Tapping while the page is still pending starts no activity.
		assertNull(shadowOf(tp).getNextStartedActivity());
		Host.until(() -> rows(list) == 3);
		Host.idle();
		// Only the area's 3 rows remain: the late page is not appended, and the footer is gone.
		assertEquals(Arrays.asList("500M全国流量", "雨伞", "电影兑换券"), titles(list));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void catalogueWithoutServerSaysSoAndStaysEmpty() throws Exception {
		Host.stopServer();
		try {
			TelePointActivity tp = Host.open(TelePointActivity.class, new Intent());
			Host.until(() -> "服务器异常，请稍后再试".equals(toast()));
			// With no server the catalogue stays at 0 rows.
			assertEquals(0, rows((ListView) tp.findViewById(R.id.newslist)));
		} finally {
			Host.server();
		}
	}

	@Test
	public void eventWithoutServerSaysSo() throws Exception {
		Host.stopServer();
		try {
			TeleEventActivity ev = Host.open(TeleEventActivity.class, new Intent());
			// The toast is checked at once, with no waiting, and the list is hidden.
			assertEquals("服务器异常，请稍后再试", toast());
			assertFalse(ev.findViewById(R.id.resultlist).isShown());
		} finally {
			Host.server();
		}
	}

	@Test
	public void eventRowsShowTheirOwnDownloadAndAFailedSignUpCanBeSentAgain() throws Exception {
		TeleEventActivity ev = Host.open(TeleEventActivity.class, new Intent());
		ListView list = (ListView) ev.findViewById(R.id.resultlist);
		// List row 1 is adapter position 0, because the list has a header.
		Host.click(row(list, 1).findViewById(R.id.btn_download));
		// the row of the first app, downloaded, is handed to the second app as the list scrolls
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The view of position 0, now downloaded, is passed as convertView for position 1. It must
		// show position 1's own state, not the downloaded one.
		View recycled = rows.getWrappedAdapter().getView(1, rows.getWrappedAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_download).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.download_done).getVisibility());
		// Downloading the other two apps unlocks sign-up for the commit row, row 4.
		Host.click(row(list, 2).findViewById(R.id.btn_download));
		Host.click(row(list, 3).findViewById(R.id.btn_download));

		View commit = row(list, 4);
		Host.type((EditText) commit.findViewById(R.id.tele_event_tel), "13800000001");
		Host.stopServer();
		try {
			Host.click(commit.findViewById(R.id.btn_baoming));
			assertEquals("服务器异常，请稍后再试", toast());
			// After the failure the sign-up button stays, so the same tel can be sent again once
			// the server is back.
			assertTrue(commit.findViewById(R.id.btn_baoming).isShown());
		} finally {
			Host.server();
		}
		Host.click(commit.findViewById(R.id.btn_baoming));
		assertEquals("报名成功！", toast());
		assertTrue(commit.findViewById(R.id.baoming_done).isShown());
	}

	@Test
	public void eventDownloadsEachAppThenSignsUpOncePerVersion() throws Exception {
		MainActivity home = home();
		TeleEventActivity ev = Host.fromHome(home, 6);
		assertEquals("下载以下全部应用并留下手机号，即可获赠100M流量。", text(ev, R.id.tele_info));
		ListView list = (ListView) ev.findViewById(R.id.resultlist);
		String[] apps = {"校园阅读", "掌上支付", "随身云盘"};
		// Sign-up is not clickable before any download.
		assertFalse(row(list, 4).findViewById(R.id.btn_baoming).isClickable());
		for (int i = 1; i <= 3; i++) {
			if (i == 3) { // leaving and coming back keeps what was downloaded
				// On the third round the screen is reopened from home. Row 2 must still show as
				// done.
				ev = Host.fromHome(home, 6);
				list = (ListView) ev.findViewById(R.id.resultlist);
				assertTrue(row(list, 2).findViewById(R.id.download_done).isShown());
			}
			View r = row(list, i);
			assertEquals(apps[i - 1], text(r, R.id.name));
			Host.click(r.findViewById(R.id.btn_download));
			assertTrue(r.findViewById(R.id.download_done).isShown());
			// the browser gets the app's file from the server
			Intent view = shadowOf(ev).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			URLConnection c = new URL(view.getDataString()).openConnection();
			// Each download is an APK-typed zip, and its first entry holds the app's name and a
			// newline.
			assertEquals("application/vnd.android.package-archive", c.getContentType());
			try (ZipInputStream z = new ZipInputStream(c.getInputStream())) {
				z.getNextEntry();
				assertEquals(apps[i - 1] + "\n", new String(z.readAllBytes(), StandardCharsets.UTF_8));
			}
			// Only after the third download (i == 3) is sign-up clickable.
			assertEquals(i == 3, row(list, 4).findViewById(R.id.btn_baoming).isClickable());
		}

		View commit = row(list, 4);
		Host.click(commit.findViewById(R.id.btn_baoming));
		assertEquals("手机号不能为空", toast());
		Host.type((EditText) commit.findViewById(R.id.tele_event_tel), "138000");
		Host.click(commit.findViewById(R.id.btn_baoming));
		// "138000" has 6 digits and fails the phone check.
		assertEquals("请填写正确的手机号码", toast());
		Host.type((EditText) commit.findViewById(R.id.tele_event_tel), "13800000001");
		Host.click(commit.findViewById(R.id.btn_baoming));
		assertEquals("报名成功！", toast());
		assertTrue(commit.findViewById(R.id.baoming_done).isShown());
		assertFalse(commit.findViewById(R.id.btn_baoming).isShown());
		// The admin page records the sign-up under round 3 with the phone number.
		assertTrue(get(Constants.serverUrl + "/dianxin_admin.php").contains("{\"ver\": 3, \"tel\": \"13800000001\"}"));

		TeleEventActivity again = Host.fromHome(home, 6);
		// A second visit after signing up shows the "already joined" text and hides the list.
		assertEquals("您已参加本活动,请等待下一次活动", text(again, R.id.tele_info));
		assertFalse(again.findViewById(R.id.resultlist).isShown());

		get(Constants.serverUrl + "/dianxin_admin.php?a=next"); // the operator starts the next round
		TeleEventActivity next = Host.fromHome(home, 6);
		list = (ListView) next.findViewById(R.id.resultlist);
		// A new round brings new info and new apps. Its downloads start over, so sign-up is locked
		// again.
		assertTrue(list.isShown());
		assertEquals("新学期活动：下载以下应用并报名，抽取话费大奖。", text(next, R.id.tele_info));
		assertEquals("随身音乐", text(row(list, 1), R.id.name));
		assertTrue(row(list, 1).findViewById(R.id.btn_download).isShown());
		assertFalse(row(list, 3).findViewById(R.id.btn_baoming).isClickable());
	}

	@Test
	public void failedPointListRequestGivesNull() throws Exception {
		Host.stopServer();
		try {
			// When the request fails, getTelePointList gives null and does not throw.
			assertNull(new GetJsonData().getTelePointList(Constants.serverUrl + "/dianxinjf_list_api.php?p=1"));
		} finally {
			Host.server();
		}
	}
}
