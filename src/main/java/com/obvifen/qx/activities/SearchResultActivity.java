/*
 * Shows a paged list of search results for a keyword passed in the launching intent, and opens a
 * detail screen when a row is tapped. A scroll listener fetches the next page on a background
 * thread when the last row comes into view. A Handler on the UI thread then appends the stores to
 * datalist, which PoiResultAdapter reads directly, and advances page. A footer view signals
 * loading and is removed when a page arrives or fails. The area, type and sort buttons and the
 * sort bar are hidden in onCreate, so only the return, scan and row taps are active.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.adapter.AreaAdapter;
import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.Location;
import com.obvifen.qx.widget.PoiListItem;
import com.obvifen.qx.zxing.CaptureActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends Activity implements
		View.OnClickListener {
	private List<Map<String, Object>> mData;
	private List<Map<String, Object>> filterData;
	private ListView list;
	ListAdapter areaAdapter = null;

	ListAdapter resultAdapter = null;

	private ImageView list_return;

	private File cache;
	private View listfooter;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	private boolean isLoadingRemoved = false;
	/**
	 * Next page number to request. It starts at 1 and is advanced only after a non-empty page has
	 * been appended.
	 */
	private int page = 1;
	private String keyword;
	protected static final int SUCCESS_GET_CONTACT = 0;

	/**
	 * Backing list shared by reference with PoiResultAdapter, so new rows appear by appending here
	 * and calling notifyDataSetChanged. Only the UI-thread handler adds to it.
	 */
	private List<PoiItemData> datalist = new ArrayList<PoiItemData>();
	AsyncImageLoader asyncImageLoader;

	TextView titleView;
	ImageView btnCode;
	private LinearLayout mainlayout;
	/**
	 * Category sent as class_id with every page request; onCreate fixes it to "1".
	 */
	private String classid;

	/**
	 * Loads pages on demand. The end of the list counts as reached when the first visible index
	 * plus the visible count equals the total, and the total includes the footer.
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {
		protected static final int GET_DATA_SUCCESS = 0;
		/**
		 * Lets only one request run at a time. It is cleared when a request starts and set back to
		 * true only after a non-empty page, so an empty or failed page stops further loading.
		 */
		Boolean finish = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int totalItem = firstVisibleItem + visibleItemCount;
			// Example: with 10 rows plus the footer, firstVisibleItem 8 and visibleItemCount 3
			// give 11, which equals totalItemCount 11, so the next page is requested. With only
			// the footer present, 0 + 1 == 1, which requests the first page.
			if (totalItem == totalItemCount) {
				if (finish) {
					finish = false;
					// The footer was removed after the previous page, so it is added again to show
					// loading.
					if (list.getFooterViewsCount() == 0) {
						list.addFooterView(listfooter);
					}

					// The network request runs off the UI thread. It only reads page, classid and
					// keyword, and leaves all list changes to mHandler.
					new Thread() {
						@Override
						public void run() {
							GetJsonData service = new GetJsonData();
							List<PoiItemData> stores = null;
							try {
								// The keyword is URL-encoded as UTF-8, and the coordinates come
								// from Location.x and Location.y as they are at request time.
								String urlString = new StringBuilder(
										String.valueOf(Constants.serverUrl)).append("/unit_seek_api.php").append(
										"?class_id=").append(classid)
										.append("&p=").append(page)
										.append("&x=").append(Location.x)
										.append("&y=").append(Location.y)
										.append("&keyword=").append(URLEncoder.encode(keyword, "UTF-8"))
										.toString();

								stores = service.getGeneralData(urlString);

							} catch (Exception e) {
								e.printStackTrace();
							}
							// The message is sent after both success and failure, so the footer is
							// always dealt with on the UI thread.
							Message msg = new Message();
							msg.what = SUCCESS_GET_CONTACT;
							msg.obj = stores;
							mHandler.sendMessage(msg);
						}
					}.start();

				}
			}
		}

		/**
		 * Created while the listener is built in onCreate, so it is bound to the main thread's
		 * looper and its changes to datalist and the list run there.
		 */
		private Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<PoiItemData> result = (List<PoiItemData>) msg.obj;
				// Null means the request threw. The footer goes away and finish stays false, so
				// further scrolling triggers no more loads.
				if (result == null) {
					Toast.makeText(SearchResultActivity.this,
							R.string.service_exception, Toast.LENGTH_SHORT)
							.show();
					list.removeFooterView(listfooter);
				} else {
					// Rows are appended before the size check; an empty result adds nothing.
					datalist.addAll(result);

					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0) {
							list.removeFooterView(listfooter);
						}
						// The footer existed when setAdapter ran, so the list holds a
						// HeaderViewListAdapter. The wrapped PoiResultAdapter is the one that must
						// be notified.
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list
								.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter())
								.notifyDataSetChanged();
						page++;
						finish = true;
					} else {
						// An empty page marks the end of the results: the footer is removed and
						// loading stays disabled.
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};
	}

	/**
	 * Opens DetailActivity for the tapped store, reading its id from the row view, which getView
	 * inflates and casts as a PoiListItem.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// the loading footer is not a store
			if (position >= datalist.size()) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("storeID",
					((PoiListItem) v).getStoreId());
			intent.setClass(SearchResultActivity.this, DetailActivity.class);
			startActivity(intent);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.searchresult);

		asyncImageLoader = new AsyncImageLoader(this);
		// 获取搜索页传递的参数
		Intent intent = getIntent();

		// The launching intent must carry a "keyword" extra; it is URL-encoded into every page
		// request.
		keyword = intent.getExtras().getString("keyword");
		classid = "1";

		titleView = (TextView) findViewById(R.id.navtitle);
		titleView.setText("搜索结果");
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setClass(SearchResultActivity.this, CaptureActivity.class);
				startActivity(i);
			}
		});

		list_return = (ImageView) findViewById(R.id.list_return);
		list_return.setOnClickListener(this);

		list = (ListView) this.findViewById(R.id.resultlist);
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		// The footer is added before setAdapter so that the list wraps the adapter in a
		// HeaderViewListAdapter, which the scroll handler casts to.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(), datalist);

		list.setAdapter(resultAdapter);
		// Paging is driven entirely by this listener; onCreate makes no request itself.
		list.setOnScrollListener(new MyOnScrollListener());
		LinearLayout sortarea = ((LinearLayout) findViewById(R.id.sort));
		sortarea.setVisibility(View.GONE);
		View btnArea = findViewById(R.id.id_area);
		btnArea.setOnClickListener(this);
		View btnType = findViewById(R.id.id_type);
		btnType.setOnClickListener(this);
		View btnSort = findViewById(R.id.id_hot);
		btnSort.setOnClickListener(this);
		btnArea.setVisibility(View.GONE);
		btnType.setVisibility(View.GONE);
		btnSort.setVisibility(View.GONE);
		list.setOnItemClickListener(mOnClickListener);
	}

	/**
	 * Dispatches by view id. list_return returns to MainTab with FLAG_ACTIVITY_CLEAR_TOP, so
	 * activities above it are dropped, and this screen then finishes.
	 */
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.id_area) {
			showDialogPopup(R.id.id_area);

		} else if (i == R.id.list_return) {
			Intent ii = new Intent();
			ii.setClass(this, MainTab.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ii);
			finish();
		} else if (i == R.id.id_type) {
			showDialogPopup(R.id.id_type);
		} else if (i == R.id.id_hot) {
			showDialogPopup(R.id.id_hot);
		}

	}

	/**
	 * Builds a list dialog from the adapter that matches the button. The area and hot buttons both
	 * use sortAdapter, and the item callbacks do nothing.
	 */
	protected void showDialogPopup(int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SearchResultActivity.this);
		switch (viewId) {
		case R.id.id_area:
			builder.setAdapter(sortAdapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		case R.id.id_type:
			builder.setAdapter(cateAdapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		case R.id.id_hot:
			builder.setAdapter(sortAdapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;

		}

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	class areaPopupListener implements DialogInterface.OnClickListener {
		AreaAdapter mAdapter;

		public areaPopupListener(ListAdapter adapter) {
			mAdapter = (AreaAdapter) adapter;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (mAdapter.isTopLevel()) {
				mAdapter.setTypeIndex(which);
				mAdapter.getSelect();
				filterData = new ArrayList<Map<String, Object>>();
				((PoiResultAdapter) resultAdapter).notifyDataSetChanged();
			} else {
				if (which == 0) {
					mAdapter.setTypeIndex(which);
					filterData.clear();
					mData.clear();
					filterData = mData;
				}
			}

		}
	}

	/**
	 * Holds the same list object as datalist rather than a copy, so appends show up once it is
	 * notified.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private List<PoiItemData> storeSimpleItem;
		private LayoutInflater mInflater;

		public PoiResultAdapter(Context context,
				List<PoiItemData> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			this.storeSimpleItem = storeSimpleItem;
		}

		@Override
		public int getCount() {
			return storeSimpleItem.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiItemData itemData = storeSimpleItem.get(position);
			ViewHolder holder = null;
			// Row views are recycled. A new view is inflated only when convertView is null, and
			// its PoiListItem is kept in a ViewHolder tag. setId records the position only at
			// first inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resultitem, null);
				holder.item = (PoiListItem) convertView;
				convertView.setTag(holder);
				convertView.setId(position);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item.setPoiData(itemData.name, itemData.price,
					itemData.address, 50, false, false, false, false,
					itemData.qu, itemData.fenlei);

			holder.item.setStoreId(itemData.id);
			holder.item.setDistanceText(itemData.distance);
			holder.item.rate.setRating(itemData.rate);

			// Tagging the image view with its URL lets the async callback find the view that still
			// shows that URL. If the row was recycled for another store, findViewWithTag returns
			// null and the late image is dropped.
			holder.item.img.setTag(itemData.imgurl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(100, 100,
					itemData.imgurl, holder.item.img,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag
										.setLayoutParams(new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.FILL_PARENT,
												RelativeLayout.LayoutParams.FILL_PARENT));
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null return means no cached drawable is ready yet. A wrap-size placeholder is
			// shown until the callback swaps in the image at full size.
			if (cachedImage == null) {
				holder.item.img
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				 holder.item.img.setImageResource(R.drawable.placeholder_loading);
			} else {
				holder.item.img.setImageDrawable(cachedImage);
			}

			return convertView;
		}
	}

	/**
	 * Keeps the inflated row, already cast to PoiListItem, in the view's tag so reused rows can be
	 * filled directly.
	 */
	private class ViewHolder {
		PoiListItem item;
		
	}
}
