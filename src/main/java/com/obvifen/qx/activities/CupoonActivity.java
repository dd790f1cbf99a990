/*
 * Shows a paged list of deals, one row per item with an image, title, prices, remaining count and
 * a buy button, and opens CupoonDetailActivity with the item's pid and button type when a row or
 * button is tapped. MyOnScrollListener fetches page after page on a background thread and hands
 * each result to its Handler on the main thread, which appends to the shared newslist and
 * refreshes PoiResultAdapter. For items of type 1 or 2 the adapter starts one MyCustomTimer per
 * pid, kept in timermap. Each tick relabels the button and writes the remaining seconds back into
 * newslist. onFinish switches the item's type, and onDestroy cancels every remaining countdown.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.CupoonData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.CupoonListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CupoonActivity extends Activity {
	// 与会员关联
	String user, password;
	/**
	 * Read in onCreate from the "userinfo" preferences together with hash; an empty string when
	 * nothing has been saved there.
	 */
	private String uid;
	String hash;
	ImageView img;
	Button mydiscount;
	private ListView list;

	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	/**
	 * The one list both the scroll handler appends to and PoiResultAdapter reads, so appending and
	 * then calling notifyDataSetChanged is enough to show new rows; items are only ever appended,
	 * so an index stays valid for a timer.
	 */
	private List<CupoonData> newslist = new ArrayList<CupoonData>();
	private View listfooter;
	private String cid;

	/**
	 * Next page number to request; starts at 1 and grows only after a non-empty page arrives.
	 */
	private int page;

	private ProgressDialog progressDialog; 
	AsyncImageLoader asyncImageLoader;

	HashMap <String , Button> btnmap = new HashMap <String , Button>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_list);

		SharedPreferences sharePreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sharePreferences.getString("userid", "");
		hash = sharePreferences.getString("userhash", "");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in the shared static Constants fields so other code can read the screen size
		// without a Context.
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;

		this.asyncImageLoader = new AsyncImageLoader(this);
		page = 1;

		list = (ListView) this.findViewById(R.id.newslist);
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
		// The footer goes in before setAdapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter, which the scroll handler relies on when it casts getAdapter().
		list.addFooterView(listfooter);

		resultAdapter = new PoiResultAdapter(getApplicationContext(),newslist);

		list.setAdapter(resultAdapter);

		list.setOnScrollListener(new MyOnScrollListener());

		// 设置listview的单击触发事件
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击加载中的footer时没有对应数据
				if (arg2 >= newslist.size())
					return;
				// With no header views, arg2 indexes newslist directly; the footer sits at
				// newslist.size() and is caught by the guard above.
				String storeid = newslist.get(arg2).pid;
				Intent intent = new Intent();
				intent.putExtra("pid",storeid );
				intent.putExtra("btype", newslist.get(arg2).buttontype);
				intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
				startActivity(intent);

			}
		});

		img = (ImageView) findViewById(R.id.news_return);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CupoonActivity.this.finish();
			}
		});


	}

	Handler handler = new Handler() {
		public void handleMessage(Message paramMessage) {
			// Only message code 0 is handled; an empty result string closes the progress dialog
			// without showing anything.
			if (paramMessage.what == 0) {
				progressDialog.dismiss();
				String  res = (String)paramMessage.obj;
				// 获取值

				if (!res.equals("")) {
					new AlertDialog.Builder(CupoonActivity.this).setTitle("已生成优惠券").setMessage(res).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("查看", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							Intent resultIntent = new Intent();
							resultIntent.setClass(CupoonActivity.this, MyDiscountActivity.class);
							startActivity(resultIntent);

						}
					})

					.setNegativeButton("返回",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}}
					)
					.show();
				}

			}
		}
	};
	/**
	 * Maps an item's pid to its single running countdown so a recycled or rebuilt row reuses it
	 * instead of starting a second one; onFinish removes the entry.
	 */
	HashMap<String,MyCustomTimer> timermap = new HashMap<String,MyCustomTimer>();

	@Override
	protected void onDestroy() {
		// the countdowns stop with the screen
		for (MyCustomTimer mt : timermap.values()) {
			mt.cdt.cancel();
		}
		super.onDestroy();
	}
	private OnItemClickListener mOnClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {

		}
	};

	// 处理增量加载下一条信息
	public final class MyOnScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		protected static final int GET_DATA_SUCCESS = 0;
		/**
		 * Works as a gate: false while a request is in flight, and also after an empty page or a
		 * failure, so no further requests are made once it stays false.
		 */
		Boolean finish = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int totalItem = firstVisibleItem + visibleItemCount;
			// Fires when the last visible position reaches the adapter's count, which includes the
			// footer. For example, rows 5 through 14 visible out of 15 gives 5 + 10 == 15.
			if (totalItem == totalItemCount && finish == true) {
				finish = false;
				if (list.getFooterViewsCount() == 0) {
					// After a successful page the footer is removed, so it is put back here to
					// show loading while the next page is fetched.
					list.addFooterView(listfooter);
				}
				new Thread() {
					public void run() {
						List<CupoonData> hlist = null;
						try {
							GetJsonData gj = new GetJsonData();
							// Runs off the main thread. Any exception leaves hlist null, which the
							// handler reports as a service error.
							hlist = gj.getDisList(Integer.toString(page));
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = Message.obtain();
						msg.what = GET_DATA_SUCCESS;
						msg.obj = hlist;
						// mHandler was created on the main thread along with this listener in
						// onCreate, so the list and adapter are touched only there.
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		}

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<CupoonData> result = (List<CupoonData>)msg.obj;
				if(result == null)
				{
					Toast.makeText(CupoonActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
				else
				{
					newslist.addAll(result);
					if(result.size()>0)
					{
						if(list.getFooterViewsCount() > 0){
							list.removeFooterView(listfooter);
						}
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
						page++;
						finish = true;
					}
					else{
						// An empty page marks the end of the data: the footer goes away and finish
						// stays false, so scrolling stops requesting.
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};
	}

	/**
	 * Formats a count of seconds as h:mm:ss, with hours not padded or wrapped. For example, 3725
	 * gives h=1, then 125 left, m=2 and s=5, so "1:02:05"; 90000 gives "25:00:00".
	 */
	static String   getTime(long   ss){
		long   s=ss;
		long   h=s/3600; 
		s=s%3600;
		long   m=s/60;
		s=s%60;
		String ms = ":"+m,sl = ":"+s;
		if(m<10)
			ms = ":0"+m;
		if(s<10)
			sl = ":0"+s;
		return   h+ms+sl;
	}

	/**
	 * Builds each row from the shared newslist. getItem returns null, so callers go through
	 * newslist rather than the adapter.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CupoonData> newslist;
		private CupoonListItem item;
		public PoiResultAdapter(Context context,List<CupoonData> st) {
			mInflater = LayoutInflater.from(context);
			this.newslist = st;
		}
		public int getCount() {
			return newslist.size();
		}

		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder=null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cupoonitem, null);
				item = (CupoonListItem)convertView;
				holder.hi = item;

				convertView.setTag(holder);
				convertView.setId(position);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			final CupoonData hitem = newslist.get(position);

			// Tagging the image view with its URL lets the load callback find the row still
			// showing that URL; a row recycled to another item no longer matches, and that
			// callback does nothing.
			holder.hi.img.setTag(hitem.imgrul);

			Drawable cachedImage = asyncImageLoader.loadDrawable(10000,10000,hitem.imgrul, holder.hi.img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,
						ImageView imageView,
						String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						imageViewByTag.setLayoutParams(lp);
						imageViewByTag.setScaleType(ScaleType.FIT_XY);
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null return means the image is not ready yet, so a centred placeholder is shown at
			// its natural size until the callback replaces it with a full-size, stretched image.
			if (cachedImage == null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.hi.img.setLayoutParams(lp);
				holder.hi.img.setImageResource(R.drawable.placeholder_loading);
			}
			else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				holder.hi.img.setLayoutParams(lp);
				holder.hi.img.setScaleType(ScaleType.FIT_XY);
				holder.hi.img.setImageDrawable(cachedImage);
			}
			holder.hi.setPoiData(hitem.title, hitem.oldprice, hitem.newprice, hitem.leftnumber);
			// A buttontype that is not a number throws here. 0 means buy now, 1 counts down to the
			// start, 2 counts down to the end, 3 has ended, and any other value leaves the button
			// as it was.
			int buttype = Integer.parseInt(hitem.buttontype);
			switch(buttype)
			{
			case 0:
				holder.hi.btnbuy.setText("立即抢购");
				holder.hi.btnbuy.setTag(hitem.pid);
				holder.hi.btnbuy.setEnabled(true);
				holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_orange);
				holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String storeid = (String)arg0.getTag();
						Intent intent = new Intent();
						intent.putExtra("pid",storeid );
						intent.putExtra("btype", "0");
						intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
						startActivity(intent);
					}
				});
				break;
			// No label is set here. The timer's onTick writes "距抢购 …" each second, and the
			// button's background turns grey.
			case 1:
			{
				holder.hi.btnbuy.setTag(hitem.pid);
				holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_grey);
				holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String storeid = (String)arg0.getTag();
						Intent intent = new Intent();
						intent.putExtra("pid",storeid );
						intent.putExtra("btype", "1");
						intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
						startActivity(intent);
					}
				});
				// Each item has one timer, kept in timermap and started only when the item has none;
				// the row that shows the item takes it over. The tag check inside the timer keeps it
				// from writing into a row that now shows another item.
				holder.mt = timermap.get(hitem.pid);
				if(holder.mt==null)
				{
					holder.mt = new MyCustomTimer();
					timermap.put(hitem.pid, holder.mt);
					// timestring holds remaining seconds and CountDownTimer takes milliseconds.
					// For example, "90" becomes 90000 ms, shown as "距抢购 0:01:30".
					holder.mt.setTimer(Long.parseLong(newslist.get(position).timestring)*1000,holder,position,buttype,hitem.pid);
				}
				// Points an already running timer at this row, so its ticks land on whichever row
				// currently shows the item.
				holder.mt.holder = holder;
			}
			break;
			case 2:
			{
				holder.hi.btnbuy.setTag(hitem.pid);
				holder.hi.btnbuy.setEnabled(true);
				holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_orange);
				holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String storeid = (String)arg0.getTag();
						Intent intent = new Intent();
						intent.putExtra("pid",storeid );
						// A sale that is running until its end opens the detail screen with type
						// "0", the same as buy now.
						intent.putExtra("btype", "0");
						intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
						startActivity(intent);
					}
				});
				holder.mt = timermap.get(hitem.pid);
				if(holder.mt==null)
				{
					holder.mt = new MyCustomTimer();
					timermap.put(hitem.pid, holder.mt);
					holder.mt.setTimer(Long.parseLong(newslist.get(position).timestring)*1000,holder,position,buttype,hitem.pid);
				}
				holder.mt.holder = holder;
			}
			break;
			case 3:
				// a sale that ended while the list was shown (the timer's onFinish sets type 3)
				holder.hi.btnbuy.setText("已结束");
				holder.hi.btnbuy.setTag(hitem.pid);
				holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_grey);
				holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String storeid = (String)arg0.getTag();
						Intent intent = new Intent();
						intent.putExtra("pid",storeid );
						intent.putExtra("btype", "3");
						intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
						startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	/**
	 * Drives one item's countdown. It keeps the latest row holder, the item's index in newslist,
	 * its type and its pid; setTimer is called once per pid, with type 1 or 2 from the adapter.
	 */
	class MyCustomTimer {
		ViewHolder holder;
		int position,t;
		String btnid;
		CountDownTimer cdt;
		void setTimer(long time,ViewHolder vh,int p,int type,String bid)
		{
			holder = vh;
			position = p;
			t = type;
			btnid = bid;
			if(t!=0){
				cdt = new CountDownTimer(time, 1000) {
					public void onTick(long millisUntilFinished) {
						// The pid check skips the write when the row has been recycled to another
						// item, while the data update below still runs.
						if(t==1 && btnid.equals(holder.hi.btnbuy.getTag()))
							holder.hi.btnbuy.setText("距抢购 "+getTime(millisUntilFinished/1000));
						if(t==2 && btnid.equals(holder.hi.btnbuy.getTag()))
							holder.hi.btnbuy.setText(getTime(millisUntilFinished/1000)+" 后结束");
						// Saving the remaining seconds into the item lets a row rebuilt after this
						// timer ends start from an up-to-date time.
						newslist.get(position).timestring = Long.toString(millisUntilFinished/1000);
					}
					public void onFinish() {
						// A row that shows the item again before its data is updated starts a new timer
						// from the last remaining seconds.
						timermap.remove(btnid);
						if(btnid.equals(holder.hi.btnbuy.getTag())){
							if(t==1)
							{
								holder.hi.btnbuy.setText("立即抢购");
								holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_orange);
								// Turning the item into type 0 makes later getView calls draw it
								// as buy now, with no timer.
								newslist.get(position).buttontype = "0";
								newslist.get(position).btnString = "立即抢购";
								holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										String storeid = (String)arg0.getTag();
										Intent intent = new Intent();
										intent.putExtra("pid",storeid );
										intent.putExtra("btype", "0");
										intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
										startActivity(intent);
									}
								});
							}
							if(t==2)
							{
								holder.hi.btnbuy.setText("已结束");
								holder.hi.btnbuy.setBackgroundResource(R.drawable.bbg_grey);
								// A rebuilt row shows type 3 as ended, as here.
								newslist.get(position).buttontype = "3";
								newslist.get(position).btnString = "已结束";
								holder.hi.btnbuy.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										String storeid = (String)arg0.getTag();
										Intent intent = new Intent();
										intent.putExtra("pid",storeid );
										intent.putExtra("btype", "3");
										intent.setClass(CupoonActivity.this, CupoonDetailActivity.class);
										startActivity(intent);
									}
								});
							}
						}
					}
				}.start();
			}
		}
	}
	/**
	 * Links a row's CupoonListItem to the timer currently updating it; getView fills it when the
	 * row is inflated and reads it back from the view's tag on reuse.
	 */
	public class ViewHolder {
		CupoonListItem hi;
		MyCustomTimer mt;
	}

}
