/*
 * Robolectric tests drive the car-hire screens end to end against a local test server that Host
 * starts once for the class. Each test begins signed in as user 1, with CallCarActivity's static
 * place lists emptied by reflection, because those lists outlive any one form. The helpers chain
 * screens together. nextScreen builds whichever activity the current one started and keeps its
 * controller. back replays the lifecycle to bring a covered screen to the front again. pickSaved
 * combines the two to fill one place of the order form from the saved-address list. Tests then
 * check view text, toasts, started intents and the server's order pages.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.get;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvifen.qx.activities.MainActivity;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.SettingActivity;
import com.obvifen.qx.activities.UserInfoActivity;
import com.obvifen.qx.activities.rentcar.AbolishIndentActivity;
import com.obvifen.qx.activities.rentcar.AddLocationActivity;
import com.obvifen.qx.activities.rentcar.CallCarActivity;
import com.obvifen.qx.activities.rentcar.ChangYongActivity;
import com.obvifen.qx.activities.rentcar.ConfirmationSlipActivity;
import com.obvifen.qx.activities.rentcar.DiscountCouponActivity;
import com.obvifen.qx.activities.rentcar.FukuanActivity;
import com.obvifen.qx.activities.rentcar.LookIndentActivity;
import com.obvifen.qx.activities.rentcar.MoneyActivity;
import com.obvifen.qx.activities.rentcar.QianBaoActivity;
import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.activities.rentcar.ShipperMessageActivity;
import com.obvifen.qx.util.BianMa;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Car hire (issue 13): car types, calling a car, the order's addresses, saved addresses, quote, confirm, my orders. */
@RunWith(RobolectricTestRunner.class)
public class CarHireTest {
	/**
	 * One server serves every test in the class; tests that stop it start it again before they
	 * end, so the next test finds it running.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	/** xiaoming (uid 1) is signed in; the order form's places start empty, as in a fresh app process. */
	@Before
	public void signIn() {
		Host.signIn();
		// These static lists keep the places of a previously opened form; without clearing them,
		// one test's start, destination or waypoints would show up on another test's form.
		for (String f : new String[] {"startList", "endList", "list", "latlList"}) {
			((List<?>) ReflectionHelpers.getStaticField(CallCarActivity.class, f)).clear();
		}
	}

	/** Opens the next screen started by a, keeping its controller so it can be returned to. */
	static <T extends Activity> ActivityController<T> nextScreen(Activity a) {
		// The class is loaded by name from the started intent's component, so the helper opens any
		// screen without the caller naming its class; setup runs create, start and resume, and
		// idle lets posted work and server replies finish.
		Intent i = started(a);
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) ReflectionHelpers.loadClass(CarHireTest.class.getClassLoader(),
				i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		Host.idle();
		return c;
	}

	/** Back to a screen that another one covered. */
	static <T extends Activity> T back(ActivityController<T> c) {
		// The covered screen has only been created and resumed, so it is paused and stopped before
		// restart, start and resume run; code on those callbacks then sees what the covering
		// screen left behind.
		c.pause().stop().restart().start().resume();
		Host.idle();
		return c.get();
	}

	static CallCarActivity callCar(String carId) {
		return Host.open(CallCarActivity.class, new Intent().putExtra("id", carId));
	}

	/** On the order form: taps the place's row, takes saved address n from 常用地址 and confirms it. */
	static void pickSaved(ActivityController<CallCarActivity> form, View place, int n) {
		// The tap on the place row opens the address editor; 常用地址 opens the saved list, and
		// picking row n must finish that list by itself.
		Host.click(place);
		ActivityController<ShipperMessageActivity> edit = nextScreen(form.get());
		click(edit.get(), R.id.tv_changyong_address);
		ChangYongActivity saved = CarHireTest.<ChangYongActivity>nextScreen(edit.get()).get();
		ListView lv = saved.findViewById(R.id.lv_address);
		Host.click(lv.getChildAt(n).findViewById(R.id.ll_huoqu_address));
		assertTrue(saved.isFinishing());
		// Confirmation is tapped on the edit screen only after it is returned to; the form shows
		// the chosen place only after back(form) resumes it.
		click(back(edit), R.id.que_ding_bt);
		assertTrue(edit.get().isFinishing());
		back(form);
	}

	/**
	 * getChildAt counts laid-out children, so n matches the adapter position only while the list's
	 * first row is on screen.
	 */
	static View waypoint(ListView ways, int n) {
		return ways.getChildAt(n).findViewById(R.id.ll_go_location_bean);
	}

	@Test
	public void carTypesShowTheirTariffs() {
		SettingActivity s = Host.open(SettingActivity.class, new Intent());
		ArrayList<View> rows = new ArrayList<>();
		// findViewsWithText returns the label; its parent is the row that takes the tap.
		s.getWindow().getDecorView().findViewsWithText(rows, "租车服务", View.FIND_VIEWS_WITH_TEXT);
		Host.click((View) rows.get(0).getParent());
		RentCarActivity r = Host.next(s);
		assertEquals("小轿车 新能源 微面 中面 厢式", text(r, R.id.tv_jiaoche) + " " + text(r, R.id.tv_xinny) + " "
				+ text(r, R.id.tv_weimian) + " " + text(r, R.id.tv_zhongmian) + " " + text(r, R.id.tv_xiangshi));
		click(r, R.id.ll_weimianche);
		// Choosing 微面 fills the four tariff fields: load, cargo size, base fare for the first 5
		// km, and the price per extra km.
		assertEquals("800kg|2.4m*1.2m*1.4m|30元(5km)|4/km", text(r, R.id.tv_zaizhong) + "|" + text(r, R.id.tv_tiji)
				+ "|" + text(r, R.id.tv_qibu) + "|" + text(r, R.id.tv_chaochu));
		// The chosen type swaps its plain label for its highlighted button; choosing 厢式 next
		// restores the 微面 label.
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_weimian_btn).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.tv_weimian).getVisibility());
		click(r, R.id.ll_xiangshi);
		assertEquals("3000kg", text(r, R.id.tv_zaizhong));
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_weimian).getVisibility());
		// The info window appears only once the map has a location; 厢式 is not open, so the tap
		// toasts and starts nothing.
		Host.locate(r, 36.60, 114.49);
		Host.tapInfoWindow(r);
		assertEquals("此车型暂未开放，敬请期待！", toast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void infoWindowOpensTheOrderFormForTheChosenType() {
		RentCarActivity r = Host.open(RentCarActivity.class, new Intent());
		Host.locate(r, 36.60, 114.49);
		Host.tapInfoWindow(r);
		// No type chosen yet, so the info window only toasts.
		assertEquals("请您选择车型！", toast());
		click(r, R.id.ll_zhongmianche);
		Host.tapInfoWindow(r);
		CallCarActivity form = Host.next(r);
		// The form learns the chosen type only from the "id" extra; for 中面 this is "4".
		assertEquals("4", form.getIntent().getStringExtra("id"));
		// logged out, the home's car hire opens the login screen
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().commit();
		MainActivity home = Host.open(MainActivity.class, new Intent());
		click(home, R.id.main_fahuo);
		MemberActivity login = Host.next(home);
		assertEquals("1", login.getIntent().getStringExtra("totle"));
	}

	@Test
	public void failedLoginThenBookingOpensLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().commit();
		MemberActivity login = Host.open(MemberActivity.class, new Intent());
		Host.type((EditText) login.findViewById(R.id.login_username), "xiaoming");
		Host.type((EditText) login.findViewById(R.id.login_password), "999999");
		click(login, R.id.btn_login);
		assertEquals("密码错误", toast());
		SettingActivity s = Host.open(SettingActivity.class, new Intent());
		ArrayList<View> rows = new ArrayList<>();
		s.getWindow().getDecorView().findViewsWithText(rows, "租车服务", View.FIND_VIEWS_WITH_TEXT);
		Host.click((View) rows.get(0).getParent());
		RentCarActivity r = Host.next(s);
		click(r, R.id.ll_weimianche);
		Host.locate(r, 36.60, 114.49);
		Host.tapInfoWindow(r);
		assertEquals("1", started(r, MemberActivity.class).getStringExtra("totle"));
	}

	@Test
	public void orderPlacesAreEditedOnTheirOwnScreen() {
		ActivityController<CallCarActivity> form = Robolectric.buildActivity(CallCarActivity.class,
				new Intent().putExtra("id", "1")).setup();
		// Saved address 0 fills the start place's address, contact name and phone together.
		pickSaved(form, form.get().findViewById(R.id.ll_my_location), 0);
		assertEquals("河北工程大学南门 小明 13800000001", text(form.get(), R.id.start_address) + " "
				+ text(form.get(), R.id.start_name) + " " + text(form.get(), R.id.start_tel));
		// a typed address needs AMap's geocoding, which answers with an error here
		click(form.get(), R.id.ll_go_location);
		ActivityController<ShipperMessageActivity> edit = nextScreen(form.get());
		// The same edit screen serves every place; its title tells which one is being edited.
		assertEquals("编辑收货地址", text(edit.get(), R.id.tv_title));
		click(edit.get(), R.id.que_ding_bt);
		// An empty keyword is refused before any lookup is made.
		assertEquals("请输入地址!", toast());
		Host.type((EditText) edit.get().findViewById(R.id.keyWord), "邯郸东站");
		click(edit.get(), R.id.que_ding_bt);
		// until polls while the geocoding reply arrives asynchronously; on the error, the editor
		// stays open and the form is left unchanged.
		Host.until(() -> toast().startsWith("地址解析出现错误："));
		assertFalse(edit.get().isFinishing());
		// Destroying the editor stands in for leaving it without confirming.
		edit.pause().stop().destroy();
		back(form);
		pickSaved(form, form.get().findViewById(R.id.ll_go_location), 2);
		assertEquals("丛台公园东门", text(form.get(), R.id.end_address));
		ListView ways = form.get().findViewById(R.id.ls_call);
		// Five waypoints is the cap; a sixth tap only toasts.
		for (int i = 0; i < 5; i++) {
			click(form.get(), R.id.ll_add_tujingdi);
		}
		assertEquals(5, ways.getAdapter().getCount());
		click(form.get(), R.id.ll_add_tujingdi);
		assertEquals("已超出最大限度", toast());
		pickSaved(form, waypoint(ways, 1), 1);
		assertEquals("邯郸火车站", ((TextView) ways.getChildAt(1).findViewById(R.id.tv_address_bean)).getText());
		// swipe the second row left and tap its revealed part: the waypoint goes
		View row = ways.getChildAt(1);
		// The drag starts 20 px from the right edge of the row's vertical middle and moves 240 px
		// left in two steps, far enough to reveal the row's hidden part.
		int y = row.getTop() + row.getHeight() / 2, w = ways.getWidth();
		long t = SystemClock.uptimeMillis();
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, y, 0));
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w - 120, y, 0));
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w - 260, y, 0));
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w - 260, y, 0));
		Host.idle();
		assertTrue(row.getScrollX() > 0);
		t = SystemClock.uptimeMillis();
		// A tap at the starting point now lands on the revealed part.
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, y, 0));
		ways.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w - 20, y, 0));
		Host.idle();
		// Before the delete, only row 1 held an address. Removing it leaves 4 rows, and the former
		// row 2, still blank, moves up to index 1 with its placeholder text.
		assertEquals(4, ways.getAdapter().getCount());
		assertEquals("请输入途经地", ((TextView) ways.getChildAt(1).findViewById(R.id.tv_address_bean)).getText());
	}

	@Test
	public void savedAddressesArePickedSavedAndDeleted() {
		// User 2 starts with three saved addresses on the server.
		Host.signIn(RuntimeEnvironment.getApplication(), "2", "lihua", "5e8d0b6a9c21", "654321");
		ShipperMessageActivity edit = Host.open(ShipperMessageActivity.class,
				new Intent().putExtra("position", -1).putExtra("titleName", "编辑发货地址"));
		click(edit, R.id.tv_changyong_address);
		ChangYongActivity saved = Host.next(edit);
		ListView lv = saved.findViewById(R.id.lv_address);
		assertEquals(3, lv.getAdapter().getCount());
		// The delete goes to the server; the row disappears only when the success reply comes
		// back.
		Host.click(lv.getChildAt(0).findViewById(R.id.tv_remo));
		Host.until(() -> "删除成功".equals(toast()));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("邯郸东站", ((TextView) lv.getChildAt(0).findViewById(R.id.address)).getText());
		// A fresh list screen loads from the server again, which shows that the delete persisted
		// rather than only leaving the adapter.
		ActivityController<ChangYongActivity> again = Robolectric.buildActivity(ChangYongActivity.class, new Intent())
				.setup();
		Host.idle();
		assertEquals(2, ((ListView) again.get().findViewById(R.id.lv_address)).getAdapter().getCount());
		// pick one, rename its contact and save it as a new saved address
		ActivityController<ShipperMessageActivity> e = Robolectric.buildActivity(ShipperMessageActivity.class,
				new Intent().putExtra("position", -1).putExtra("titleName", "编辑发货地址")).setup();
		click(e.get(), R.id.tv_changyong_address);
		ChangYongActivity pick = CarHireTest.<ChangYongActivity>nextScreen(e.get()).get();
		// After the delete, row 1 is 新世纪广场; picking it fills the editor's keyword when the editor
		// is returned to.
		Host.click(((ListView) pick.findViewById(R.id.lv_address)).getChildAt(1).findViewById(R.id.ll_huoqu_address));
		back(e);
		assertEquals("新世纪广场", text(e.get(), R.id.keyWord));
		Host.type((EditText) e.get().findViewById(R.id.ed_bianji_name), "小芳");
		click(e.get(), R.id.tv_add_address);
		Host.until(() -> "已保存为常用地址".equals(toast()));
		// Saving the same address again is refused by the server as a duplicate, so the list gains
		// exactly one row.
		click(e.get(), R.id.tv_add_address);
		Host.until(() -> "该地址已在常用地址中".equals(toast()));
		ChangYongActivity after = Host.open(ChangYongActivity.class, new Intent());
		ListView l3 = after.findViewById(R.id.lv_address);
		// The newly saved address comes last, carrying the renamed contact.
		assertEquals(3, l3.getAdapter().getCount());
		assertEquals("小芳", ((TextView) l3.getChildAt(2).findViewById(R.id.name)).getText());
	}

	@Test
	public void savedAddressWithoutCoordinatesIsLeftOutAndADoubleTapDeletesOne() throws Exception {
		Host.signIn(RuntimeEnvironment.getApplication(), "3", "wangqiang", "c47e2f18ad90", "");
		ChangYongActivity saved = Host.open(ChangYongActivity.class, new Intent());
		ListView lv = saved.findViewById(R.id.lv_address);
		// Two rows show for user 3.
		assertEquals(2, lv.getAdapter().getCount());
		View remove = lv.getChildAt(0).findViewById(R.id.tv_remo);
		// checkedPerformClick fires the delete twice before any reply arrives. The second request
		// finds the address already gone and toasts 地址不存在, yet only one row is removed.
		shadowOf(remove).checkedPerformClick();
		shadowOf(remove).checkedPerformClick();
		Host.until(() -> "地址不存在".equals(toast()));
		Host.idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("赵苑公园", ((TextView) lv.getChildAt(0).findViewById(R.id.address)).getText());
		// a delete that gets no reply keeps the row
		Host.stopServer();
		Host.click(lv.getChildAt(0).findViewById(R.id.tv_remo));
		Host.server();
		// Both the adapter count and the laid-out children stay at 1.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, lv.getChildCount());
	}

	@Test
	public void carAreasWaitForTariffsThatFailedToLoad() throws Exception {
		// With the server down from the start, the tariffs never load.
		Host.stopServer();
		try {
			RentCarActivity r = Host.open(RentCarActivity.class, new Intent());
			int shown = r.findViewById(R.id.tv_weimian_btn).getVisibility();
			click(r, R.id.ll_weimianche);
			// Tapping a type then changes no visibility, and the info window still asks for a
			// type.
			assertEquals(shown, r.findViewById(R.id.tv_weimian_btn).getVisibility());
			Host.locate(r, 36.60, 114.49);
			Host.tapInfoWindow(r);
			assertEquals("请您选择车型！", toast());
		} finally {
			// The server is started again even when an assertion fails, because later tests need
			// it.
			Host.server();
		}
	}

	@Test
	public void submittedOrderIsPricedAndConfirmed() throws Exception {
		ActivityController<CallCarActivity> form = Robolectric.buildActivity(CallCarActivity.class,
				new Intent().putExtra("id", "3")).setup();
		CallCarActivity f = form.get();
		// Submitting checks the fields in this order: start, destination, each added waypoint,
		// then the tip.
		click(f, R.id.bt_next);
		assertEquals("请填写出发地!", toast());
		pickSaved(form, form.get().findViewById(R.id.ll_my_location), 0);
		click(f, R.id.bt_next);
		assertEquals("请填写收货地!", toast());
		pickSaved(form, form.get().findViewById(R.id.ll_go_location), 1);
		click(f, R.id.ll_add_tujingdi);
		click(f, R.id.bt_next);
		assertEquals("请填写途经地!", toast());
		pickSaved(form, waypoint((ListView) f.findViewById(R.id.ls_call), 0), 2);
		Host.type((EditText) f.findViewById(R.id.xiaofei_money), "-5");
		click(f, R.id.bt_next);
		assertEquals("小费不能输入负数!", toast());
		Host.type((EditText) f.findViewById(R.id.xiaofei_money), "5");
		Host.type((EditText) f.findViewById(R.id.ed_message), "两箱书");
		// radio1 is the payment choice that the orders page later lists as 微信支付.
		click(f, R.id.radio1);
		click(f, R.id.tv_time);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(2026, 11, 20);
		TimePicker tp = d.findViewById(R.id.timepicker);
		tp.setCurrentHour(9);
		tp.setCurrentMinute(30);
		Host.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2026年12月20日 09:30", text(f, R.id.tv_time));
		click(f, R.id.bt_next);
		MoneyActivity m = Host.next(f);
		assertTrue(ShadowToast.showedToast("下单成功"));
		// 南门 -> 丛台公园东门 -> 火车站: 4.7 + 3.7 km; 微面 30元 for 5 km, then 4元/km
		assertEquals("河北工程大学南门|邯郸火车站|2026年12月20日 09:30|8.4/km", text(m, R.id.start_address) + "|"
				+ text(m, R.id.end_address) + "|" + text(m, R.id.tv_time) + "|" + text(m, R.id.tv_gl));
		// The trip is 8.4 km, which is 3.4 km beyond the 5 included. At 4元 per km that costs 13.6,
		// shown as 14元, and 30 + 14 + 5 tip makes 49元.
		assertEquals("30元 14元 5元 49元", text(m, R.id.qibu_money) + " " + text(m, R.id.licheng_money) + " "
				+ text(m, R.id.xiaofei_money) + " " + text(m, R.id.money));
		ListView ways = m.findViewById(R.id.tj_lv);
		assertEquals("丛台公园东门", ((TextView) ways.getChildAt(0).findViewById(R.id.tj_end_address)).getText());
		// On the quote screen, the route search ends here with an error toast; the test waits for
		// it before reading the server page.
		Host.until(() -> "搜索出现错误！".equals(toast()));
		String page = "http://www.rentcar-orders.example/x/zuche/wap/orders.php?user_id=1&state=0";
		// Before confirmation, the server lists no such order, not even its note.
		assertFalse(get(page).contains("两箱书"));
		// Confirming finishes the quote screen and returns to car types; only then does the order
		// page show its type, total, payment method and note.
		click(m, R.id.go_qrdd);
		RentCarActivity r = Host.next(m);
		assertEquals("订单已确认，正在为您派车", toast());
		assertTrue(m.isFinishing());
		String html = get(page);
		assertTrue(html, html.contains("微面") && html.contains("49元（微信支付）") && html.contains("备注：两箱书"));
		click(r, R.id.iv_go_my);
		started(r, LookIndentActivity.class);
	}

	@Test
	public void myOrdersShowOnePageByState() throws Exception {
		// Each of the three tabs has its own WebView, which loads the order page for states 0, 1
		// and 2.
		UserInfoActivity me = Host.open(UserInfoActivity.class, new Intent());
		click(me, R.id.dingdan);
		LookIndentActivity l = Host.next(me);
		String base = "http://www.rentcar-orders.example/x/zuche/wap/orders.php?user_id=1&state=";
		assertEquals(base + "0", shadowOf((WebView) l.findViewById(R.id.my_web_one)).getLastLoadedUrl());
		click(l, R.id.btn_three);
		String url = shadowOf((WebView) l.findViewById(R.id.my_web_three)).getLastLoadedUrl();
		assertEquals(base + "2", url);
		// The state-2 page holds order 11250001, while state 1 has none.
		assertTrue(get(url).contains("11250001"));
		click(l, R.id.btn_two);
		assertEquals(base + "1", shadowOf((WebView) l.findViewById(R.id.my_web_two)).getLastLoadedUrl());
		assertTrue(get(base + "1").contains("暂无订单"));
		click(l, R.id.tv_break);
		assertTrue(l.isFinishing());
	}

	@Test
	public void walletOpensAndGoesBack() {
		UserInfoActivity me = Host.open(UserInfoActivity.class, new Intent());
		click(me, R.id.qianbao);
		QianBaoActivity w = Host.next(me);
		ArrayList<View> back = new ArrayList<>();
		// The back control is found by its content description, not by visible text.
		w.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		Host.click(back.get(0));
		assertTrue(w.isFinishing());
	}

	@Test
	public void unlinkedScreensChangeTheirMarks() {
		ConfirmationSlipActivity c = Host.open(ConfirmationSlipActivity.class, new Intent());
		click(c, R.id.tv_look_indent);
		started(c, LookIndentActivity.class);
		click(c, R.id.bt_abolish_indent);
		AbolishIndentActivity a = Host.next(c);
		// The cancel reasons act as one choice: the chosen reason shows e6 and the others e5.
		click(a, R.id.ll_dingdanyouwu);
		assertEquals(R.drawable.e6, mark(a, R.id.iv_dingdanyouwu));
		assertEquals(R.drawable.e5, mark(a, R.id.iv_dengbuji));
		click(a, R.id.ll_sijiyoushi);
		assertEquals(R.drawable.e5, mark(a, R.id.iv_dingdanyouwu));
		assertEquals(R.drawable.e6, mark(a, R.id.iv_sijiyoushi));
		click(c, R.id.btn_zhifu);
		FukuanActivity f = Host.next(c);
		// The wallet starts chosen (xian2). Choosing another way hides the wallet panel, and
		// tapping the wallet again shows it.
		assertEquals(R.drawable.xian2, mark(f, R.id.iv_qianbao));
		click(f, R.id.iv_zhifu_false);
		assertEquals(R.drawable.xian1, mark(f, R.id.iv_qianbao));
		assertEquals(R.drawable.e4, mark(f, R.id.iv_zhifu_false));
		assertEquals(View.GONE, f.findViewById(R.id.ll_qianbao).getVisibility());
		click(f, R.id.iv_fahxj);
		assertEquals(R.drawable.e3, mark(f, R.id.iv_zhifu_false));
		assertEquals(R.drawable.r3, mark(f, R.id.iv_fahxj));
		click(f, R.id.iv_qianbao);
		assertEquals(View.VISIBLE, f.findViewById(R.id.ll_qianbao).getVisibility());
		// These two screens are only opened; no state of theirs is checked.
		Host.open(AddLocationActivity.class, new Intent());
		Host.open(DiscountCouponActivity.class, new Intent());
	}

	/**
	 * The icon is compared by the resource id it was created from, not by its pixels.
	 */
	static int mark(Activity a, int id) {
		return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addressLookupRunsOnANewInstance() {
		// The lookup is created against the application context, and idle lets its asynchronous
		// work run out.
		new BianMa(app()).getLatlon("中华北大街88号");
		Host.idle();
	}
}
