/*
 * Drives the account screens of the app through Robolectric, as a user would, against the stub
 * server process that Host starts. The server is started once for the class. Tests set up a user
 * with Host.signIn or meTab, tap and type through Host, then read the latest toast and the
 * "userinfo" SharedPreferences and ActivityUtils "user_id" that the screens write. Tests that stop
 * the server start it again in a finally block, because Host.server() brings it back with fresh
 * state for the tests that follow.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static com.obvifen.qx.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvifen.qx.activities.FindPasswordActivity;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.MissionCenterActivity;
import com.obvifen.qx.activities.PicDeal;
import com.obvifen.qx.activities.PicDealActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.RegisterActivity;
import com.obvifen.qx.activities.SelectPicPopupWindow;
import com.obvifen.qx.activities.UserAccountActivity;
import com.obvifen.qx.activities.UserChangePwActivity;
import com.obvifen.qx.activities.UserInfoActivity;
import com.obvifen.qx.activities.UserInfoEditActivity;
import com.obvifen.qx.activities.UserRelationActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Issue 5: log in, register, password, profile, avatar, referrals and tasks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Host.server() stops any server still running, then blocks until the new process prints its
	 * "ready" line, so every test starts with a live server.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Does nothing when no server is running, so an earlier test that already stopped it does
		// no harm.
		Host.stopServer();
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and this is the same "userinfo" file that Host.signIn fills, so
		// tests read back exactly what the login screen stores.
		return app().getSharedPreferences("userinfo", 0);
	}

	/** The "Me" tab of a fresh start; logged out it opens the login screen instead. */
	static Activity meTab() {
		MainTab tab = Host.launch();
		click(tab, R.id.financial_button);
		// An empty or missing "userid" counts as logged out. In that case the tap on the Me tab
		// starts the login screen, which Host.next waits for and opens. Otherwise the tab shows
		// its child activity in place.
		return prefs().getString("userid", "").equals("") ? Host.next(tab) : tab.getCurrentActivity();
	}

	static void login(Activity member, String name, String pw) {
		type(member, R.id.login_username, name);
		type(member, R.id.login_password, pw);
		// Each type and click idles the looper and the app's threads, so the server's answer and
		// its toast have arrived before the caller asserts.
		click(member, R.id.btn_login);
	}

	static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Host.click uses checkedPerformClick, so the positive button must be shown and enabled,
		// or the tap fails.
		Host.click(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void loginFromMeTab() {
		Activity member = meTab();
		assertTrue(member instanceof MemberActivity);
		login(member, "xiaoming", "123456");
		assertEquals("登录成功", toast());
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals("a3f1c9e2b7d4", prefs().getString("userhash", ""));
		// Checks the second store as well, because ActivityUtils keeps "user_id" apart from the
		// "userinfo" preferences.
		assertEquals("1", ActivityUtils.getString(app(), "user_id", ""));
		assertTrue(Host.next(member) instanceof MainTab);
		assertTrue(member.isFinishing());
	}

	@Test
	public void loginMistakesGiveTheirMessage() {
		// Each check is reached only after the one before it passes: empty name first, then empty
		// password, then a wrong password, then an unknown name. No failed attempt stores a
		// userid.
		MemberActivity member = Host.open(MemberActivity.class, new Intent());
		click(member, R.id.btn_login);
		assertEquals("用户名不能为空", toast());
		type(member, R.id.login_username, "xiaoming");
		click(member, R.id.btn_login);
		assertEquals("密码不能为空", toast());
		login(member, "xiaoming", "999999");
		assertEquals("密码错误", toast());
		login(member, "nobody", "123456");
		assertEquals("用户名不存在", toast());
		assertEquals("", prefs().getString("userid", ""));
	}

	@Test
	public void loginScreenLogsInAgainByItself() {
		// With a stored user, merely opening the login screen logs in again. The loop checks that
		// this repeats and that the saved password is kept.
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321");
		for (int i = 0; i < 2; i++) {
			MemberActivity member = Host.open(MemberActivity.class, new Intent());
			assertEquals("登录成功", toast());
			assertTrue(Host.next(member) instanceof MainTab);
			assertEquals("654321", prefs().getString("password", ""));
		}
	}

	@Test
	public void unboundLoginBindsPhoneWithSmsCode() throws Exception {
		MemberActivity member = Host.open(MemberActivity.class, new Intent());
		login(member, "wangqiang", "111111");
		// This user is expected to have no bound phone, so login swaps the login button for the
		// bind box.
		assertEquals(View.VISIBLE, member.findViewById(R.id.bindbox).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.btn_login).getVisibility());
		type(member, R.id.bind_tel, "13900000033");
		click(member, R.id.getcode);
		assertEquals("发送成功", toast());
		assertFalse(member.findViewById(R.id.getcode).isEnabled());
		assertTrue(text(member, R.id.getcode).endsWith("秒后重新获取"));
		// Waits for the stub server's "SMS to TEL: CODE" log line for this number, as read by
		// Host's drain thread.
		String code = Host.sms("13900000033");
		// Picks a code that cannot match the real one. For example, a real "4821" gets "0000", and
		// a real "0000" gets "1111".
		type(member, R.id.bind_code, code.equals("0000") ? "1111" : "0000");
		click(member, R.id.btn_bind);
		assertEquals("验证码错误", toast());
		type(member, R.id.bind_code, code);
		click(member, R.id.btn_bind);
		assertEquals("手机绑定成功", toast());
		assertTrue(member.isFinishing());
		// A successful bind finishes the screen and stores the user as logged in.
		assertEquals("3", prefs().getString("userid", ""));
	}

	@Test
	public void registerThenLoginScreenLogsNewUserIn() throws Exception {
		MemberActivity member = Host.open(MemberActivity.class, new Intent());
		click(member, R.id.login_btn_register);
		RegisterActivity reg = Host.next(member);
		type(reg, R.id.reg_name, "zhangsan");
		type(reg, R.id.reg_password, "abcdef");
		type(reg, R.id.reg_tel, "13900000011");
		click(reg, R.id.getcode);
		assertEquals("发送成功", toast());
		type(reg, R.id.reg_code, Host.sms("13900000011"));
		click(reg, R.id.member_reg_submit);
		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());
		// the login screen shows again
		MemberActivity again = Host.open(MemberActivity.class, new Intent());
		assertEquals("登录成功", toast());
		assertTrue(Host.next(again) instanceof MainTab);
		assertEquals("zhangsan", prefs().getString("username", ""));
		assertFalse(prefs().getString("userid", "").equals(""));
	}

	@Test
	public void registerFieldsAreChecked() {
		// Checks run in a fixed order. The short number "1390000" is rejected for its format only
		// after a code is present, and a well-formed number that is already registered is refused
		// last.
		RegisterActivity reg = Host.open(RegisterActivity.class, new Intent());
		click(reg, R.id.member_reg_submit);
		assertEquals("用户名不能为空", toast());
		type(reg, R.id.reg_name, "zhouyu");
		type(reg, R.id.reg_password, "abc");
		click(reg, R.id.member_reg_submit);
		assertEquals("密码不能少于6位字符", toast());
		type(reg, R.id.reg_password, "abcdef");
		click(reg, R.id.member_reg_submit);
		assertEquals("手机号码不能为空", toast());
		type(reg, R.id.reg_tel, "1390000");
		click(reg, R.id.member_reg_submit);
		assertEquals("验证码不能为空", toast());
		type(reg, R.id.reg_code, "1234");
		click(reg, R.id.member_reg_submit);
		assertEquals("请填写正确的手机号码", toast());
		type(reg, R.id.reg_tel, "13800000001");
		click(reg, R.id.member_reg_submit);
		assertEquals("该手机号码已注册", toast());
	}

	@Test
	public void findPasswordSendsNewOneForBoundPhone() {
		MemberActivity member = Host.open(MemberActivity.class, new Intent());
		click(member, R.id.findpw);
		// The find-password screen reuses the login screen's ids: login_username holds the name,
		// login_password the phone, and login_btn_register submits.
		FindPasswordActivity find = Host.next(member);
		type(find, R.id.login_username, "zhouqi");
		click(find, R.id.login_btn_register);
		assertEquals("手机号码不能为空", toast());
		type(find, R.id.login_password, "1380000");
		click(find, R.id.login_btn_register);
		assertEquals("请填写正确的手机号码", toast());
		type(find, R.id.login_password, "13800000099");
		click(find, R.id.login_btn_register);
		assertEquals("用户名与手机号码不匹配,或手机号码未绑定", toast());
		type(find, R.id.login_password, "13800000073");
		click(find, R.id.login_btn_register);
		assertEquals("新密码已经通过短信发送至您手机", toast());
		assertTrue(find.isFinishing());
		// After a new password is sent, the old one "444444" is expected to fail on the login
		// screen, which is still open.
		login(member, "zhouqi", "444444");
		assertEquals("密码错误", toast());
	}

	@Test
	public void meTabShowsProfileAndRowsOpenTheirScreens() {
		Host.signIn();
		Activity me = meTab();
		assertEquals("xiaoming", text(me, R.id.user_name));
		assertEquals("120", text(me, R.id.user_score));
		assertEquals("35", text(me, R.id.user_qx_coin));
		assertEquals("200", text(me, R.id.user_gold));
		int[] rows = {R.id.btn_code, R.id.user_jfzx, R.id.dingdan, R.id.qianbao, R.id.user_mysc, R.id.user_mycupoon,
				R.id.user_my_mission, R.id.user_my_people};
		String[] screens = {"UserAccountActivity", "WebActivity", "LookIndentActivity", "QianBaoActivity",
				"UserCollectionActivity", "MyDiscountCategoryActivity", "MissionCenterActivity", "UserRelationActivity"};
		for (int i = 0; i < rows.length; i++) {
			Host.click(me.findViewById(rows[i]));
			Intent started = shadowOf(me).getNextStartedActivity();
			assertTrue(started.getComponent().getClassName().endsWith("." + screens[i]));
		}
	}

	@Test
	public void accountPageShowsContactsAndLogsOut() {
		Host.signIn();
		Activity me = meTab();
		click(me, R.id.btn_code);
		UserAccountActivity account = Host.next(me);
		assertEquals("13800000001", text(account, R.id.user_account_tel));
		assertEquals("xiaoming@mail.example", text(account, R.id.user_account_email));
		assertEquals("河北工程大学", text(account, R.id.user_account_school));
		click(account, R.id.logout);
		assertEquals("", prefs().getString("userid", ""));
		assertEquals("", ActivityUtils.getString(app(), "user_id", ""));
		assertTrue(Host.next(account) instanceof MainTab);
	}

	static UserChangePwActivity changePwScreen() {
		Host.signIn(app(), "71", "zhaolei", "7b1e4d2c9f30", "222222");
		// The uid extra matches the uid stored by signIn, so the screen acts for the signed-in
		// user.
		return Host.open(UserChangePwActivity.class, new Intent().putExtra("uid", "71"));
	}

	@Test
	public void changedPasswordWorksAtNextLogin() {
		UserChangePwActivity pw = changePwScreen();
		// reg_name holds the old password, reg_password the new one, and reg_tel its repeat.
		type(pw, R.id.reg_name, "222222");
		type(pw, R.id.reg_password, "zl2024");
		type(pw, R.id.reg_tel, "zl2024");
		click(pw, R.id.member_reg_submit);
		assertEquals("修改成功", toast());
		assertNotEquals("7b1e4d2c9f30", prefs().getString("userhash", ""));
		// Clearing the preferences stops the login screen from logging in by itself with the
		// stored credentials, so the typed ones are tested.
		prefs().edit().clear().commit();
		MemberActivity member = Host.open(MemberActivity.class, new Intent());
		login(member, "zhaolei", "222222");
		assertEquals("密码错误", toast());
		login(member, "zhaolei", "zl2024");
		assertEquals("登录成功", toast());
	}

	@Test
	public void changePasswordChecks() {
		// Order of checks: old password empty, new password empty, fewer than 6 characters, repeat
		// mismatch, then an old password the server rejects.
		UserChangePwActivity pw = changePwScreen();
		click(pw, R.id.member_reg_submit);
		assertEquals("密码不能为空", toast());
		type(pw, R.id.reg_name, "000000");
		click(pw, R.id.member_reg_submit);
		assertEquals("新密码不能为空", toast());
		type(pw, R.id.reg_password, "12345");
		type(pw, R.id.reg_tel, "12345");
		click(pw, R.id.member_reg_submit);
		assertEquals("密码不能少于6位字符", toast());
		type(pw, R.id.reg_password, "123456");
		click(pw, R.id.member_reg_submit);
		assertEquals("两次密码输入不一致", toast());
		type(pw, R.id.reg_tel, "123456");
		click(pw, R.id.member_reg_submit);
		assertEquals("密码错误", toast());
	}

	@Test
	public void changePasswordWithServerDownSaysSo() throws Exception {
		UserChangePwActivity pw = changePwScreen();
		type(pw, R.id.reg_name, "222222");
		type(pw, R.id.reg_password, "zl2024");
		type(pw, R.id.reg_tel, "zl2024");
		Host.stopServer();
		try {
			click(pw, R.id.member_reg_submit);
			assertEquals(app().getString(R.string.service_exception), toast());
			// The progress dialog must be dismissed on failure, and the screen stays open so the
			// user can retry.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(pw.isFinishing());
		} finally {
			// Restarts the server even if an assertion fails, so later tests have one.
			Host.server();
		}
	}

	/** Me tab, account page, edit profile: the way a user goes to the profile form. */
	static UserInfoEditActivity editScreen() {
		// Uses its own user (uid 72) so profile edits do not change xiaoming, whom the other tests
		// expect unchanged.
		Host.signIn(app(), "72", "sunli", "e0a95c3b6d14", "333333");
		Activity me = meTab();
		click(me, R.id.btn_code);
		UserAccountActivity account = Host.next(me);
		click(account, R.id.user_account_edit);
		return Host.next(account);
	}

	@Test
	public void editedProfileShowsOnNextVisit() {
		UserInfoEditActivity edit = editScreen();
		Spinner school = (Spinner) edit.findViewById(R.id.edit_school);
		// Shows the stored school as the initial selection. Selecting index 3 below is expected to
		// save the school that the account page then shows.
		assertEquals("邯郸学院", school.getSelectedItem());
		type(edit, R.id.edit_tel, "13800000079");
		type(edit, R.id.edit_email, "sunli@school.example");
		school.setSelection(3);
		click(edit, R.id.radioMale);
		click(edit, R.id.hd_btn_datepick);
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March and the page shows "1996年3月9日".
		birth.updateDate(1996, 2, 9);
		Host.click(birth.getButton(DialogInterface.BUTTON_POSITIVE));
		click(edit, R.id.edit_submit);
		assertEquals("修改成功", toast());
		assertTrue(edit.isFinishing());
		Activity me = meTab();
		click(me, R.id.btn_code);
		UserAccountActivity account = Host.next(me);
		assertEquals("13800000079", text(account, R.id.user_account_tel));
		assertEquals("sunli@school.example", text(account, R.id.user_account_email));
		assertEquals("邯郸职业技术学院", text(account, R.id.user_account_school));
		click(account, R.id.user_account_edit);
		UserInfoEditActivity again = Host.next(account);
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radioMale)).isChecked());
		assertEquals("1996年3月9日", text(again, R.id.hd_new_showtime));
	}

	@Test
	public void editProfilePhoneIsChecked() {
		UserInfoEditActivity edit = editScreen();
		// An empty phone gives its own message; a too-short number "138" fails the format check.
		type(edit, R.id.edit_tel, "");
		click(edit, R.id.edit_submit);
		assertEquals("手机号不能为空", toast());
		type(edit, R.id.edit_tel, "138");
		click(edit, R.id.edit_submit);
		assertEquals("请填写正确的手机号码", toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newAvatarShowsOnProfile() throws Exception {
		UserInfoEditActivity edit = editScreen();
		click(edit, R.id.user_edit_head);
		SelectPicPopupWindow pop = Host.next(edit);
		// Host writes an 80x60 solid red JPEG as the camera's photo and returns the picture screen
		// that the popup opens.
		PicDealActivity deal = Host.takePhoto(pop, Color.RED); // the camera's photo: a red one
		click(deal, R.id.pic_edit_rotate);
		// Hands the picture screen's result back through the popup to the edit form, as the system
		// would.
		Host.confirmPicture(deal, pop, edit);
		assertTrue(pop.isFinishing());
		click(edit, R.id.user_edit_changehead);
		assertEquals("头像更新成功", toast());
		Activity me = meTab();
		// The profile is loaded once the user name shows; idle() then lets the image loader thread
		// finish placing the avatar.
		Host.until(() -> ((TextView) me.findViewById(R.id.user_name)).length() > 0);
		Host.idle();
		Bitmap face = ((BitmapDrawable) ((android.widget.ImageView) me.findViewById(R.id.user_head)).getDrawable()).getBitmap();
		int c = face.getPixel(face.getWidth() / 2, face.getHeight() / 2);
		// JPEG is lossy, so the centre pixel is checked against thresholds rather than against
		// exact red.
		assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureCutsFitTheScreenAndThumbnailsTakeTheirSize() {
		Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		// Each side of the source is limited to the given size: 400x100 into 200x300 gives
		// 200x100, and 100x400 gives 100x300.
		Bitmap cut = PicDeal.getPartPicNicetoScreen(wide, 200, 300);
		assertEquals(200, cut.getWidth());
		assertEquals(100, cut.getHeight());
		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		cut = PicDeal.getPartPicNicetoScreen(tall, 200, 300);
		assertEquals(100, cut.getWidth());
		assertEquals(300, cut.getHeight());
		Bitmap big = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Bitmap thumb = PicDeal.getSquareThumnil(big, 100, 100);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		Bitmap small = Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888);
		// The thumbnail always takes the requested 100x100, whether the source is larger (400x300)
		// or smaller (50x60).
		thumb = PicDeal.getSquareThumnil(small, 100, 100);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
	}

	@Test
	public void pictureScreenKeepsCameraThumbnailSizeAndRotatesOnlyAPicture() {
		Bitmap shot = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		// Type "1" takes the camera's bitmap from the "data" extra and shows it at its own size,
		// 100x80.
		PicDealActivity deal = Host.open(PicDealActivity.class, new Intent().putExtra("type", "1").putExtra("data", shot));
		Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) deal.findViewById(R.id.pic_edit_head)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		assertEquals(80, shown.getHeight());
		// no temp photo: the screen has no picture, and rotate leaves it so
		new File(Constants.PHTOT_TEMP_ROUTE).delete();
		PicDealActivity none = Host.open(PicDealActivity.class, new Intent().putExtra("type", "2"));
		click(none, R.id.pic_edit_rotate);
		assertFalse(none.isFinishing());
	}

	@Test
	public void referralsBindBossAndDeleteDownline() {
		Host.signIn();
		UserRelationActivity rel = Host.open(UserRelationActivity.class, new Intent());
		// xiaoming is expected to start with no boss and one downline.
		assertEquals(View.GONE, rel.findViewById(R.id.bossbox).getVisibility());
		ListView boys = (ListView) rel.findViewById(R.id.resultlist);
		assertEquals(1, boys.getCount());
		click(rel, R.id.btnbindboss);
		assertEquals("手机号码不能为空", toast());
		type(rel, R.id.bind_tel, "1380000");
		click(rel, R.id.btnbindboss);
		assertEquals("请填写正确的手机号码", toast());
		type(rel, R.id.bind_tel, "13800000002");
		click(rel, R.id.btnbindboss);
		// Binding asks for confirmation first; the toast appears only after the positive button.
		confirmDialog();
		assertEquals("绑定成功", toast());
		View row = boys.getChildAt(0);
		assertEquals("wangqiang", text(row, R.id.name));
		Host.click(row.findViewById(R.id.btndeleteboy));
		confirmDialog();
		assertEquals("删除成功", toast());

		// A fresh screen reloads from the server: boss shown, bind box hidden, downline gone.
		UserRelationActivity again = Host.open(UserRelationActivity.class, new Intent());
		assertEquals("lihua", text(again, R.id.boss_name));
		assertEquals(View.GONE, again.findViewById(R.id.bindbossbox).getVisibility());
		assertEquals(0, ((ListView) again.findViewById(R.id.resultlist)).getCount());
	}

	@Test
	public void checkInOnlyInItsHalfOfTheDay() {
		Host.signIn(app(), "72", "sunli", "e0a95c3b6d14", "333333");
		TimeZone zone = TimeZone.getDefault();
		try {
			MissionCenterActivity m = Host.open(MissionCenterActivity.class, new Intent());
			assertEquals("完善个人资料", text(m, R.id.mymi1_text1));
			assertEquals(R.drawable.m_done, shadowOf(((android.widget.ImageView) m.findViewById(R.id.isdone2)).getDrawable()).getCreatedFromResId());
			// the server's clock and this one agree: the button of this half checks in
			boolean am = new GregorianCalendar().get(Calendar.AM_PM) == Calendar.AM;
			// The button for the current half of the day is taken from the JVM's default time
			// zone, which is assumed to agree with the server's clock.
			int now = am ? R.id.m_sb : R.id.m_xb, other = am ? R.id.m_xb : R.id.m_sb;
			click(m, now);
			assertEquals("打卡成功，积分+5", toast());
			assertEquals(am ? R.drawable.m_sb_done : R.drawable.m_xb_done,
					shadowOf(m.findViewById(now).getBackground()).getCreatedFromResId());
			click(m, other);
			assertEquals("非打卡时间", toast());
			// six in the evening (or morning) by a clock of another zone: the same button is refused
			int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Chooses a GMT offset in -12..11 that puts local time near 18:00 when it is now
			// morning, or near 06:00 otherwise. Example: morning with UTC hour 3 gives
			// (18-3+36)%24-12 = -9, and 03:00 UTC is 18:00 at GMT-09:00.
			int shift = ((am ? 18 : 6) - utc + 36) % 24 - 12;
			// "%+03d" gives a signed two-digit hour, such as "GMT-09:00" or "GMT+05:00".
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", shift)));
			click(m, now);
			assertEquals("非打卡时间", toast());
		} finally {
			// Restores the default zone so later tests run on the real clock.
			TimeZone.setDefault(zone);
		}
		Activity me = Host.open(UserInfoActivity.class, new Intent());
		// Only the one accepted check-in counts, so the score is 5.
		assertEquals("5", text(me, R.id.user_score));
	}

	@Test
	public void loginThatCannotReachTheServerKeepsTheStoredUser() throws Exception {
		Host.signIn();
		Host.stopServer();
		try {
			// the login screen logs the saved user in again by itself
			Host.open(MemberActivity.class, new Intent());
			// The failed request runs in the background, so the test waits for its toast instead
			// of relying on one idle pass.
			Host.until(() -> toast() != null);
			assertEquals("网络服务异常，请稍后再试", toast());
			// A network failure must not log the stored user out.
			assertEquals("1", ActivityUtils.getString(app(), "user_id", ""));
		} finally {
			Host.server();
		}
	}
}
