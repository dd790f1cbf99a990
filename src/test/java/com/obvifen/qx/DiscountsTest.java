/*
 * Robolectric tests cover the discount list, the flash-sale shop, item pages, orders, and the
 * user's coupons and purchases, all against Host's local server, on a fixed 360x640 dp screen so
 * that the laid-out rows are the same in every run. Lists load pages asynchronously, so helpers
 * wait for them. row scrolls until the adapter holds a position, page finds a pager fragment's
 * list once its view exists, and loadAll scrolls until no more pages come. Tests that stop the
 * server start it again in finally. Others advance the main looper's clock to move sale
 * countdowns.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.background;
import static com.obvifen.qx.Host.started;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvifen.qx.activities.CopyOfGroupActivity;
import com.obvifen.qx.activities.CupoonActivity;
import com.obvifen.qx.activities.CupoonBuyActivity;
import com.obvifen.qx.activities.CupoonDetailActivity;
import com.obvifen.qx.activities.CupoonOrderActivity;
import com.obvifen.qx.activities.DiscountActivity;
import com.obvifen.qx.activities.DiscountFragment;
import com.obvifen.qx.activities.DiscountFragment2;
import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.MyCupoonDetailActivity;
import com.obvifen.qx.activities.MyDiscountActivity;
import com.obvifen.qx.activities.MyDiscountCategoryActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.TelePointActivity;
import com.obvifen.qx.cons.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** Issue 8: discounts, the flash-sale shop, orders and my coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiscountsTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	/** Row pos of the list as a user scrolls to it (down to the end while it is not loaded yet). */
	static View row(ListView l, int pos) {
		// The loading footer does not count as data. While position pos is not loaded, selecting
		// the last position scrolls to the end as a user would, and the loop repeats. With 10
		// items plus a footer, pos 10 waits until a second page brings the count above 11.
		Host.until(() -> {
			if (l.getCount() - l.getFooterViewsCount() > pos) {
				return true;
			}
			l.setSelection(l.getCount() - 1);
			return false;
		});
		// getChildAt indexes only laid-out children, so an off-screen row is scrolled into view
		// first. For example, pos 11 with first visible 5 is child 6.
		if (pos < l.getFirstVisiblePosition() || pos > l.getLastVisiblePosition()) {
			l.setSelection(pos);
			Host.idle();
		}
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static void tapRow(ListView l, int pos) {
		// The row view and pos, which serves as both position and id, reach the list's item
		// listener just as a tap would.
		l.performItemClick(row(l, pos), pos, pos);
		Host.idle();
	}

	static ListView page(FragmentActivity a, Class<? extends Fragment> cls) {
		// Pager fragments get their views asynchronously, so this waits for one of the given class
		// that has a view; the first such fragment is used.
		Host.until(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.getView() != null));
		Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get();
		return (ListView) f.getView().findViewById(R.id.huodonglist);
	}

	/** A tap on the list's last row: its loading footer. */
	static void tapFooter(ListView l) {
		// The footer is the last adapter position. Tapping it must start nothing, which the
		// callers check.
		int pos = l.getCount() - 1;
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		Host.idle();
	}

	/** The user scrolls to the end until no page comes any more; then no loading row stays. */
	static void loadAll(ListView l) {
		int n;
		do {
			// Rows are counted before and after scrolling to the end, and the loop stops once a
			// scroll adds none.
			n = Host.rows(l);
			Host.scrollToEnd(l);
		} while (Host.rows(l) > n);
		// Once every page is loaded, the list must have dropped its loading footer.
		assertEquals(0, l.getFooterViewsCount());
	}

	/** True while a thread runs code of the parties screen (its banner turns, or a page loads). */
	static boolean partiesWork() {
		// Every thread's stack is scanned. Names starting with the class name also match its inner
		// and anonymous classes.
		return Thread.getAllStackTraces().values().stream().anyMatch(st -> Arrays.stream(st)
				.anyMatch(e -> e.getClassName().startsWith(CopyOfGroupActivity.class.getName())));
	}

	static CupoonDetailActivity item(String pid, String btype) {
		CupoonDetailActivity a = Host.open(CupoonDetailActivity.class, new Intent().putExtra("pid", pid).putExtra("btype", btype));
		// The scroll view becomes visible only when the item's details have loaded.
		Host.until(() -> a.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void discountListPagesAndOpensStoresAndMyCoupons() {
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321");
		// Home entry 4 opens the discount list.
		DiscountActivity a = Host.fromHome(Host.launch().getCurrentActivity(), 4);
		ListView list = (ListView) a.findViewById(R.id.newslist);
		View first = row(list, 0);
		assertEquals("双人火锅套餐", text(first, R.id.news_title));
		assertEquals("长期有效", text(first, R.id.discounttime));
		assertEquals("12", text(first, R.id.news_reply_pre));
		// Rows 10 and 11 lie beyond the first screenful, so row has to scroll (and load, if
		// needed) to reach them.
		assertEquals("校园文化衫", text(row(list, 10), R.id.news_title));
		assertEquals("火锅底料礼盒", text(row(list, 11), R.id.news_title));
		tapRow(list, 0);
		assertEquals("1", started(a, com.obvifen.qx.activities.DetailActivity.class).getStringExtra("storeID"));
		tapRow(list, 10); // 校园文化衫 has no store
		assertEquals("无对应商户", toast());
		// No new activity is started for a discount without a store.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		Host.click(a.findViewById(R.id.btn_makediscount));
		started(a, MyDiscountActivity.class);
	}

	@Test
	public void claimedDiscountShowsAmongMyCoupons() {
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321");
		DiscountActivity a = Host.open(DiscountActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.newslist);
		Host.click(row(list, 1).findViewById(R.id.makedis));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已生成优惠券", shadowOf(d).getTitle().toString());
		String msg = shadowOf(d).getMessage().toString();
		// The claim dialog shows the generated code after 优惠码：.
		assertTrue(msg, msg.startsWith("优惠码："));
		Host.click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		MyDiscountActivity mine = Host.next(a);
		View v = row((ListView) mine.findViewById(R.id.newslist), 0);
		assertEquals("奶茶礼盒（6杯装）", text(v, R.id.news_title));
		assertEquals("未使用", text(v, R.id.discount_isused));
		// The code in the dialog matches the one listed under my coupons.
		assertTrue(msg.contains(text(v, R.id.discount_code)));

		Host.click(row(list, 1).findViewById(R.id.makedis)); // a second time
		assertEquals("您已经领取过该优惠，请在我的优惠券中查看",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void claimWhenLoggedOutOpensLogin() {
		DiscountActivity a = Host.open(DiscountActivity.class, new Intent());
		Host.click(row((ListView) a.findViewById(R.id.newslist), 0).findViewById(R.id.makedis));
		started(a, com.obvifen.qx.activities.MemberActivity.class);
		// When signed out, the claim starts login and shows this toast instead of claiming.
		assertEquals("请登录后发表评论", toast());
	}

	@Test
	public void flashSaleButtonsFollowTheClock() {
		// Home entry 3 opens the flash-sale shop.
		CupoonActivity a = Host.fromHome(Host.launch().getCurrentActivity(), 3);
		assertFalse(a.findViewById(R.id.btn_makediscount).isShown()); // the discounts list's button, on the shared layout
		ListView list = (ListView) a.findViewById(R.id.newslist);
		View buy = row(list, 0), ends = row(list, 1), soon = row(list, 2), last = row(list, 3);
		assertEquals("双人火锅套餐", text(buy, R.id.name));
		assertEquals("88", text(buy, R.id.price_new));
		assertEquals("158", text(buy, R.id.price_old));
		assertEquals("30", text(soon, R.id.leftnumber));
		assertEquals("立即抢购", text(buy, R.id.cbtn));
		// The countdowns depend on the server's sale times relative to now. Row 1 ends in just
		// under two hours, and row 2 starts within ten minutes, so its button is grey.
		assertTrue(text(ends, R.id.cbtn), text(ends, R.id.cbtn).matches("1:5\\d:\\d\\d 后结束"));
		assertTrue(text(soon, R.id.cbtn), text(soon, R.id.cbtn).matches("距抢购 0:0\\d:\\d\\d"));
		assertEquals(R.drawable.bbg_grey, background(soon.findViewById(R.id.cbtn)));

		// Advancing the main looper's clock by 16 minutes starts row 2's sale (orange) and ends
		// row 3's (grey).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertEquals("立即抢购", text(soon, R.id.cbtn));
		assertEquals(R.drawable.bbg_orange, background(soon.findViewById(R.id.cbtn)));
		assertEquals("已结束", text(last, R.id.cbtn));
		assertEquals(R.drawable.bbg_grey, background(last.findViewById(R.id.cbtn)));

		Host.click(buy.findViewById(R.id.cbtn));
		Intent i = started(a, CupoonDetailActivity.class);
		assertEquals("101", i.getStringExtra("pid"));
		// The buyable row passes btype "0" along with its pid.
		assertEquals("0", i.getStringExtra("btype"));
	}

	@Test
	public void itemPageShowsItemAndItsWebPage() {
		CupoonDetailActivity a = item("102", "0");
		assertEquals("奶茶礼盒（6杯装）", text(a, R.id.store_detail_name));
		assertEquals("￥19.9", text(a, R.id.price_new));
		assertEquals("￥39", text(a, R.id.price_old));
		assertEquals("招牌奶茶六杯装，礼盒包装，快递到家。", text(a, R.id.store_detail_des));
		assertEquals("商户详情", ((TextView) ((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(0)).getText());
		// The web view appears only after the item has loaded; it shows the same page that a tap
		// on the image opens full screen.
		Host.until(() -> a.findViewById(R.id.tel_web_extended) != null);
		assertEquals(Constants.serverUrl + "/cut_wap.php?id=102",
				shadowOf((WebView) a.findViewById(R.id.tel_web_extended)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnhome).getVisibility());
		Host.click(a.findViewById(R.id.imageView1));
		assertEquals(Constants.serverUrl + "/cut_wap.php?id=102",
				started(a, com.obvifen.qx.activities.WebActivity.class).getStringExtra("url"));

		CupoonDetailActivity notYet = item("103", "1");
		// With btype "1" the buy button is hidden.
		assertEquals(View.GONE, notYet.findViewById(R.id.btnhome).getVisibility());
	}

	@Test
	public void orderChecksItsFormAndLowersTheStock() {
		Host.signIn(app(), "72", "sunli", "e0a95c3b6d14", "333333");
		CupoonDetailActivity item = item("102", "0");
		Host.click(item.findViewById(R.id.btnhome));
		CupoonOrderActivity a = Host.next(item);
		// The quantity cannot go below 1. After one add it is 2, and 2 × 19.9 makes ￥39.8.
		Host.click(a.findViewById(R.id.minus));
		assertEquals("1", text(a, R.id.number));
		Host.click(a.findViewById(R.id.add));
		assertEquals("2", text(a, R.id.number));
		assertEquals("￥39.8", text(a, R.id.total_price));
		// An empty field name means "submit and expect this toast"; any other entry types the
		// value into the field found by that name. The checks run in order: name, address, phone
		// present, then phone format.
		String[][] steps = {{"", "收货人不能为空"}, {"order_name", "小丽"}, {"", "收货地址不能为空"},
				{"order_address", "邯郸学院2号楼"}, {"", "手机号码不能为空"}, {"order_tel", "1380000"}, {"", "请填写正确的手机号码"},
				{"order_tel", "13800000072"}};
		for (String[] s : steps) {
			if (s[0].isEmpty()) {
				Host.click(a.findViewById(R.id.order_submit));
				assertEquals(s[1], toast());
			} else {
				Host.type((EditText) a.findViewById(a.getResources().getIdentifier(s[0], "id", a.getPackageName())), s[1]);
			}
		}
		Host.click(a.findViewById(R.id.order_submit));
		assertEquals("下单成功，请尽快付款", toast());
		assertTrue(a.isFinishing());
		CupoonBuyActivity buy = Host.next(a);
		assertEquals("￥39.8", text(buy, R.id.total_price));
		assertTrue(text(buy, R.id.order_address).endsWith("邯郸学院2号楼"));

		CupoonActivity shop = Host.open(CupoonActivity.class, new Intent());
		// After this order, the shop lists 13 left for the item.
		assertEquals("13", text(row((ListView) shop.findViewById(R.id.newslist), 1), R.id.leftnumber));
	}

	@Test
	public void paymentAnswersUnpaidAndOrderShowsAmongPurchases() {
		Host.signIn(app(), "73", "zhouqi", "9d3f60a1c8e7", "444444");
		CupoonOrderActivity order = Host.open(CupoonOrderActivity.class, new Intent().putExtra("pid", "106")
				.putExtra("price", "15").putExtra("title", "超值汉堡套餐").putExtra("shoptype", "0"));
		// With shoptype "0" the delivery fields are hidden, so submitting needs no form.
		assertEquals(View.GONE, order.findViewById(R.id.userinfo).getVisibility());
		Host.click(order.findViewById(R.id.order_submit));
		CupoonBuyActivity a = Host.next(order);
		View v = a.getWindow().getDecorView();
		assertEquals("超值汉堡套餐", text(v, R.id.title));
		// The order number is QX followed by 12 digits.
		assertTrue(text(v, R.id.order_number).matches("订单号：QX\\d{12}"));
		assertEquals("订单状态：待付款", text(v, R.id.order_state));
		Host.click(a.findViewById(R.id.order_submit));
		// Payment does not complete here. The state changes only when its reply arrives, hence the
		// wait.
		Host.until(() -> text(v, R.id.order_state).equals("订单状态：未付款，支付未完成"));
		assertEquals("支付未成功，请重试", toast());

		MyDiscountCategoryActivity mine = Host.open(MyDiscountCategoryActivity.class, new Intent());
		// The new order shows on the purchases tab as unpaid, quantity 1.
		View r = row(page(mine, DiscountFragment2.class), 0);
		assertEquals("超值汉堡套餐", text(r, R.id.news_title));
		assertEquals("订单状态：待付款", text(r, R.id.news_article));
		assertEquals("共1件", text(r, R.id.discount_ratio));
	}

	@Test
	public void serverRefusesOrdersItCannotFill() {
		Intent i = new Intent().putExtra("pid", "109").putExtra("price", "30").putExtra("title", "洗衣卡20次")
				.putExtra("shoptype", "0");
		CupoonOrderActivity out = Host.open(CupoonOrderActivity.class, i);
		Host.click(out.findViewById(R.id.order_submit));
		// A signed-out order is refused and its screen closes, while a sold-out one only toasts
		// and keeps the form.
		assertEquals("请先登录后再抢购", toast());
		assertTrue(out.isFinishing());

		Host.signIn(app(), "73", "zhouqi", "9d3f60a1c8e7", "444444");
		CupoonOrderActivity sold = Host.open(CupoonOrderActivity.class, i);
		Host.click(sold.findViewById(R.id.order_submit));
		assertEquals("库存不足，仅剩0件", toast());
		assertFalse(sold.isFinishing());
	}

	@Test
	public void myCouponsOpenStoreOrChannelPage() {
		Host.signIn();
		MyDiscountActivity a = Host.open(MyDiscountActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.newslist);
		View v = row(list, 0);
		assertEquals("芒果班戟", text(v, R.id.news_title));
		assertEquals("已使用", text(v, R.id.discount_isused));
		assertEquals("一品甜品屋", text(v, R.id.qudao));
		assertEquals("41720598", text(v, R.id.discount_code));
		// A used coupon with a store opens that store. The second row has none, so it opens the
		// channel web page with its hash.
		tapRow(list, 0);
		assertEquals("6", started(a, com.obvifen.qx.activities.DetailActivity.class).getStringExtra("storeID"));
		tapRow(list, 1);
		assertEquals(Constants.serverUrl + "/cut_user_wap.php?hash=52013140",
				started(a, com.obvifen.qx.activities.WebActivity.class).getStringExtra("url"));
	}

	@Test
	public void myPurchasesOpenOrderWithCodeOrDelivery() {
		Host.signIn();
		MyDiscountCategoryActivity a = Host.open(MyDiscountCategoryActivity.class, new Intent());
		ListView list = page(a, DiscountFragment2.class);
		assertEquals("订单状态：已付款", text(row(list, 0), R.id.news_article));
		// A paid purchase opens with its code and no delivery block, while a shipped one shows
		// delivery details and hides the code block.
		tapRow(list, 0);
		MyCupoonDetailActivity code = Host.next(a);
		assertEquals("73915286", text(code, R.id.cupoon_code));
		assertEquals(View.GONE, code.findViewById(R.id.userinfo).getVisibility());
		tapRow(list, 1);
		MyCupoonDetailActivity sent = Host.next(a);
		assertEquals("快递：顺丰 SF1029384756", text(sent, R.id.order_address));
		assertEquals("合计：￥39.8", text(sent, R.id.order_submit_yi));
		assertEquals(View.GONE, sent.findViewById(R.id.cupooninfo).getVisibility());
	}

	@Test
	public void warehouseFromMeAndPointsHasTwoTabsAndScan() {
		Host.signIn();
		Activity me = AccountTest.meTab();
		Host.click(me.findViewById(R.id.user_mycupoon));
		MyDiscountCategoryActivity a = Host.next(me);
		assertEquals("我的仓库", text(a, R.id.navtitle));
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// Tapping the second tab header moves the pager to page 1. The 320 px drag rightward then
		// returns it to page 0.
		Host.click(((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		ListView swaps = page(a, DiscountFragment.class);
		tapRow(swaps, 0);
		assertEquals("6", started(a, com.obvifen.qx.activities.DetailActivity.class).getStringExtra("storeID"));
		swipe(pager, 20, 340);
		assertEquals(0, pager.getCurrentItem());
		Host.click(a.findViewById(R.id.btn_code));
		started(a, com.obvifen.qx.zxing.CaptureActivity.class);

		TelePointActivity points = Host.open(TelePointActivity.class, new Intent());
		// The points screen's button opens the warehouse as well.
		Host.click(points.findViewById(R.id.btn_makediscount));
		started(points, MyDiscountCategoryActivity.class);
	}

	@Test
	public void loadingRowThatStaysWithoutServerOpensNothingAndOrderKeepsForm() throws Exception {
		Host.signIn();
		Host.stopServer();
		try {
			// On each list, the footer that stays while the server is down must open nothing when
			// tapped.
			for (Activity a : new Activity[] { Host.open(DiscountActivity.class, new Intent()),
					Host.open(MyDiscountActivity.class, new Intent()) }) {
				tapFooter((ListView) a.findViewById(R.id.newslist));
				assertEquals(null, shadowOf(a).getNextStartedActivity());
			}
			// the parties list drops its loading row when the load fails: it is tapped while the first page loads
			CopyOfGroupActivity parties = Robolectric.buildActivity(CopyOfGroupActivity.class).setup().get();
			tapFooter((ListView) parties.findViewById(R.id.huodonglist));
			assertEquals(null, shadowOf(parties).getNextStartedActivity());
			MyDiscountCategoryActivity mine = Host.open(MyDiscountCategoryActivity.class, new Intent());
			tapFooter(page(mine, DiscountFragment.class));
			assertEquals(null, shadowOf(mine).getNextStartedActivity());

			CupoonOrderActivity order = Host.open(CupoonOrderActivity.class, new Intent().putExtra("pid", "106")
					.putExtra("price", "15").putExtra("title", "超值汉堡套餐").putExtra("shoptype", "0"));
			Host.click(order.findViewById(R.id.order_submit));
			// A failed order shows the service_exception text and stays open with nothing started.
			assertEquals(order.getString(R.string.service_exception), toast());
			assertFalse(order.isFinishing());
			assertEquals(null, shadowOf(order).getNextStartedActivity());
		} finally {
			Host.server();
		}
	}

	@Test
	public void loadedListsKeepNoLoadingRowAndPartiesBannerEndsWithItsScreen() {
		Host.signIn();
		loadAll((ListView) Host.open(DiscountActivity.class, new Intent()).findViewById(R.id.newslist));
		loadAll((ListView) Host.open(MyDiscountActivity.class, new Intent()).findViewById(R.id.newslist));
		loadAll((ListView) Host.open(CupoonActivity.class, new Intent()).findViewById(R.id.newslist));
		MyDiscountCategoryActivity mine = Host.open(MyDiscountCategoryActivity.class, new Intent());
		loadAll(page(mine, DiscountFragment2.class));
		loadAll(page(mine, DiscountFragment.class));

		try {
			ActivityController<CopyOfGroupActivity> c = Robolectric.buildActivity(CopyOfGroupActivity.class).setup();
			ListView l = (ListView) c.get().findViewById(R.id.huodonglist);
			ViewGroup dots = (ViewGroup) l.getAdapter().getView(0, null, l).findViewById(R.id.viewGroup);
			// The first page of the parties list is 11 rows and the banner has 4 dots.
			Host.until(() -> Host.rows(l) == 11 && dots.getChildCount() == 4);
			// After destroy, the wait succeeds only once no thread is running the screen's code
			// any more.
			c.pause().stop().destroy();
			Host.until(() -> !partiesWork());

			ActivityController<CopyOfGroupActivity> c2 = Robolectric.buildActivity(CopyOfGroupActivity.class).setup();
			ListView l2 = (ListView) c2.get().findViewById(R.id.huodonglist);
			ViewGroup dots2 = (ViewGroup) l2.getAdapter().getView(0, null, l2).findViewById(R.id.viewGroup);
			Host.until(() -> Host.rows(l2) == 11 && dots2.getChildCount() == 4);
			Host.endThreads(CopyOfGroupActivity.class);
			loadAll(l2);
			// With its threads ended, the second parties screen still pages to the end: 15 rows.
			assertEquals(15, Host.rows(l2));
		} finally {
			// The threads are ended even on failure, so none outlive the test.
			Host.endThreads(CopyOfGroupActivity.class);
		}
	}

	@Test
	public void flashSaleRowsShowTheirOwnCountdownAndStopWithTheScreen() {
		ActivityController<CupoonActivity> c = Robolectric.buildActivity(CupoonActivity.class).setup();
		Host.idle();
		CupoonActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.newslist);
		// Loading row 3 first ensures the 16-minute advance acts on loaded items.
		row(list, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16)); // 欢唱3小时 has ended
		// rows as the list recycles them: the view of one item is bound to another
		ListAdapter rows = list.getAdapter();
		// The view built for item 0 is passed as convertView for item 3, so it must show item 3's
		// name, state and target.
		View ended = rows.getView(3, rows.getView(0, null, list), list);
		assertEquals("欢唱3小时", text(ended, R.id.name));
		assertEquals("已结束", text(ended, R.id.cbtn));
		assertEquals(R.drawable.bbg_grey, background(ended.findViewById(R.id.cbtn)));
		ended.findViewById(R.id.cbtn).performClick();
		Intent i = started(a, CupoonDetailActivity.class);
		assertEquals("104", i.getStringExtra("pid"));
		// An ended sale still opens its item, with btype "3".
		assertEquals("3", i.getStringExtra("btype"));

		View v = rows.getView(1, null, list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(v, R.id.cbtn), text(v, R.id.cbtn).matches("1:4\\d:\\d\\d 后结束"));
		rows.getView(6, v, list); // 洗剪吹 starts in 2 h
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After rebinding to item 6, the same view ticks item 6's countdown, not item 1's.
		assertTrue(text(v, R.id.cbtn), text(v, R.id.cbtn).matches("距抢购 1:\\d\\d:\\d\\d"));

		// After destroy the countdown no longer changes the text, even 3 s later.
		c.pause().stop().destroy();
		String shown = text(v, R.id.cbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, text(v, R.id.cbtn));
	}

	@Test
	public void warehousePagesComeBackWhenTheScreenIsRecreated() {
		Host.signIn();
		ActivityController<MyDiscountCategoryActivity> c = Robolectric.buildActivity(MyDiscountCategoryActivity.class)
				.setup();
		Host.idle();
		page(c.get(), DiscountFragment.class);
		// recreate rebuilds the activity. Both pager fragments must come back with lists that
		// still load and respond to taps.
		c.recreate();
		Host.idle();
		MyDiscountCategoryActivity a = c.get();
		assertEquals("订单状态：已付款", text(row(page(a, DiscountFragment2.class), 0), R.id.news_article));
		ListView swaps = page(a, DiscountFragment.class);
		assertEquals("芒果班戟", text(row(swaps, 0), R.id.news_title));
		tapRow(swaps, 0);
		assertEquals("6", started(a, com.obvifen.qx.activities.DetailActivity.class).getStringExtra("storeID"));
	}

	@Test
	public void orderChargesTheQuantityAsTyped() {
		Host.signIn(app(), "73", "zhouqi", "9d3f60a1c8e7", "444444");
		CupoonOrderActivity order = Host.open(CupoonOrderActivity.class, new Intent().putExtra("pid", "106")
				.putExtra("price", "15").putExtra("title", "超值汉堡套餐").putExtra("shoptype", "0"));
		// The quantity is typed while the field still has the focus; the charge uses it anyway: 3
		// × 15 = ￥45.0.
		Host.type((EditText) order.findViewById(R.id.number), "3"); // the field keeps the focus
		Host.click(order.findViewById(R.id.order_submit));
		CupoonBuyActivity buy = Host.next(order);
		assertEquals("￥45.0", text(buy, R.id.total_price));
	}

	/** A finger drag across v from x1 to x2 (px). */
	static void swipe(View v, float x1, float x2) {
		// Ten moves split the drag evenly, 10 ms apart, with the up event at 110 ms. From 20 to
		// 340, each step is 32 px.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, y, 0));
		Host.idle();
	}

	@Test
	public void failedDiscountRequestsGiveNull() throws Exception {
		// With the server down, each list request returns null rather than throwing.
		GetJsonData gj = new GetJsonData();
		Host.stopServer();
		try {
			assertNull(gj.getMyDiscountList("1", "1", "a3f1c9e2b7d4"));
			assertNull(gj.getMyDiscountList2("1", "1", "a3f1c9e2b7d4"));
			assertNull(gj.getDisList("1"));
			assertNull(gj.getDiscountList("1"));
		} finally {
			Host.server();
		}
	}
}
