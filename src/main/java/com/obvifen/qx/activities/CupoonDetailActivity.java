/*
 * Shows one coupon's details fetched from the server and lets the user order it. onCreate binds
 * the views, builds a one-page pager and calls getData, whose background thread loads the JSON
 * into detailJo and then messages the handler. The handler, on the main thread, hides the spinner
 * and either fills the screen through getRemoteDetail or shows a service error. The submit button
 * passes pid and fields of detailJo to CupoonOrderActivity, and the main image, once filled, opens
 * the detail's web page. detailJo is the state that every later step reads.
 */
package com.obvifen.qx.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CupoonDetailActivity extends FragmentActivity {
	LinearLayout titleBar;
	TextView titleView;
	String titleString;
	String imgurl;
	LinearLayout bottombar;
	ImageView btnCode;
	String btype;
	JSONObject detailJo;
	ScrollView sc;
	/**
	 * Handles only what == 0, the one message getData sends; the scroll view and bottom bar become
	 * visible only after a non-null detail has been used to fill them.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pload.setVisibility(View.GONE);
				// Checks the field rather than msg.obj, which holds the same reference. If
				// getRemoteDetail throws on a missing key, whatever it set before the throw stays,
				// and the content is still shown.
				if (detailJo != null) {
					try {
						getRemoteDetail();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sc.setVisibility(View.VISIBLE);
					bottombar.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(CupoonDetailActivity.this, R.string.service_exception, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	private ImageView imgreturn;
	private String pid;
	private String res;
	private TextView storeDes;
	private String uid;

	private List<String> imgurls = new ArrayList();
	private ImageView mainImg;
	private Button submit;
	private ProgressBar pload;
	private TextView storeName;
	private TextView newp;
	private TextView oldp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cupoon_detail2);
		SharedPreferences user_info = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = user_info.getString("userid", "");
		Intent thisintent = getIntent();
		pload = (ProgressBar) findViewById(R.id.productloading);
		sc = (ScrollView) this.findViewById(R.id.scrollview);
		bottombar = (LinearLayout) this.findViewById(R.id.bottombar);
		oldp = (TextView) this.findViewById(R.id.price_old);
		newp = (TextView) this.findViewById(R.id.price_new);
		// getExtras() must be non-null and carry both keys: pid forms the request query, and btype
		// is compared with equals in getRemoteDetail.
		btype = thisintent.getExtras().getString("btype");
		pid = thisintent.getExtras().getString("pid");
		titleView = (TextView) this.findViewById(R.id.navtitle);

		titleView.setText("商城");

		btnCode = (ImageView) this.findViewById(R.id.btn_code);
		// Opens the scanner screen; no extras are passed.
		btnCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CupoonDetailActivity.this, CaptureActivity.class);
				startActivity(i);
			}
		});
		submit = (Button) findViewById(R.id.btnhome);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent i = new Intent();
					i.putExtra("pid", pid);
					// The cut, title and shoptype values become the price, title and shoptype
					// extras that CupoonOrderActivity reads. A missing key only logs the
					// JSONException and opens nothing.
					i.putExtra("price", detailJo.getString("cut"));
					i.putExtra("title", detailJo.getString("title"));
					i.putExtra("shoptype", detailJo.getString("shoptype"));
					i.setClass(CupoonDetailActivity.this, CupoonOrderActivity.class);
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		mainImg = (ImageView) this.findViewById(R.id.imageView1);
		storeName = (TextView) this.findViewById(R.id.store_detail_name);
		storeDes = (TextView) this.findViewById(R.id.store_detail_des);

		imgreturn = (ImageView) this.findViewById(R.id.detail_return);
		imgreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Does nothing for now; getRemoteDetail replaces it with a listener that opens the web
		// page.
		mainImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		// Builds the pager before the fetch starts, so the fragment is in place whatever the fetch
		// returns.
		initViewPager();

		getData(0);

	}

	/**
	 * The fetch runs on a plain thread and reaches the UI only through the handler. Any exception
	 * is swallowed, so a message is always sent. After a failure detailJo keeps its old value,
	 * which is null on the first call, and the handler then shows the service error.
	 */
	private void getData(final int num) {

		new Thread() {
			public void run() {
				try {
					GetJsonData j = new GetJsonData();
					// Example: pid "12" gives serverUrl + "/cut_detail_api.php?cid=12".
					detailJo = j.getDetailJson(Constants.serverUrl

					+ "/cut_detail_api.php" + "?cid=" + pid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = detailJo;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private ViewPager pager = null;

	/**
	 * Serves the fragments and titles from the lists it is given. With an empty or null fragment
	 * list, getCount returns 0, so getItem is not asked for a page.
	 */
	class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		private List<String> titleList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.titleList = titleList;
		}

		@Override
		public Fragment getItem(int position) {
			return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end of the title list get an empty title. initViewPager adds no
			// titles; the visible tab labels are the TextViews it adds to titleBar.
			return titleList.size() > position ? titleList.get(position) : "";
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	List<Fragment> fragmentList = new ArrayList<Fragment>();
	List<String> titleList = new ArrayList<String>();
	ArrayList<String> fragId = new ArrayList<String>();

	/**
	 * Each page needs a matching tab. The fragment goes into fragmentList and a TextView goes into
	 * titleBar, and the tab's tag holds the page index.
	 */
	private void initViewPager() {

		pager = (ViewPager) findViewById(R.id.vPager);
		titleBar = (LinearLayout) findViewById(R.id.linearLayout1);

		WebFragment nf = new WebFragment("商户详情", CupoonDetailActivity.this, "0");
		fragmentList.add(nf);

		TextView tv = new TextView(CupoonDetailActivity.this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(17);
		tv.setBackgroundResource(R.drawable.toptitlebg_noline);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// A weight of 1 on every tab splits the bar's width equally between them.
		ll.weight = (float) 1.0;
		tv.setLayoutParams(ll);
		tv.setText("商户详情");
		// The click handler casts this tag to Integer and uses it as the page index, so it must
		// stay an Integer equal to the fragment's position.
		tv.setTag(0);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int p = (Integer) view.getTag();
				pager.setCurrentItem(p);
			}
		});
		titleBar.addView(tv);

		// The adapter is attached after fragmentList is filled, so the pager starts with the
		// single page.
		pager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
		pager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * All three callbacks are empty, so selecting or scrolling a page triggers no further work.
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}

	/**
	 * Fills the views from detailJo and throws on the first missing key. The image URL is
	 * serverUrl + "/" + img; for example, img "a.jpg" gives serverUrl + "/a.jpg".
	 */
	private void getRemoteDetail() throws JSONException {
		imgurl = Constants.serverUrl + "/" + detailJo.getString("img");
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(CupoonDetailActivity.this);
		// The callback sizes whatever view and drawable it receives. It uses the same full-width,
		// square sizing as the branch below.
		Drawable d = asyncImageLoader.loadDrawable(10000, 10000, imgurl, mainImg, new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				int h = getImgHeight(imageDrawable);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h));
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageDrawable(imageDrawable);
			}
		});

		// A null return means no drawable is ready yet, so a centred loading placeholder is shown
		// at its own size until the callback runs.
		if (d == null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainImg.setLayoutParams(lp);
			mainImg.setImageResource(R.drawable.placeholder_loading);
		} else {
			int h = getImgHeight(d);
			mainImg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h));
			mainImg.setScaleType(ScaleType.FIT_XY);
			mainImg.setImageDrawable(d);
		}

		// Replaces the no-op listener from onCreate. A missing wap key is only logged, and
		// WebActivity still opens without a url extra.
		mainImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				try {
					i.putExtra("url", detailJo.getString("wap"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i.setClass(CupoonDetailActivity.this, WebActivity.class);
				startActivity(i);
			}
		});

		storeName.setText(detailJo.getString("title"));
		oldp.setText("￥" + detailJo.getString("cut2"));
		newp.setText("￥" + detailJo.getString("cut"));
		// The cut2 value is shown struck through as the old price, next to cut as the current
		// price.
		oldp.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		storeDes.setText(detailJo.getString("text"));
		// A btype of "1" hides the order button, so this screen offers no way to order.
		if (btype.equals("1")) {
			submit.setVisibility(View.GONE);
		}
	}

	/**
	 * Formats a count of seconds as h:mm:ss. Hours are not padded; for example, 3725 gives h 1,
	 * rest 125, m 2, s 5, and so "1:02:05".
	 */
	static String getTime(long ss) {
		long h = ss / 3600L;
		long rest = ss % 3600L;
		long m = rest / 60L;
		long s = rest % 60L;
		String ms = ":" + m;
		String sl = ":" + s;
		if (m < 10) {
			ms = ":0" + m;
		}

		if (s < 10) {
			sl = ":0" + s;
		}

		return h + ms + sl;
	}

	// Square image: height equals the screen width minus the side margins.
	public int getImgHeight(Drawable d) {
		DisplayMetrics dm = new DisplayMetrics();
		// Also saves the screen size into Constants each time an image is sized. With a
		// 720-pixel-wide screen, sw is 708, and a ratio of 1 makes the height 708 whatever the
		// drawable is.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;
		int sw = Constants.screenWidth - 6 * 2;
		double ratio = 1;
		return (int) (sw / ratio);
	}
}
