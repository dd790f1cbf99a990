/*
 * Shows a paged list of nearby stores that the user narrows by type, area and sort order. onCreate
 * wires the list, its loading footer and three filter buttons, then starts a worker thread that
 * fetches the type and area choices and builds the fixed order choices. Scrolling to the end
 * starts another worker thread that fetches the next page for the current classid, areaId,
 * orderId, page and Location. Its handler appends that page to datalist, which PoiResultAdapter
 * renders. Choosing a filter empties datalist, resets page to 1 and reopens the finish gate, so
 * the next scroll to the end loads page 1 under the new filter.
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
import android.widget.Button;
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
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.Location;
import com.obvifen.qx.tools.StoreService;
import com.obvifen.qx.widget.PoiListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearActivity extends Activity
                implements View.OnClickListener {
	String areaId;
	String orderId;
	AreaAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	AsyncImageLoader asyncImageLoader;
	TextView titleView;
	LinearLayout sortbar;
	private File cache;
	private String classid;
	private String wholeUrl = "";
	private List<Map<String, Object>> mData;
	private List<Map<String, Object>> filterData;
	private ImageView list_return;
	private ListView list;
	private View listfooter;
	private boolean isLoadingRemoved = false;
	private int page = 1;
	/** Counts the page requests; a reply is used only while it answers the latest one. */
	private int request = 0;
	private List<PoiItemData> datalist = new ArrayList<PoiItemData>();
	protected static final int SUCCESS_GET_CONTACT = 0;
	Button btnArea;
	Button btnType;
	Button btnSort;
	List<SortData> arealist;
	List<SortData> sortlist;
	List<SortData> orderlist;
	ArrayList<String> sortdata;
	String titleString;
	String fortypeid;
	String typeId;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult);
		asyncImageLoader = new AsyncImageLoader(this);
		// classid "0" is copied into fortypeid before the worker thread reads it, so the
		// second-level list is requested with class_id=0; orderId starts as "2", the second entry
		// getOrder builds.
		classid = "0";
		orderId = "2";
		fortypeid = classid;
		titleView = (TextView) findViewById(R.id.navtitle);
		titleString = "附近";
		titleView.setText("附近");
		sortbar = (LinearLayout) findViewById(R.id.sort);
		list_return = (ImageView) findViewById(R.id.list_return);
		list_return.setVisibility(View.GONE);
		list_return.setOnClickListener(this);
		list = (ListView) findViewById(R.id.resultlist);
		// 添加listview的加载更多页面
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		// Once a footer is attached, getAdapter() returns a HeaderViewListAdapter wrapping
		// resultAdapter, which is why the listeners below cast to that wrapper before calling
		// notifyDataSetChanged.
		list.addFooterView(listfooter);
		// The adapter holds the datalist instance itself, so the reply handler and the dialog
		// listeners change what is shown by editing datalist and then notifying the adapter.
		resultAdapter = new PoiResultAdapter(getApplicationContext(), datalist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
		
		btnArea = (Button) this.findViewById(R.id.id_area);
		btnArea.setOnClickListener(this);
		btnType = (Button) this.findViewById(R.id.id_type);
		btnType.setOnClickListener(this);
		btnSort = (Button) this.findViewById(R.id.id_hot);
		btnSort.setOnClickListener(this);
		list.setOnItemClickListener(mOnClickListener);

		// sortlist, arealist and orderlist are written on this worker thread and read later on the
		// UI thread when a filter button opens its dialog; showDialogPopup builds the type and
		// area adapters only once these are non-null.
		new Thread(){
			@Override
			public void run() {
				GetJsonData gt = new GetJsonData();
				sortlist = gt.getSortData(Constants.serverUrl+"/sort_api.php?type=2&class_id="+fortypeid);//二级分类
				arealist = gt.getSortData(Constants.serverUrl+"/sort_api.php?type=1");//区域分类
				getOrder();
				handler.sendEmptyMessage(SUCCESS_GET_CONTACT);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_return:
			this.finish();
			break;
		case R.id.id_type:
			showDialogPopup(R.id.id_type);
			break;
		case R.id.id_area:
			showDialogPopup(R.id.id_area);
			break;
		case R.id.id_hot:
			showDialogPopup(R.id.id_hot);
			break;
		}
	}
	
	/**
	 * The type and area adapters are built on the first use after their list has arrived and then
	 * kept. The order adapter is rebuilt on every open.
	 */
	protected void showDialogPopup(int id) {
		// 用AlertDialog显示选项列表
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case R.id.id_type:
			if (cateAdapter == null && sortlist != null) {
				cateAdapter = new CateAdapter(this, sortlist);
			}
			builder.setAdapter(cateAdapter, new cateChosePopupListener());
			break;
		case R.id.id_area:
			if (sortAdapter == null && arealist != null) {
				sortAdapter = new SortAdapter(this, arealist);
			}
			builder.setAdapter(sortAdapter, new areaChosePopupListener());
			break;
		case R.id.id_hot:
			// orderlist comes from getOrder on the startup thread, so this dialog always offers
			// the same three entries.
			SortAdapter orderAdapter = new SortAdapter(this, orderlist);
			builder.setAdapter(orderAdapter, new orderPopupListener());
			break;
		}
		;
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Applies a type choice: the chosen row's id becomes classid for the next page request, and
	 * its name labels the type button and the title.
	 */
	class cateChosePopupListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// removeAll(datalist) empties the shared list in place, so the adapter, which holds
			// the same list, shows no rows after the notify.
			datalist.removeAll(datalist);
			HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
			((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
			// page 1 and finish true together let the next scroll to the end request the first
			// page under the new filter, while the reply handler drops any reply still in flight.
			page = 1;
			finish = true;
			classid = sortlist.get(which).id;
			wholeUrl = Constants.serverUrl+"/unit_api.php?class_id=" + classid + "&area_id=" + areaId;
			String name = sortlist.get(which).name;
			// replace removes every occurrence of the double dash, not only the leading one:
			// "－－abc" becomes "abc".
			if(name.startsWith("－－"))
				name = name.replace("－－", "");
			btnType.setText(name);
			// The title is rebuilt from titleString each time, so a second type choice replaces
			// the first name instead of appending to it.
			titleView.setText(titleString + " · " + name);
		}
	}

	/**
	 * Performs the same reset as the type choice, but sets areaId and leaves the title unchanged.
	 */
	class areaChosePopupListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			datalist.removeAll(datalist);
			HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
			((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
			page = 1;
			finish = true;
			areaId = arealist.get(which).id;
			wholeUrl = Constants.serverUrl+"/unit_api.php?class_id=" + classid + "&area_id=" + areaId;
			String name = arealist.get(which).name;
			if(name.startsWith("－－"))
				name = name.replace("－－", "");
			btnArea.setText(name);
		}
	}

	/**
	 * Performs the same reset, but sets orderId, which the next page request sends as its order
	 * parameter.
	 */
	class orderPopupListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			datalist.removeAll(datalist);
			HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
			((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
			page = 1;
			finish = true;
			orderId = orderlist.get(which).id;
			wholeUrl = "fefefe";
			String name = orderlist.get(which).name;
			if(name.startsWith("－－"))
				name = name.replace("－－", "");
			btnSort.setText(name);
		}
	}
	/**
	 * Builds the three fixed sort entries with ids "1", "2" and "3"; the chosen id is put into the
	 * page URL unchanged.
	 */
	private void getOrder(){
		orderlist = new ArrayList<SortData>();
		SortData s = new SortData();
		s.id = "1";
		s.name = "默认";
		orderlist.add(s);
		s = new SortData();
		s.id = "2";
		s.name = "距离";
		orderlist.add(s);
		s = new SortData();
		s.id = "3";
		s.name = "评分";
		orderlist.add(s);
	}

	/**
	 * Opens DetailActivity with the tapped row's store id and the current type button text as its
	 * title.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position,	long id) {
			// the loading footer is not a store
			if (position >= datalist.size()) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("storeID", ((PoiListItem) v).getStoreId());
			intent.putExtra("title", btnType.getText());
			intent.setClass(NearActivity.this, DetailActivity.class);
			NearActivity.this.startActivity(intent);
		}
	};
	 /**
	  * Gate for paging: true lets the next scroll to the end start a request. onScroll clears it
	  * while a request runs, the reply handler sets it again only after a non-empty page, and each
	  * filter choice sets it back to true.
	  */
	 Boolean finish=true;
	// 继承OnScrollListener实现分页的类
		public final class MyOnScrollListener implements AbsListView.OnScrollListener {
			protected static final int GET_DATA_SUCCESS = 0;

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// End detection example: with 10 rows above, 5 visible and 15 in total (the footer
				// counts), 10 + 5 == 15 and a request may start.
				int totalItem = firstVisibleItem + visibleItemCount;
				if (totalItem == totalItemCount) {
					if(finish){
						finish = false;
						// The previous reply removed the footer, so it is attached again to show
						// loading while this page is fetched.
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(listfooter);// 设置列表底部视图
						}
						// Each request captures its own number; if request 3 is in flight and a
						// filter choice leads to request 4, the reply carrying arg1 3 no longer
						// equals request and is dropped.
						final int load = ++request;
						new Thread() {
							public void run() {
								StoreService storeService = new StoreService();
								List<PoiItemData> storeList = null;
								try {
									// The URL is rebuilt here from the fields as they stand when
									// the thread runs, so any wholeUrl set by a dialog listener is
									// replaced before it is read.
									wholeUrl = Constants.serverUrl+"/unit_api.php?class_id=" + classid + "&area_id=" + areaId + "&p=" + page + "&x=" + Location.x + "&y=" + Location.y + "&order=" + orderId;
									// Any exception leaves storeList null, which the handler
									// reports as a service error.
									storeList = storeService.getStoresAll(classid, Integer.toString(page), "", wholeUrl);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = GET_DATA_SUCCESS;
								msg.obj = storeList;
								msg.arg1 = load;
								mHandler.sendMessage(msg);
							}
						}.start();
					}
				}
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			}

			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					msg.what = GET_DATA_SUCCESS;
					@SuppressWarnings("unchecked")
					List<PoiItemData> result = (List<PoiItemData>) msg.obj;
					// A filter chosen while the request ran has emptied the list (and set finish)
					// or started a newer request: this reply belongs to the old filter.
					if (finish || msg.arg1 != request) {
						return;
					}
					// On failure the footer is removed and finish stays false from onScroll, so no
					// further page is requested until a filter choice resets the gate.
					if (result == null) {
						Toast
								.makeText(NearActivity.this,
										R.string.service_exception,
										Toast.LENGTH_SHORT).show();
						list.removeFooterView(listfooter);
					} else {
						datalist.addAll(result);
						// A non-empty page removes the footer, refreshes the rows and advances
						// page; onScroll attaches the footer again for the next request.
						if(result.size() > 0){
							if (list.getFooterViewsCount() > 0) {
								list.removeFooterView(listfooter);
							}
							HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
							((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
							page++;
							finish = true;
						}
						else{
							// 移除FootView
							list.removeFooterView(listfooter);
							// An empty page ends paging for this filter; only a new filter choice
							// sets finish back to true.
							finish = false;
						}
					}
				}
			};
		}

	/**
	 * Renders the rows of datalist as PoiListItem views. Each image is requested from
	 * asyncImageLoader, and a cached image is shown at once while a missing one shows a
	 * placeholder until its callback fires.
	 */
	public class PoiResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<PoiItemData> storeSimpleItem;

		public PoiResultAdapter(final Context context, final List<PoiItemData> storeSimpleItem) {
			this.mInflater = LayoutInflater.from(context);
			this.storeSimpleItem = storeSimpleItem;
		}

		public int getCount() {
			return storeSimpleItem.size();
		}

		public Object getItem(final int position) {
			return null;
		}

		public long getItemId(final int position) {
			return 0;
		}

		/**
		 * Recycled rows keep their ViewHolder in the tag, so only newly inflated rows cast the
		 * view; all row fields and the image are then reset from itemData.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			PoiItemData 
			itemData = storeSimpleItem.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resultitem, null);
				holder.item = (PoiListItem) convertView;
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item.setPoiData(itemData.name, itemData.price, itemData.address, 50, false, false, false, false, itemData.qu, itemData.fenlei);
			holder.item.setStoreId(itemData.id);
			holder.item.setDistanceText(itemData.distance);
			holder.item.rate.setRating(itemData.rate);
			
			// The image view is tagged with its URL so the load callback can find it again by that
			// tag.
			holder.item.img.setTag(itemData.imgurl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(100, 100, itemData.imgurl,
			holder.item.img, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,
						ImageView imageView, String imageUrl) {
					// The lookup is by URL, so if this row has been recycled for another store,
					// the view is not found and the late drawable is not applied to it.
					ImageView imageViewByTag = (ImageView) list
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// Without a cached image the view shrinks to wrap the loading placeholder; the
			// callback later switches it to fill the row.
			if (cachedImage == null) {
				holder.item.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				holder.item.img.setImageResource(R.drawable.placeholder_loading);
			} else {
				holder.item.img.setImageDrawable(cachedImage);
			}
			
			return convertView;
		}

	}

	private class ViewHolder {
		PoiListItem item;
	}

	/**
	 * With an AreaAdapter at its top level, a choice sets the type index and replaces filterData
	 * with an empty list; at a lower level, only row 0 resets the index and empties both mData and
	 * filterData, leaving filterData pointing at mData.
	 */
	class areaPopupListener implements DialogInterface.OnClickListener {
		AreaAdapter mAdapter;

		public areaPopupListener(final ListAdapter adapter) {
			this.mAdapter = (AreaAdapter) adapter;
		}

		public void onClick(final DialogInterface dialog, final int which) {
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

}
