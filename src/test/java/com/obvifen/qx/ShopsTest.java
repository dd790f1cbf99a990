/*
 * Robolectric tests that drive the app's shop screens against a local HTTP stub server, which is
 * started once for the class through Host. Each test resets the static location and picked photo
 * in fresh(), opens screens through Host helpers, and waits with Host.until for asynchronous
 * loads. It then asserts on view text, row counts, toasts and started intents. The helpers read
 * list rows, find popup windows and pick dialog items. Slow swaps the stub for a server that holds
 * every reply until released, so a test can act on a screen mid-load. Slow stops the stub and its
 * close() restarts it, and the tests that stop the stub themselves restart it before they end.
 */
package com.obvifen.qx;

import static com.obvifen.qx.Host.app;
import static com.obvifen.qx.Host.click;
import static com.obvifen.qx.Host.scrollToEnd;
import static com.obvifen.qx.Host.tapRow;
import static com.obvifen.qx.Host.text;
import static com.obvifen.qx.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvifen.qx.activities.CommentBigPic;
import com.obvifen.qx.activities.CommentListActivity;
import com.obvifen.qx.activities.DetailActivity;
import com.obvifen.qx.activities.DetailActivity2;
import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.MainTab;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.NearActivity;
import com.obvifen.qx.activities.PicDealActivity;
import com.obvifen.qx.activities.PostCommentActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.ResultActivity;
import com.obvifen.qx.activities.SearchResultActivity;
import com.obvifen.qx.activities.StorePicsActivity;
import com.obvifen.qx.activities.UserCollectionActivity;
import com.obvifen.qx.activities.ViewPagerGallery;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.activities.rentcar.StoreMapActivity;
import com.obvifen.qx.adapter.AdapterForLinearLayout;
import com.obvifen.qx.adapter.AreaAdapter;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.Location;
import com.obvifen.qx.widget.PoiListItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Issue 7: shops nearby, by category, search, store page, comments, favourites, store map. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	/**
	 * Host.server() is the same call that Slow.close() and the failure tests use to bring the stub
	 * back, so one stub serves every test unless a test replaces it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.server();
	}

	/**
	 * Runs once after the last test, so a test that leaves the server stopped on failure does not
	 * leave it stopped for the class.
	 */
	@AfterClass
	public static void stop() throws Exception {
		Host.stopServer();
	}

	/** The phone's position is unknown and no picture is picked, as on a fresh start. */
	@Before
	public void fresh() {
		// With both coordinates zero the store page has no position to measure from, and
		// storePageShowsItsDetails expects its distance to read --km.
		Location.x = 0;
		Location.y = 0;
		// photouri is static, so a picture picked in one test would otherwise be sent with a
		// comment in a later test.
		PicDealActivity.photouri = Uri.parse("");
	}

	/** The names of the store rows shown by a list screen. */
	static List<String> names(Activity a, int listId) {
		// getView(i, null, l) builds a fresh view for every adapter position rather than reading
		// on-screen children, so rows below the visible area are counted too.
		ListView l = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// A list with a footer wraps its adapter, and the footer position yields the footer
			// view itself, which is not a PoiListItem and so is skipped.
			if (v instanceof PoiListItem) {
				out.add(text(v, R.id.name));
			}
		}
		return out;
	}

	/** The number of rows a list screen has loaded (its loading footer not counted). */
	static int rows(Activity a, int listId) {
		return Host.rows((ListView) a.findViewById(listId));
	}

	/** The shown window (a popup, say) that holds view id. */
	static View window(int id) {
		// Popups are separate windows, so searching only the activity's content would not find
		// them; every registered root is checked and the first one holding the id wins.
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String n : g.getViewRootNames()) {
			View root = g.getRootView(n);
			if (root.findViewById(id) != null) {
				return root;
			}
		}
		throw new AssertionError("no window shows " + id);
	}

	/** Picks row pos of the choice dialog that is showing. */
	static void choose(int pos) {
		// The latest dialog is the one opened by the caller's preceding click; idling afterwards
		// lets the choice's reload and retitling run before the caller asserts.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(pos);
		Host.idle();
	}

	static DetailActivity store(String id) {
		// The name view may not exist until the layout is inflated, hence the null check; a
		// non-empty name means the detail reply has arrived, so callers can read the other fields
		// directly.
		DetailActivity d = Host.open(DetailActivity.class, new Intent().putExtra("storeID", id));
		Host.until(() -> d.findViewById(R.id.store_detail_name) != null && !text(d, R.id.store_detail_name).isEmpty());
		return d;
	}

	/** The picture the user picks: a file on the phone. */
	static void pickPicture() throws Exception {
		// A real 40 by 30 JPEG is written so the comment upload has an actual file to read from
		// photouri.
		File f = File.createTempFile("pick", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		PicDealActivity.photouri = Uri.parse(f.getPath());
	}

	/**
	 * A slow server in the stub server's place: it answers every request with body, but only after
	 * release() (or 5 s). close() brings the stub server back, fresh.
	 */
	static class Slow implements AutoCloseable {
		/**
		 * A single count holds every handler thread until release() or close() counts it down.
		 */
		final CountDownLatch go = new CountDownLatch(1);
		/**
		 * Incremented only once a handler has got past the latch, so zero means no request has
		 * been answered yet.
		 */
		final AtomicInteger answered = new AtomicInteger();
		final HttpServer http;

		Slow(String body) throws Exception {
			Host.stopServer();
			// The stub is stopped first so this server can bind the address the app's requests go
			// to.
			http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.addr", "127.0.0.1"), 80), 0);
			// The default executor runs handlers on the dispatcher thread, where one waiting
			// handler would hold up every other request; a cached pool gives each request its own
			// thread so several can wait at once.
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", x -> {
				try {
					// await gives up after 5 s, and its result is ignored, so the reply is sent
					// either way and a test that never releases cannot hang.
					go.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				answered.incrementAndGet();
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			});
			http.start();
		}

		/**
		 * Counting down a latch that is already at zero does nothing, so close() may call this
		 * after a test already has.
		 */
		void release() {
			go.countDown();
		}

		/**
		 * The order matters: release lets waiting handlers answer, idle lets the app handle those
		 * replies, stop(0) frees the address at once, and only then is the stub restarted on it.
		 */
		public void close() throws Exception {
			release();
			Host.idle();
			http.stop(0);
			Host.server();
		}
	}

	/** Lets the screens lay out (a list asks for its page) without waiting for any reply. */
	static void layout() {
		// This runs main-looper tasks that are due within 100 ms of the shadow clock. Unlike
		// Host.until it waits on no condition, so with Slow holding replies the screens are left
		// mid-load.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	// --- jobs ---

	@Test
	public void nearTabSortsByDistancePagesFiltersAndOpensStore() {
		// The last known GPS fix is set before launch so the near tab has a position to sort by.
		android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(114.495);
		here.setLatitude(36.619);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// subscribe_button switches the tab host to the near screen, which then becomes the
		// current activity.
		MainTab tab = Host.launch();
		click(tab, R.id.subscribe_button);
		NearActivity near = (NearActivity) tab.getCurrentActivity();
		ListView list = (ListView) near.findViewById(R.id.resultlist);
		// The first page holds 10 stores, and scrolling to the end fetches a second page of 3,
		// giving 13.
		Host.until(() -> rows(near, R.id.resultlist) == 10);
		assertEquals("甜心奶茶", names(near, R.id.resultlist).get(0));
		assertEquals("老码头火锅", names(near, R.id.resultlist).get(1));
		scrollToEnd(list);
		Host.until(() -> rows(near, R.id.resultlist) == 13);
		assertEquals("校园洗衣房", names(near, R.id.resultlist).get(12));

		// Each filter change reloads from the first page: the type cuts the list to 2 stores, area
		// item 2 to 1, and resetting the area to item 0 keeps the type, so the list returns to 2.
		click(near, R.id.id_type);
		choose(2);
		assertEquals("火锅", text(near, R.id.id_type));
		assertEquals("附近 · 火锅", text(near, R.id.navtitle));
		Host.until(() -> rows(near, R.id.resultlist) == 2);
		click(near, R.id.id_area);
		choose(2);
		Host.until(() -> rows(near, R.id.resultlist) == 1);
		assertEquals(List.of("蜀香火锅城"), names(near, R.id.resultlist));
		click(near, R.id.id_area);
		choose(0);
		// Order item 2 reorders the same 2 stores, after which store 1 is first.
		click(near, R.id.id_hot);
		choose(2);
		assertEquals("评分", text(near, R.id.id_hot));
		Host.until(() -> rows(near, R.id.resultlist) == 2);
		tapRow(list, 0);
		DetailActivity d = Host.next(near);
		assertEquals("1", d.getIntent().getStringExtra("storeID"));
	}

	@Test
	public void homeCategoryListsItsStoresWithTypeAreaAndOrderFilters() {
		// Category index 0 opens ResultActivity for the first home category.
		MainTab tab = Host.launch();
		ResultActivity result = Host.fromHome(tab.getCurrentActivity(), 0);
		assertEquals("美食", text(result, R.id.navtitle));
		Host.until(() -> rows(result, R.id.resultlist) == 7);

		// The type popup has two lists. The top one picks a group and the sub list shows that
		// group's entries: 4 at first and 3 after top row 2. Picking a sub row closes the popup
		// and applies it.
		click(result, R.id.id_type);
		View pop = window(R.id.tel_resultlist);
		ListView top = (ListView) pop.findViewById(R.id.tel_resultlist);
		ListView sub = (ListView) pop.findViewById(R.id.tel_resultlist2);
		assertEquals(4, sub.getAdapter().getCount());
		tapRow(top, 2);
		assertEquals(3, sub.getAdapter().getCount());
		tapRow(top, 1);
		tapRow(sub, 2);
		assertFalse(pop.isAttachedToWindow());
		assertEquals("美食 · 快餐小吃", text(result, R.id.navtitle));
		Host.until(() -> rows(result, R.id.resultlist) == 3);

		// Area item 3 narrows the 3 stores to 1, area item 0 clears the area but keeps the type,
		// and order item 2 returns the 3 stores in the asserted order.
		click(result, R.id.id_area);
		choose(3);
		Host.until(() -> rows(result, R.id.resultlist) == 1);
		assertEquals(List.of("麦乐汉堡"), names(result, R.id.resultlist));
		click(result, R.id.id_area);
		choose(0);
		click(result, R.id.id_hot);
		choose(2);
		Host.until(() -> rows(result, R.id.resultlist) == 3);
		assertEquals(List.of("阿婆小吃", "麦乐汉堡", "学府路快餐"), names(result, R.id.resultlist));
		tapRow((ListView) result.findViewById(R.id.resultlist), 0);
		// The explicit type argument is needed because next() is used directly in an expression
		// here.
		assertEquals("4", Host.<DetailActivity>next(result).getIntent().getStringExtra("storeID"));
	}

	@Test
	public void searchFromHomeFindsStoresByName() {
		MainTab tab = Host.launch();
		Activity home = tab.getCurrentActivity();
		Host.type((EditText) home.findViewById(R.id.edit_tel), "火锅");
		click(home, R.id.btn_search);
		SearchResultActivity found = Host.next(tab);
		Host.until(() -> rows(found, R.id.resultlist) == 2);
		assertEquals(List.of("老码头火锅", "蜀香火锅城"), names(found, R.id.resultlist));
		// A trailing space in the keyword still yields the same 2 stores.
		Host.type((EditText) home.findViewById(R.id.edit_tel), "火锅 ");
		click(home, R.id.btn_search);
		SearchResultActivity spaced = Host.next(tab);
		Host.until(() -> rows(spaced, R.id.resultlist) == 2);

		Host.type((EditText) home.findViewById(R.id.edit_tel), "海鲜");
		click(home, R.id.btn_search);
		SearchResultActivity none = Host.next(tab);
		// There is no row count to wait for when nothing matches, so the test just idles, then
		// checks that the loading footer was removed.
		Host.idle();
		assertTrue(names(none, R.id.resultlist).isEmpty());
		assertEquals(0, ((ListView) none.findViewById(R.id.resultlist)).getFooterViewsCount());
	}

	@Test
	public void storePageShowsItsDetails() {
		DetailActivity d = store("1");
		assertEquals("老码头火锅", text(d, R.id.store_detail_name));
		assertEquals("丛台区", text(d, R.id.text2_area_value));
		assertEquals("火锅", text(d, R.id.text2_category_value));
		assertEquals("0310-3100001", text(d, R.id.tel_number));
		assertEquals("中华北大街88号", text(d, R.id.store_detail_add));
		assertTrue(text(d, R.id.store_detail_des).startsWith("正宗重庆老火锅"));
		assertEquals("--km", text(d, R.id.store_detail_dis));
		// The visit count is read rather than asserted because other tests also open store 1; only
		// its increase by one on a later visit is checked.
		int visits = Integer.parseInt(text(d, R.id.jindian));
		assertEquals("356", text(d, R.id.sold));
		// Products come from a separate request, so the test waits for them; the coupons are
		// already filled by then.
		Host.until(() -> ((ViewGroup) d.findViewById(R.id.store_detail_product_list)).getChildCount() == 2);
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.store_detail_cupoon_list)).getChildCount());
		assertEquals("wangqiang", text(d, R.id.store_detail_comment_user));
		assertEquals("人有点多，排了半小时", text(d, R.id.store_comment_user_first));
		// TextView2 holds the store's comment count.
		assertEquals("2", text(d, R.id.TextView2));
		assertEquals(View.VISIBLE, d.findViewById(R.id.wapinfo).getVisibility());
		// a store without a category shows "无"; every visit counts
		assertEquals("无", text(store("13"), R.id.text2_category_value));
		// Opening store 1 again creates a new screen, whose visit count must be one higher.
		assertEquals(String.valueOf(visits + 1), text(store("1"), R.id.jindian));
	}

	@Test
	public void favouriteShowsInMyFavouritesAndUnfavouriteRemovesIt() {
		// toast() returns the text of the latest toast shown.
		Host.signIn();
		DetailActivity d = store("5");
		click(d, R.id.btnfav);
		assertEquals("收藏成功", toast());
		// A new MainTab is launched; its financial_button tab holds the user menu, and user_mysc
		// opens the favourites list.
		MainTab tab = Host.launch();
		click(tab, R.id.financial_button);
		click(tab.getCurrentActivity(), R.id.user_mysc);
		UserCollectionActivity mine = Host.next(tab);
		Host.until(() -> rows(mine, R.id.resultlist) == 1);
		assertEquals(List.of("甜心奶茶"), names(mine, R.id.resultlist));

		// The first store screen is still alive, so tapping its button again toggles the favourite
		// off.
		click(d, R.id.btnfav);
		assertEquals("取消收藏", toast());
		click(tab.getCurrentActivity(), R.id.user_mysc);
		UserCollectionActivity again = Host.next(tab);
		Host.idle();
		assertTrue(names(again, R.id.resultlist).isEmpty());
	}

	@Test
	public void commentOnStorePageShowsAsLatestAndInList() throws Exception {
		Host.signIn();
		DetailActivity d = store("8");
		// Store 8 starts with one comment, so a successful post must raise the count to 2.
		assertEquals("1", text(d, R.id.TextView2));
		((RatingBar) d.findViewById(R.id.ratingbar1)).setRating(3);
		Host.type((EditText) d.findViewById(R.id.store_comment), "歌曲很全");
		pickPicture();
		click(d, R.id.comment_submit);
		Host.until(() -> "评论成功".equals(toast()));
		Host.until(() -> text(d, R.id.TextView2).equals("2"));
		assertEquals("歌曲很全", text(d, R.id.store_comment_user_first));
		assertEquals("xiaoming", text(d, R.id.store_detail_comment_user));
		// The input box is cleared after a successful post.
		assertEquals("", text(d, R.id.store_comment));

		// The new comment is first in the full list, with its rating of 3, and its picture box
		// shows because a picture was picked.
		click(d, R.id.more_comment);
		CommentListActivity list = Host.next(d);
		Host.until(() -> text(list, R.id.TextView2).equals("2"));
		ListView lv = (ListView) list.findViewById(R.id.comment_list);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("歌曲很全", text(first, R.id.comment_content));
		assertEquals(3f, ((RatingBar) first.findViewById(R.id.comment_star)).getRating(), 0f);
		assertEquals(View.VISIBLE, first.findViewById(R.id.comment_box).getVisibility());
	}

	@Test
	public void commentThroughPostCommentScreen() {
		Host.signIn();
		DetailActivity d = store("2");
		click(d, R.id.btncomment);
		// The post screen receives the store's name from the store page.
		PostCommentActivity post = Host.next(d);
		assertEquals("蜀香火锅城", text(post, R.id.name));
		((RatingBar) post.findViewById(R.id.ratingbar1)).setRating(5);
		Host.type((EditText) post.findViewById(R.id.store_comment), "鸳鸯锅不错");
		click(post, R.id.sendcomment);
		// The screen finishes once the server accepts the comment, so finishing marks success.
		Host.until(post::isFinishing);
		assertEquals("评论成功", toast());
		DetailActivity again = store("2");
		assertEquals("鸳鸯锅不错", text(again, R.id.store_comment_user_first));
		assertEquals("1", text(again, R.id.TextView2));
	}

	@Test
	public void allCommentsPageOnScrollAndPictureOpensLarge() {
		// Store 10 has 12 comments, more than the first page of 10 in the comment list, so a
		// second scroll loads the other 2.
		DetailActivity d = store("10");
		assertEquals("12", text(d, R.id.TextView2));
		click(d, R.id.more_comment);
		CommentListActivity list = Host.next(d);
		ListView lv = (ListView) list.findViewById(R.id.comment_list);
		Host.until(() -> rows(list, R.id.comment_list) == 10);
		assertEquals("12", text(list, R.id.TextView2));
		scrollToEnd(lv);
		Host.until(() -> rows(list, R.id.comment_list) == 12);
		// Scrolling to the end again lays out the last rows as children. The loop keeps the last
		// visible picture box it finds, and if none were shown the click below would fail with a
		// NullPointerException.
		scrollToEnd(lv);
		View withPic = null;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View box = lv.getChildAt(i).findViewById(R.id.comment_box);
			if (box != null && box.getVisibility() == View.VISIBLE) {
				withPic = box;
			}
		}
		Host.click(withPic.findViewById(R.id.comment_pic));
		CommentBigPic big = Host.next(list);
		// The big picture screen gets the picture's URL, which must point under o2o/pics, and
		// hides the gallery bar.
		assertTrue(big.getIntent().getStringExtra("url").matches(".*/o2o/pics/cm\\d+\\.jpg"));
		Host.until(() -> big.findViewById(R.id.comment_bigpic).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, big.findViewById(R.id.barforgallery).getVisibility());
	}

	@Test
	public void storeAndProductPicturesOpenTheGallery() {
		DetailActivity d = store("1");
		// The store picture opens a gallery of 3 pictures, and the first product row opens one of
		// 2 with that product's caption.
		click(d, R.id.imageView1);
		ViewPagerGallery g = Host.next(d);
		assertEquals("1/3", text(g, R.id.gallery_num));
		ViewGroup products = (ViewGroup) d.findViewById(R.id.store_detail_product_list);
		Host.until(() -> products.getChildCount() == 2);
		Host.click(products.getChildAt(0));
		ViewPagerGallery p = Host.next(d);
		assertEquals("1/2", text(p, R.id.gallery_num));
		ViewGroup caption = (ViewGroup) p.findViewById(R.id.pics_viewGroup);
		assertEquals("牛油麻辣锅底，中辣微辣可选", ((TextView) caption.getChildAt(0)).getText().toString());
		// pictures joined by "||"
		ViewPagerGallery joined = Host.open(ViewPagerGallery.class, new Intent().putStringArrayListExtra("purls",
				new ArrayList<>()).putExtra("epic", Constants.serverUrl + "/pics/p4.jpg||" + Constants.serverUrl + "/pics/p4_b.jpg"));
		assertEquals("1/2", text(joined, R.id.gallery_num));
	}

	@Test
	public void claimCouponShowsServerMessageAndRowOpensItsPage() {
		Host.signIn();
		DetailActivity d = store("1");
		ViewGroup coupons = (ViewGroup) d.findViewById(R.id.store_detail_cupoon_list);
		Button claim = (Button) coupons.getChildAt(0).findViewById(R.id.btn);
		Host.click(claim);
		Host.until(() -> "领取成功，请在我的优惠券中查看".equals(toast()));
		Host.click(claim);
		Host.until(() -> "您已经领取过这张优惠券".equals(toast()));
		Host.click(coupons.getChildAt(1));
		WebActivity web = Host.next(d);
		assertEquals(Constants.serverUrl + "/cut_wap.php?id=2", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void callTheStoreAndOpenItsWebPage() {
		DetailActivity d = store("1");
		click(d, R.id.store_tel);
		// The dial intent carries the store's number as a tel: URI, and wapinfo opens the store's
		// web page.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0310-3100001", dial.getDataString());
		click(d, R.id.wapinfo);
		WebActivity web = Host.next(d);
		assertEquals("http://www.appserver.example/o2o/unit_wap.php?id=1", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void addressOpensStoreMapOrSaysNoCoordinates() {
		DetailActivity d = store("1");
		// Store 1 has coordinates, passed as locatex 36.618 and locatey 114.492; store 13 has
		// none, so a toast is shown and no screen starts.
		click(d, R.id.detail_address);
		StoreMapActivity map = Host.next(d);
		assertEquals(36.618, map.getIntent().getDoubleExtra("locatex", 0), 1e-9);
		assertEquals(114.492, map.getIntent().getDoubleExtra("locatey", 0), 1e-9);
		DetailActivity none = store("13");
		click(none, R.id.detail_address);
		assertEquals("暂无坐标", toast());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void shareTheStore() {
		DetailActivity d = store("1");
		click(d, R.id.btnshare);
		// Sharing starts a chooser, and the ACTION_SEND intent it wraps is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("老码头火锅", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("unit_wap.php?id=1"));
	}

	@Test
	public void detailActivity2AndStorePicsWorkWithTheirExtras() {
		// DetailActivity2 takes the same storeID extra; store 8 has one product and shows its web
		// link.
		DetailActivity2 d = Host.open(DetailActivity2.class, new Intent().putExtra("storeID", "8"));
		Host.until(() -> text(d, R.id.store_detail_name).equals("星光KTV"));
		Host.until(() -> ((ViewGroup) d.findViewById(R.id.store_detail_product_list)).getChildCount() == 1);
		assertEquals(View.VISIBLE, d.findViewById(R.id.gowap).getVisibility());
		click(d, R.id.detail_address);
		StoreMapActivity map = Host.next(d);
		assertEquals(36.615, map.getIntent().getDoubleExtra("locatex", 0), 1e-9);

		ArrayList<String> urls = new ArrayList<>(List.of(Constants.serverUrl + "/pics/p4.jpg",
				Constants.serverUrl + "/pics/p4_b.jpg"));
		// StorePicsActivity takes its pictures from the purls list; the wait ends once the first
		// image no longer shows the loadingnow placeholder.
		StorePicsActivity pics = Host.open(StorePicsActivity.class, new Intent().putExtra("storeid", "")
				.putExtra("productid", "4").putStringArrayListExtra("purls", urls).putExtra("gallerycount", 2));
		AdapterView<?> gallery = (AdapterView<?>) pics.findViewById(R.id.store_pics_gallery);
		assertEquals(2, gallery.getCount());
		ImageView first = (ImageView) gallery.getChildAt(0).findViewById(R.id.store_gallery_image);
		Host.until(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.loadingnow);
	}

	@Test
	public void favouriteAsksTheServerOffTheScreensThread() throws Exception {
		Host.signIn();
		DetailActivity d = store("5");
		DetailActivity2 d2 = Host.open(DetailActivity2.class, new Intent().putExtra("storeID", "8"));
		Host.until(() -> text(d2, R.id.store_detail_name).equals("星光KTV"));
		try (Slow slow = new Slow("{\"ret\":\"0\"}")) {
			shadowOf((View) d.findViewById(R.id.btnfav)).checkedPerformClick();
			shadowOf((View) d2.findViewById(R.id.topshoucang)).checkedPerformClick();
			// the taps came back before the server answered
			assertEquals(0, slow.answered.get());
			// After release both requests are answered, and idling delivers their results to the
			// screens before the toast is read.
			slow.release();
			Host.until(() -> slow.answered.get() == 2);
			Host.idle();
			assertEquals("收藏成功", toast());
		}
	}

	@Test
	public void nearTypeAndAreaOpenedBeforeTheirListsCameShowThemLater() throws Exception {
		NearActivity near;
		// Slow answers both the type and the area list with a single entry, and holds that reply
		// while each chooser is opened and dismissed.
		try (Slow slow = new Slow("[{\"id\":\"0\",\"name\":\"全部\"}]")) {
			// setup() creates, starts and resumes the screen directly, so its list requests are
			// sent while Slow holds them.
			near = Robolectric.buildActivity(NearActivity.class).setup().get();
			for (int id : new int[] { R.id.id_type, R.id.id_area }) {
				shadowOf((View) near.findViewById(id)).checkedPerformClick();
				layout();
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			}
		}
		// By now close() has released and delivered the replies, so choosers opened now must list
		// the one entry that arrived after the first opening.
		for (int id : new int[] { R.id.id_type, R.id.id_area }) {
			click(near, id);
			assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		}
	}

	@Test
	public void whileAPageLoadsTheListHasOneFooterAndTappingItOpensNothing() throws Exception {
		MainTab tab = Host.launch();
		ResultActivity result = Host.fromHome(tab.getCurrentActivity(), 0);
		Host.until(() -> rows(result, R.id.resultlist) == 7);
		click(result, R.id.id_type);
		View pop = window(R.id.tel_resultlist);
		tapRow((ListView) pop.findViewById(R.id.tel_resultlist), 1);
		ListView sub = (ListView) pop.findViewById(R.id.tel_resultlist2);
		// The chosen type starts a reload that Slow holds. The other screens, created under Slow,
		// are also waiting on their first page.
		try (Slow slow = new Slow("[]")) {
			sub.performItemClick(sub.getChildAt(2), 2, 0);
			List<Activity> lists = List.of(result, Robolectric.buildActivity(NearActivity.class).setup().get(),
					Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "火锅")).setup().get(),
					Robolectric.buildActivity(UserCollectionActivity.class, new Intent().putExtra("uid", "1")).setup().get());
			CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
					new Intent().putExtra("fid", "10").putExtra("title", "KTV").putExtra("type", "1")).setup().get();
			// Only the footer can be present while every page is pending. Row 0 is therefore the
			// footer, and tapping it must start no activity; the class name labels any failing
			// screen.
			layout();
			assertEquals(1, ((ListView) comments.findViewById(R.id.comment_list)).getFooterViewsCount());
			for (Activity a : lists) {
				ListView l = (ListView) a.findViewById(R.id.resultlist);
				assertEquals(a.getClass().getSimpleName(), 1, l.getFooterViewsCount());
				l.performItemClick(l.getChildAt(0), 0, 0);
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		}
	}

	@Test
	public void aFilterChosenWhileAPageLoadsShowsOnlyItsStores() {
		MainTab tab = Host.launch();
		click(tab, R.id.subscribe_button);
		NearActivity near = (NearActivity) tab.getCurrentActivity();
		Host.until(() -> rows(near, R.id.resultlist) == 10);
		click(near, R.id.id_type);
		// the user reaches the end (page 2 is asked for) and picks 火锅 before it comes
		ListView list = (ListView) near.findViewById(R.id.resultlist);
		// The listener is read from the list's private field so the test can report that the last
		// row is visible without waiting the way scrollToEnd may. First visible 0 with visible
		// count equal to total count means the end was reached.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		// choose() idles, so the late page 2 reply arrives too; the list must still hold only the
		// chosen type's stores.
		choose(2);
		assertEquals(List.of("老码头火锅", "蜀香火锅城"), names(near, R.id.resultlist));

		ResultActivity result = Host.fromHome(Host.launch().getCurrentActivity(), 0);
		Host.until(() -> rows(result, R.id.resultlist) == 7);
		click(result, R.id.id_area);
		// 复兴区 is asked for, and 全部区域 picked before it comes
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		list = (ListView) result.findViewById(R.id.resultlist);
		scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		shadowOf((View) result.findViewById(R.id.id_area)).checkedPerformClick();
		choose(0);
		// Only the unfiltered first page of 7 may remain once the stale area and page replies are
		// handled.
		assertEquals(7, rows(result, R.id.resultlist));
	}

	@Test
	public void commentListLoadsAgainAfterAFailedPage() throws Exception {
		DetailActivity d = store("10");
		click(d, R.id.more_comment);
		// Host.started takes the intent the click started without opening the screen, so the
		// server can be stopped first.
		Intent i = Host.started(d);
		Host.stopServer();
		CommentListActivity list = Host.open(CommentListActivity.class, i);
		// The first page fails with the server stopped, leaving no rows; once it is restarted,
		// scrolling to the end must ask for the page again.
		assertEquals(0, rows(list, R.id.comment_list));
		Host.server();
		scrollToEnd((ListView) list.findViewById(R.id.comment_list));
		Host.until(() -> rows(list, R.id.comment_list) == 10);
	}

	@Test
	public void photoLeftOnTheCommentScreenIsNotSentWithTheNextComment() throws Exception {
		Host.signIn();
		PostCommentActivity left = Host.open(PostCommentActivity.class,
				new Intent().putExtra("storeID", "1").putExtra("title", "老码头火锅").putExtra("type", "1"));
		// The picture is picked on the first comment screen, which is then left; because photouri
		// is static, the next screen must not send it.
		pickPicture();
		click(left, R.id.detail_return);
		PostCommentActivity post = Host.open(PostCommentActivity.class,
				new Intent().putExtra("storeID", "2").putExtra("title", "蜀香火锅城").putExtra("type", "1"));
		Host.type((EditText) post.findViewById(R.id.store_comment), "没带照片");
		click(post, R.id.sendcomment);
		Host.until(post::isFinishing);
		CommentListActivity list = Host.open(CommentListActivity.class,
				new Intent().putExtra("fid", "2").putExtra("title", "蜀香火锅城").putExtra("type", "1"));
		Host.until(() -> rows(list, R.id.comment_list) > 0);
		ListView lv = (ListView) list.findViewById(R.id.comment_list);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("没带照片", text(first, R.id.comment_content));
		assertEquals(View.GONE, first.findViewById(R.id.comment_box).getVisibility());
	}

	// --- rules the jobs rest on ---

	@Test
	public void loggedOutFavouriteCommentAndPostGoToLogin() {
		DetailActivity d = store("1");
		// Logged out, the favourite button opens the member screen, and both comment paths show a
		// toast before opening it.
		click(d, R.id.btnfav);
		assertTrue(Host.next(d) instanceof MemberActivity);
		click(d, R.id.comment_submit);
		assertEquals("请登录后发表评论", toast());
		assertTrue(Host.next(d) instanceof MemberActivity);
		PostCommentActivity post = Host.open(PostCommentActivity.class,
				new Intent().putExtra("storeID", "1").putExtra("title", "老码头火锅").putExtra("type", "1"));
		click(post, R.id.sendcomment);
		assertEquals("请登录后发表评论", toast());
		assertTrue(Host.next(post) instanceof MemberActivity);
		// a coupon needs a user too
		Host.click(((ViewGroup) d.findViewById(R.id.store_detail_cupoon_list)).getChildAt(0).findViewById(R.id.btn));
		Host.until(() -> "请先登录后再领取".equals(toast()));
	}

	@Test
	public void emptyCommentIsRefusedAndCouponRunsOut() {
		Host.signIn();
		DetailActivity d = store("1");
		// An empty comment is refused without being sent, so the count stays at 2 and the post
		// screen does not finish.
		click(d, R.id.comment_submit);
		assertEquals("评论不能为空", toast());
		assertEquals("2", text(d, R.id.TextView2));
		PostCommentActivity post = Host.open(PostCommentActivity.class,
				new Intent().putExtra("storeID", "1").putExtra("title", "老码头火锅").putExtra("type", "1"));
		click(post, R.id.sendcomment);
		assertEquals("评论不能为空", toast());
		assertFalse(post.isFinishing());
		// store 1's second coupon has one left: lihua takes it, then there is none for xiaoming
		Host.signIn(app(), "2", "lihua", "5e8d0b6a9c21", "654321");
		DetailActivity other = store("1");
		Host.click(((ViewGroup) other.findViewById(R.id.store_detail_cupoon_list)).getChildAt(1).findViewById(R.id.btn));
		Host.until(() -> toast() != null && toast().startsWith("领取成功"));
		Host.signIn();
		DetailActivity mine = store("1");
		Host.click(((ViewGroup) mine.findViewById(R.id.store_detail_cupoon_list)).getChildAt(1).findViewById(R.id.btn));
		Host.until(() -> "优惠券已经领完了".equals(toast()));
	}

	@Test
	public void failedStoreRequestsGiveNull() throws Exception {
		// GetJsonData is called directly, without a screen.
		GetJsonData gj = new GetJsonData();
		// an unknown store's detail is "[]"
		assertNull(gj.getStoreDetail("999"));
		// With the stub stopped, each request must return null rather than throw; finally restarts
		// the stub so later tests have it even if an assertion fails.
		Host.stopServer();
		try {
			assertNull(gj.getdata("1", "1", "", ""));
			assertNull(gj.getGeneralData(Constants.serverUrl + "/unit_api.php?class_id=1&p=1"));
			assertNull(gj.getStoreDetail("1"));
			assertNull(gj.getCommentList("1", "1", "1"));
		} finally {
			Host.server();
		}
	}

	@Test
	public void areaSubListShowsEveryEntryOfItsGroup() {
		// Group 1 has 7 entries, from position 0 to position 6.
		AreaAdapter areas = new AreaAdapter(app());
		areas.setTypeIndex(1);
		assertEquals(7, areas.getCount());
		assertEquals("全部地区", text(areas.getView(0, null, null), R.id.id_area));
		assertEquals("朝阳北大街", text(areas.getView(6, null, null), R.id.id_area));
	}

	@Test
	public void reusedProductRowKeepsItsOwnPicture() {
		// nanoTime makes each URL unique, so no earlier load of the same picture can already be
		// cached.
		StoreProduct late = new StoreProduct(), shown = new StoreProduct();
		late.imgurl = Constants.serverUrl + "/up/late" + System.nanoTime() + ".png";
		shown.imgurl = Constants.serverUrl + "/up/shown" + System.nanoTime() + ".png";
		// A null parent is passed to getView throughout.
		AdapterForLinearLayout products = new AdapterForLinearLayout(app(), null, List.of(late, shown), null);
		// the second product's picture is loaded already
		ImageView first = (ImageView) products.getView(1, null, null).findViewById(R.id.store_product_item_pic);
		Host.idle();
		Bitmap picture = ((BitmapDrawable) first.getDrawable()).getBitmap();
		// a row starts loading the first product's picture, then is reused for the second product
		View row = products.getView(0, null, null);
		products.getView(1, row, null);
		Host.idle();
		ImageView img = (ImageView) row.findViewById(R.id.store_product_item_pic);
		// The same Bitmap instance must be shown, so the reused row must hold the second product's
		// already loaded picture.
		assertSame(picture, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}
}
