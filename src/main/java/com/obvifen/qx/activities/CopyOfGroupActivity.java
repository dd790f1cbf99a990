/*
 * Shows a list of events with a rotating ad banner as its first row, and loads both from the
 * server on background threads. onCreate wires the list to a PoiResultAdapter and starts a thread
 * that fetches ads; handler then calls initViewPager, which builds the banner pages and dots and
 * starts a thread that moves the pager every five seconds through viewHandler. MyOnScrollListener
 * fetches a page of events whenever the list bottom shows and appends it to huodonglist, which the
 * adapter reads directly. The counter what holds the next banner page: the rotation thread and the
 * page listener share it, and isContinue pauses rotation while the pager is touched.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.obvifen.qx.activities.R;
import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.HuodongData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.AdvAdapter;
import com.obvifen.qx.widget.HuodongListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CopyOfGroupActivity extends Activity {
	ListAdapter areaAdapter = null, resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	/**
	 * Read from the "userinfo" preferences with an empty default, and read again in
	 * onActivityResult.
	 */
	private String uid;
	private LayoutInflater hdadlayoutInflater;
	/**
	 * Inflated once and used in two ways: as the adapter's row 0, and as the container of the
	 * banner pager and dots.
	 */
	RelativeLayout adbar;
	/**
	 * The same instance is passed to PoiResultAdapter, so appending here and calling
	 * notifyDataSetChanged updates the list.
	 */
	private List<HuodongData> huodonglist = new ArrayList<HuodongData>();
	public List<ImageView> bigimg = new ArrayList<ImageView>();
	private Button newhd;
	private ListView list;
	/**
	 * Next page number to request. It starts at 1 and only advances after a non-empty page
	 * arrives.
	 */
	private int page = 1;
	private View listfooter;
	ImageView img;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Written by the ad fetch thread and read by handler after message 0x00. It stays null if the
	 * fetch threw.
	 */
	List<AdData> hlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huodong_list);
		asyncImageLoader = new AsyncImageLoader(this);

		SharedPreferences user = getSharedPreferences("userinfo", MODE_PRIVATE);
		this.uid = user.getString("userid", "");

		hdadlayoutInflater = LayoutInflater.from(this);
		adbar = (RelativeLayout) hdadlayoutInflater.inflate(R.layout.huodong_ad2, null);

		list = (ListView) findViewById(R.id.huodonglist);// Events列表
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);// 显示更多的界面

		// Adding the footer before setAdapter makes the ListView wrap the adapter in a
		// HeaderViewListAdapter, and mHandler unwraps that when it refreshes.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(), huodonglist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
		list.setOnItemClickListener(mOnClickListener);

		img = (ImageView) findViewById(R.id.party_return);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CopyOfGroupActivity.this.finish();
			}
		});

		// The network call runs off the main thread. Its result reaches the UI only through
		// handler.
		new Thread() {
			@Override
			public void run() {
				try {
					GetJsonData gd = new GetJsonData();
					hlist = gd.getAdData(Constants.serverUrl + "/ad_huodong_api.php");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This is sent even after an exception. hlist is then null and the handler skips
				// building the banner.
				handler.sendEmptyMessage(0x00);
			}
		}.start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 当有消息发送出来的时候就执行Handler的这个方法
			if (msg.what == 0x00) {
				// With no ads the pager is never built and the rotation thread never starts.
				if (hlist != null && hlist.size() != 0) {
					initViewPager();// 初始化View
					adbar.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Index of the next banner page. The rotation thread advances it, and onPageSelected
	 * overwrites it with the page the user swiped to.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * False while a finger is down or moving on the pager, so the rotation thread stops sending
	 * page changes.
	 */
	private boolean isContinue = true;
	// Cleared in onDestroy, which ends the rotation thread.
	private volatile boolean isTurning = true;

	private void initViewPager() {
		advPager = (ViewPager) adbar.findViewById(R.id.adv_pager);
		ViewGroup group = (ViewGroup) adbar.findViewById(R.id.viewGroup);

		List<View> advPics = new ArrayList<View>();

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		for (int i = 0; i < hlist.size(); i++) {
			RelativeLayout adframe = new RelativeLayout(this);
			LayoutParams adfl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adframe.setLayoutParams(adfl);

			ImageView img = new ImageView(this);
			LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			img.setLayoutParams(il);

			// Whatever loadDrawable returns is set as the background at once, and the callback
			// sets the background again when it delivers the image.
			Drawable d = asyncImageLoader.loadDrawable(10000, 10000, hlist.get(i).imgurl, img, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(il);
					imageView.setBackgroundDrawable(imageDrawable);
				}
			});

			// 添加图片
			img.setBackgroundDrawable(d);
			img.setTag(i);
			// Every banner page opens the same list screen, and this listener does not read the
			// tag i.
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(CopyOfGroupActivity.this, GongyiLIstActivity.class);
					startActivity(intent);
				}
			});

			adframe.addView(img, 0);
			advPics.add(adframe);

		}

		// 将点点加入到ViewGroup中
		imageViews = new ImageView[advPics.size()];
		// One 20x12 dot per page. Dot 0 starts focused to match the pager's first page.
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(20, 12);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageViews[i]);
		}

		// 设置Adapter
		advPager.setAdapter(new AdvAdapter(advPics));
		// 设置事件监听
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// 设置ViewPager的触摸事件
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the pager, so swiping still works while
				// rotation is paused.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// 开始轮播效果
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass shows page what and then sleeps five seconds inside whatOption.
				// Clearing isTurning ends the loop.
				while (isTurning) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * Moves what to the next page and wraps to 0 past the last dot. For example, with 3 ads the
	 * pages shown are 0, 1, 2, then what becomes 3 > 2 and resets to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The pager is changed here on the main thread, because the rotation thread only sends
			// the index.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		isTurning = false;
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 triggers a reload of uid from preferences. All other codes are
		// ignored.
		switch (resultCode) {
		case 3:
			SharedPreferences user = getSharedPreferences("userinfo", MODE_PRIVATE);
			this.uid = user.getString("userid", "");
			break;
		}

	}

	// 监听ListView的项
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View v, int position, long id) {
			// Position 0 is the ad-bar row that the adapter puts first, so event p sits at list
			// position p + 1. For example, position 3 opens huodonglist entry 2.
			// the loading footer, after the last entry, is not a list entry
			if (position > huodonglist.size()) {
				return;
			}
			if (position > 0) {
				int p = position - 1;
				// 切换到详情activity
				Intent intent = new Intent();
				String name = huodonglist.get(p).name;
				String starter = huodonglist.get(p).uname;
				String address = huodonglist.get(p).address;
				String des = huodonglist.get(p).info;
				double x = huodonglist.get(p).x;
				double y = huodonglist.get(p).y;
				String imgurl = huodonglist.get(p).picurl;
				String huodongid = huodonglist.get(p).id;
				String time = huodonglist.get(p).time1;
				List<String> picsurl = huodonglist.get(p).picsurl;

				intent.putExtra("name", name);
				intent.putExtra("starter", starter);
				intent.putExtra("address", address);
				intent.putExtra("des", des);
				intent.putExtra("x", x);
				intent.putExtra("y", y);
				intent.putExtra("imgurl", imgurl);
				intent.putExtra("hdtime", time);
				// Each event field is passed under its own extra key. The stored time is sent as
				// "hdtime".
				intent.putStringArrayListExtra("picsurl", (ArrayList<String>) picsurl);
				intent.putExtra("id", huodongid);

				intent.setClass(CopyOfGroupActivity.this, HddetailActivity.class);
				startActivity(intent);
			} else if (position == 0) {
				Intent intent = new Intent();
				intent.setClass(CopyOfGroupActivity.this, GongyiLIstActivity.class);
				startActivity(intent);
			}
		}
	};

	public class PoiResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HuodongData> huodonglist;
		private Context con;
		private HuodongListItem item;

		public PoiResultAdapter(Context context, List<HuodongData> storeSimpleItem) {
			super();
			mInflater = LayoutInflater.from(context);
			this.huodonglist = storeSimpleItem;
			this.con = context;
		}

		// The first row is the ad bar, followed by the events
		@Override
		public int getCount() {
			// With 4 loaded events this is 5: the banner row plus rows 1 to 4. The footer is added
			// by the wrapping adapter, not counted here.
			return 1 + huodonglist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Type 0 is the banner row at position 0 and type 1 is every event row, so the ListView
		 * never recycles an event row into the banner slot.
		 */
		public int getItemViewType(int position) {
			super.getItemViewType(position);
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int vt = this.getItemViewType(position);
			try {
				if (vt == 0) {
					// The banner row always reuses the single adbar view. If adbar is null,
					// convertView stays null and is returned as null.
					if (convertView == null) {
						ViewHolderAd holderad = new ViewHolderAd();
						if (adbar != null) {

							convertView = adbar;
							holderad.rl = (RelativeLayout) convertView;
							convertView.setTag(holderad);
							convertView.setId(0);
						}
					} else {
						ViewHolderAd holderad = (ViewHolderAd) convertView.getTag();
					}
				} else if (vt == 1) {
					// 获取当前的数据
					position = position - 1;
					HuodongData hitem = huodonglist.get(position);

					ViewHolder holder;
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.huodong_item, null);
						item = (HuodongListItem) convertView;
						holder.hi = item;
						convertView.setTag(holder);
						convertView.setId(position);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// Tagging the image with its URL lets the callback find the view by that URL.
					// If the row has been recycled for another event, the lookup misses and the
					// late image is dropped.
					holder.hi.img.setTag(hitem.picurl);
					AsyncImageLoader ai = new AsyncImageLoader(con);
					// 返回Drawable则为原图
					Drawable asyndrawable = ai.loadDrawable(10000, 10000, hitem.picurl, holder.hi.img, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							ImageView imageView1 = (ImageView) list.findViewWithTag(imageUrl);
							if (imageView1 != null) {
								LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								imageView1.setLayoutParams(il);
								imageView1.setScaleType(ScaleType.FIT_XY);
								imageView1.setImageDrawable(imageDrawable);
							}
						}
					});
					// When no drawable comes back at once, the placeholder fills the row until the
					// callback replaces it.
					if (asyndrawable == null) {
						LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						holder.hi.img.setLayoutParams(il);
						holder.hi.img.setScaleType(ScaleType.FIT_XY);
						holder.hi.img.setImageResource(R.drawable.activenonepic);
					} else {
						holder.hi.img.setImageDrawable(asyndrawable);
					}
					holder.hi.head.setTag(hitem.headurl);
					// Avatars load at 104x104 through the activity's shared loader, while the
					// event picture uses a new loader for each row.
					Drawable asyndrawablehead = asyncImageLoader.loadDrawable(104, 104, hitem.headurl, holder.hi.head, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							ImageView imageView1 = (ImageView) list.findViewWithTag(imageUrl);
							if (imageView1 != null) {
								LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								imageView1.setLayoutParams(il);
								imageView1.setImageDrawable(imageDrawable);
							}
						}
					});
					if (asyndrawablehead == null) {
						LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						holder.hi.head.setLayoutParams(il);
						holder.hi.head.setImageResource(R.drawable.default_head);
					} else {
						holder.hi.head.setImageDrawable(asyndrawablehead);
					}
					holder.hi.setPoiData(hitem.name, hitem.time1, hitem.address, hitem.uname, hitem.subtitle);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	public final class MyOnScrollListener implements OnScrollListener {
		protected static final int GET_DATA_SUCCESS = 0;
		/**
		 * True only when no page load is running and earlier pages were not empty. It gates new
		 * requests.
		 */
		Boolean finish = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Loads the next page once the end of the list is reached
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// This fires when the last visible row is the last item. For example, first 5 +
			// visible 6 = 11 equals a total of 11. Before any events load, the total counts only
			// the banner row and the footer.
			int totalItem = firstVisibleItem + visibleItemCount;
			if (totalItem == totalItemCount) {
				if (finish) {
					finish = false;

					// The footer is removed after each load, so it is added back to show that
					// loading is in progress.
					if (list.getFooterViewsCount() == 0) {
						list.addFooterView(listfooter);
					}
					new Thread() {
						@Override
						public void run() {
							List<HuodongData> hlist = null;
							try {
								GetJsonData gj = new GetJsonData();
								// Requests the current value of page. The page only advances in
								// mHandler once results arrive.
								hlist = gj.getHuodongList(Integer.toString(page), "0", "");// 活动列表
							} catch (Exception e) {
								e.printStackTrace();
							}

							Message msg = new Message();
							msg.what = GET_DATA_SUCCESS;
							msg.obj = hlist;
							mHandler.sendMessage(msg);
						}

					}.start();
				}
			}
		}

		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				final List<HuodongData> result = (List<HuodongData>) msg.obj;

				// A failed fetch shows an error and removes the footer. finish stays false, so
				// later scrolling sends no new requests.
				if (result == null) {
					Toast.makeText(CopyOfGroupActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					list.removeFooterView(listfooter);
				} else {
					huodonglist.addAll(result);
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0) {
							list.removeFooterView(listfooter);
						}
						// The list adapter is the HeaderViewListAdapter created by the footer, so
						// the PoiResultAdapter inside it is the one notified.
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						PoiResultAdapter pra = (PoiResultAdapter) ha.getWrappedAdapter();
						pra.notifyDataSetChanged();
						page++;
						finish = true;
					} else {
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};
	}

	public class ViewHolder {
		HuodongListItem hi;
	}

	public class ViewHolderAd {
		RelativeLayout rl;
	}

	private final class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps rotation in step with a manual swipe: the next automatic change resends this
			// page, and the one after moves to the next page.
			what.getAndSet(arg0);
			// Sets the selected dot to the focus image and every other dot to the blur image.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.banner_dian_focus);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}

		}

	}

}
