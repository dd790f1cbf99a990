/*
 * Shows a paged list of activity entries that grows as the user scrolls to the bottom. onCreate
 * connects a ListView to PoiResultAdapter, which reads the same huodonglist that the activity
 * fills, and adds a loading footer. MyOnScrollListener starts a background fetch of the current
 * page when the last row, counting the footer, comes into view. Its Handler then appends the rows
 * on the main thread, refreshes the adapter and advances page. A tap on a row copies that entry's
 * fields into extras and opens HddetailActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.HuodongData;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.HuodongListItem;

import java.util.ArrayList;
import java.util.List;

public class GongyiLIstActivity extends Activity {

	private Button newhd;
	private ListView list;
	ImageView img;
	private View listfooter;
	AsyncImageLoader asyncImageLoader;
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	/**
	 * Owned by the activity and shared by reference with PoiResultAdapter, so rows appended by the
	 * scroll handler appear after notifyDataSetChanged without handing the adapter a new list.
	 */
	private List<HuodongData> huodonglist = new ArrayList<HuodongData>();
	public List<ImageView> bigimg = new ArrayList<ImageView>();
	private String uid;
	/**
	 * Next page number to request; starts at 1 and is advanced only after a non-empty page
	 * arrives.
	 */
	private int page = 1;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huodong_list);
		
		asyncImageLoader = new AsyncImageLoader(this);
		SharedPreferences info = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Empty string when no user id has been stored.
		this.uid = info.getString("userid", "");

		list = (ListView) findViewById(R.id.huodonglist);
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		// With a footer present the ListView wraps the adapter in a HeaderViewListAdapter, which
		// the scroll handler unwraps. With the data list empty at start, the footer alone makes
		// totalItemCount 1, so once it is visible first 0 plus visible 1 equals total 1 and page 1
		// is requested.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(),
				huodonglist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
		list.setOnItemClickListener(mOnClickListener);
		
		img = (ImageView)findViewById(R.id.party_return);
		img.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
			
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 3 is handled; it rereads the stored user id, and any other code leaves
		// uid as it was.
		switch (resultCode) {

		case 3:
			SharedPreferences info = this.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			this.uid = info.getString("userid", "");
			break;
		}
	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// the loading footer is not a list entry
			if (position >= huodonglist.size()) {
				return;
			}

			Intent intent = new Intent();
			
			// Each field is read from the same entry and passed under its own extra key; the start
			// time is sent under hdtime.
			String name = huodonglist.get(position).name;
			String starter = huodonglist.get(position).uname;
			String address = huodonglist.get(position).address;
			String des = huodonglist.get(position).info;
			double x = huodonglist.get(position).x;
			double y = huodonglist.get(position).y;
			String imgurl = huodonglist.get(position).picurl;
			String huodongid = huodonglist.get(position).id;
			String time = huodonglist.get(position).time1;
			List<String> picsurl = huodonglist.get(position).picsurl;

			intent.putExtra("name", name);
			intent.putExtra("starter", starter);
			intent.putExtra("address", address);
			intent.putExtra("des", des);
			intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("imgurl", imgurl);
			intent.putExtra("hdtime", time);
			// putStringArrayListExtra takes an ArrayList, so the List is cast to one.
			intent.putStringArrayListExtra("picsurl", (ArrayList<String>) picsurl);
			intent.putExtra("id", huodongid);
			intent.setClass(GongyiLIstActivity.this,
					HddetailActivity.class);
			startActivity(intent);
		}
	};

	public class ViewHolderAd {

		ImageView im;
	}

	/**
	 * Adapter over the shared entry list; getCount counts only entries, because the footer row
	 * comes from the list's wrapping adapter.
	 */
	public class PoiResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<HuodongData> huodonglist;
		private Context con;
		private HuodongListItem item;

		public PoiResultAdapter(Context context,
				List<HuodongData> storeSimpleItem) {

			this.mInflater = LayoutInflater.from(context);
			huodonglist = storeSimpleItem;
			con = context;
		}

		public int getCount() {
			return huodonglist.size();
		}

		/**
		 * The click listener reads entries straight from huodonglist by position, not through this
		 * method.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			HuodongData hitem = huodonglist.get(position);

			ViewHolder holder;

			// A new row inflates a HuodongListItem and keeps it in a ViewHolder stored as the tag;
			// a recycled row reuses that holder, so the same views are refilled with this
			// position's data below.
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
			
			// 活动大图
			holder.hi.img.setTag(hitem.picurl);
			// Each URL is set as its view's tag before loading, and the callback looks the view up
			// by that tag. If the row was recycled for another entry in the meantime,
			// findViewWithTag returns null or the view now showing this URL, so no image lands in
			// the wrong row. The large picture uses a fresh loader per call with sizes 10000 by
			// 10000.
			AsyncImageLoader ai = new AsyncImageLoader(con);
			Drawable asyndrawable = ai.loadDrawable(10000, 10000,hitem.picurl,
					holder.hi.img, new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams( 
										RelativeLayout.LayoutParams.FILL_PARENT,
										RelativeLayout.LayoutParams.FILL_PARENT
										));
								imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null return is treated as not yet available: the placeholder fills the view until
			// the callback replaces it.
			if (asyndrawable == null) {
				holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				holder.hi.img.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.hi.img.setImageResource(R.drawable.activenonepic);
			} else {
				holder.hi.img.setImageDrawable(asyndrawable);
			}
			
			// 发起人大头
			holder.hi.head.setTag(hitem.headurl);
			// The head picture uses the activity's shared loader at 104 by 104 with the same tag
			// lookup; unlike the large picture, its callback leaves the scale type unchanged.
			Drawable asyndrawablehead = asyncImageLoader.loadDrawable(104, 104,
					hitem.headurl, holder.hi.head, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.FILL_PARENT,
										RelativeLayout.LayoutParams.FILL_PARENT));
										imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			if (asyndrawablehead == null) {
				holder.hi.head.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				holder.hi.head.setImageResource(R.drawable.default_head);
			} else {
				holder.hi.head.setImageDrawable(asyndrawablehead);
			}

			// Text fields are filled after both images are requested.
			holder.hi.setPoiData(hitem.name, hitem.time1, hitem.address,
					hitem.uname, hitem.subtitle);

			return convertView;
		}
	}

	public class ViewHolder {
		HuodongListItem hi;
	}

	public final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Set false when a fetch starts and back to true only after a non-empty page, so at most
		 * one fetch runs and loading stops once a page comes back empty.
		 */
		Boolean finish = true;
		protected static final int GET_DATA_SUCCESS = 0;

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer when present: with 10 entries plus the footer it
			// is 11, so loading starts once the footer row is on screen, for example first 3 plus
			// 8 visible.
			int lastItem = firstVisibleItem + visibleItemCount;
			// 如果最后一项可见, 表示已经滚动到底部了 开始加载数据
			if (lastItem == totalItemCount) {
				if (finish) {
					finish = false;
					// The handler may have removed the footer after the previous page; it is put
					// back to show that loading is running.
					if (list.getFooterViewsCount() == 0)
						list.addFooterView(listfooter);
					// The fetch runs off the main thread; any exception leaves hlist null, which
					// the handler reports as a failure.
					new Thread() {
						public void run() {
							List<HuodongData> hlist = null;
							try {
								GetJsonData gj = new GetJsonData();
								hlist = gj.getHuodongList(
										Integer.toString(page), "1", "");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 消息传递
							Message msg = new Message();
							msg.what = GET_DATA_SUCCESS;
							msg.obj = hlist;
							mHandler.sendMessage(msg);
						};
					}.start();
				}
			}
		}

		/**
		 * Created while the listener is built in onCreate, so it is bound to the main thread and
		 * every change to the list and adapter happens there.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<HuodongData> result = (List<HuodongData>) msg.obj;
				// A null result means the fetch failed. finish stays false, so no further pages are
				// requested.
				if (result == null) {
					Toast.makeText(GongyiLIstActivity.this,
							R.string.service_exception, Toast.LENGTH_SHORT)
							.show();
					list.removeFooterView(listfooter);
				} else {
					huodonglist.addAll(result);
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0)
							list.removeFooterView(listfooter);
						// getAdapter returns the wrapping HeaderViewListAdapter, so the
						// PoiResultAdapter is taken out of it to be notified.
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list
								.getAdapter();
						PoiResultAdapter pa = (PoiResultAdapter) ha
								.getWrappedAdapter();
						pa.notifyDataSetChanged();
						page++;// 页数++
						finish = true;
					} else {
						// An empty page means no more entries: the footer is removed and finish
						// stays false, so later scrolls request nothing.
						list.removeFooterView(listfooter);
						finish = false;
					}

				}
			}
		};
	}
}
