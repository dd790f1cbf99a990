/*
 * Shows the signed-in user's discount records in a list that loads one more page each time the
 * user scrolls to the bottom. onCreate reads the user id and hash from the "userinfo" preferences,
 * attaches a loading footer and an adapter over the shared newslist, and registers the scroll
 * listener. When the last row becomes visible, the scroll listener fetches the next page on a
 * background thread and posts the result to its Handler. The Handler appends the result to
 * newslist on the UI thread and advances page. Tapping a row opens a store detail screen or a web
 * page, depending on the record's channel value.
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
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.MyDiscountData;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.MyDiscountListItem;

import java.util.ArrayList;
import java.util.List;

public class MyDiscountActivity extends Activity {
	AsyncImageLoader asyncImageLoader;
	ImageView img;
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	private ListView list;
	private View listfooter;
	String uid;
	String hash;
	/**
	 * The adapter is given this same list instance, so addAll in the scroll handler followed by
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<MyDiscountData> newslist = new ArrayList<MyDiscountData>();
	/**
	 * Number of the next page to request; it starts at 1 and is incremented only after a non-empty
	 * page arrives.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_discount_list);
		
		// Missing keys give empty strings, which are sent to the fetch unchanged.
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		this.uid = settings.getString("userid", "");
		this.hash = settings.getString("userhash", "");

		asyncImageLoader = new AsyncImageLoader(this);
		list = (ListView) findViewById(R.id.newslist);
		LayoutInflater factory = LayoutInflater.from(this);
		listfooter = factory.inflate(R.layout.listfooter, null);
		// The footer is added before setAdapter, so ListView wraps the adapter in a
		// HeaderViewListAdapter; the scroll handler's cast depends on that wrapping.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(), newslist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// the loading footer is not a list entry
				if (position >= newslist.size()) {
					return;
				}
				String storeid = newslist.get(position).storeId;
				String qudaoid = newslist.get(position).qudaoid;
				String wapurl = newslist.get(position).wap;
				// An empty store id means there is nothing to open, so only a toast is shown.
				if(storeid.equals("")){
					Toast.makeText(MyDiscountActivity.this,"无对应商户",
							Toast.LENGTH_SHORT).show();
				}else{
					// Channel "2" sends the record's wap URL to WebActivity; any other channel
					// sends the store id to DetailActivity.
					if (!qudaoid.equals("2")) {
						Intent intent = new Intent();
						intent.putExtra("storeID", storeid);
						intent.setClass(MyDiscountActivity.this,
								DetailActivity.class);
						startActivity(intent);
					} else if (qudaoid.equals("2")) {
						Intent intent = new Intent();
						intent.putExtra("url", wapurl);
						intent.setClass(MyDiscountActivity.this,
								WebActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		img = (ImageView) findViewById(R.id.news_return);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyDiscountActivity.this.finish();
			}
		});
	}

	/**
	 * Cached in each row view's tag so a recycled row skips the cast and lookup.
	 */
	public class ViewHolder {
		MyDiscountListItem hi;
	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/**
	 * getItem returns null, so code that needs a row's data indexes newslist by position instead.
	 */
	public class PoiResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private MyDiscountListItem item;
		private List<MyDiscountData> newslist;

		public PoiResultAdapter(Context context,
				List<MyDiscountData> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			newslist = storeSimpleItem;
		}

		@Override
		public int getCount() {
			return newslist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.my_discount_item, null);
				// The cast requires the root of my_discount_item to be a MyDiscountListItem.
				item = (MyDiscountListItem) convertView;
				holder.hi = item;
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyDiscountData hitem = newslist.get(position);
			// The image view is tagged with its URL so the load callback can find it with
			// findViewWithTag. A recycled row gets a new tag, so a late image for its old URL no
			// longer reaches it.
			holder.hi.img.setTag(hitem.imgurl);
			// A non-null return is shown at once; null means the image will arrive later through
			// the callback.
			Drawable cachedImage = asyncImageLoader.loadDrawable(100, 100,
					hitem.imgurl, holder.hi.img, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								android.view.ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT);
								imageViewByTag.setLayoutParams(params);
								imageViewByTag
										.setScaleType(ImageView.ScaleType.FIT_XY);
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				android.view.ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				holder.hi.img.setLayoutParams(params);
				holder.hi.img.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.hi.img.setImageResource(R.drawable.placeholder_loading);
			} else {
				holder.hi.img.setImageDrawable(cachedImage);
			}
			android.view.ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			holder.hi.setLayoutParams(params);
			holder.hi.setPoiData(hitem.title, hitem.content, hitem.time,hitem.discount,hitem.code);
			holder.hi.isused.setText(hitem.status);
			holder.hi.qudao.setText(hitem.qudao);
			return convertView;
		}
	}

	/**
	 * Owns the paging state: the finish flag and a Handler that receives each fetched page.
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {
		protected static final int GET_DATA_SUCCESS = 0;
		/**
		 * True when no load is running and more pages may exist. It is set false while a load
		 * runs, and it stays false after an empty page.
		 */
		Boolean finish = true;
		/**
		 * Built while onCreate runs, so handleMessage runs on the main thread, where the list and
		 * adapter may be changed.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<MyDiscountData> result = (List<MyDiscountData>) msg.obj;
				// A null result means the fetch threw or returned nothing, so the user sees a
				// service error toast.
				if (result == null) {
					Toast.makeText(MyDiscountActivity.this,
							R.string.service_exception, Toast.LENGTH_SHORT)
							.show();
				} else {
					newslist.addAll(result);
					// Example: page 1 returns 10 rows, so they are shown, page becomes 2 and
					// finish allows the next load. An empty page removes the footer and stops
					// further requests.
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0) {
							list.removeFooterView(listfooter);// 不显示
						}
						HeaderViewListAdapter hvl = (HeaderViewListAdapter) list
								.getAdapter();
						PoiResultAdapter pd = (PoiResultAdapter) hvl
								.getWrappedAdapter();
						pd.notifyDataSetChanged();
						page++;
						finish = true;
					} else {
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer is counted in totalItemCount. With only the footer on screen, 0 + 1 == 1,
			// and that starts the first page load.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount) {
				if (finish == true) {
					// Cleared before the thread starts so repeated onScroll calls do not launch
					// duplicate fetches.
					finish = false;
					if (list.getFooterViewsCount() == 0) {
						list.addFooterView(listfooter);
					}
					new Thread() {
						public void run() {
							List<MyDiscountData> hlist = null;
							try {
								GetJsonData jsonData = new GetJsonData();
								hlist = jsonData.getMyDiscountList(
										Integer.toString(page),uid,hash);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The message is sent even when hlist is null, so the handler can
							// report the failure.
							Message msg = new Message();
							msg.what = GET_DATA_SUCCESS;
							msg.obj = hlist;
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	}
}
