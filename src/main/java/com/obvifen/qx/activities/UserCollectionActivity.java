/*
 * A paged store list that fills itself as the user scrolls. When the last row becomes visible, a
 * background thread asks StoreService.getStoresAll for the current page. It passes the fixed class
 * id "1" and the uid taken from the intent. The main-thread handler appends the results to
 * datalist, which the adapter shows directly, then advances page. A footer view is shown while a
 * request is pending and removed when it ends. Tapping a row opens DetailActivity with that row's
 * store id, and the three filter buttons open a selection dialog.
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
import android.widget.Toast;

import com.obvifen.qx.adapter.AreaAdapter;
import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.StoreService;
import com.obvifen.qx.widget.PoiListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCollectionActivity extends Activity implements View.OnClickListener {

	private String uid;
	private ListView list;
	private ImageView list_return;
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	private List<Map<String, Object>> filterData;
	private List<Map<String, Object>> mData;
	private View listfooter;
	/**
	 * 1-based number of the next page to request; it grows only after a non-empty page arrives.
	 */
	private int page;
	private boolean isLoadingRemoved = false;
	private LinearLayout mainlayout;
	AsyncImageLoader asyncImageLoader;
	private File cache;
	protected static final int SUCCESS_GET_CONTACT = 0;
	/**
	 * The same list object is handed to PoiResultAdapter, so addAll on it followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private List<PoiItemData> datalist;
	private String classid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult);
		asyncImageLoader = new AsyncImageLoader(this);
		Intent i=getIntent();
		uid=i.getExtras().getString("uid");
		datalist=new ArrayList<PoiItemData>();
		page=1;
		classid="1";
		list_return = (ImageView) findViewById(R.id.list_return);
		list_return.setOnClickListener(this);

		list = (ListView) findViewById(R.id.resultlist);
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		// The footer is added before setAdapter, so ListView wraps the adapter in a
		// HeaderViewListAdapter; the handler's cast to that type depends on this.
		list.addFooterView(listfooter);

		resultAdapter = new PoiResultAdapter(getApplicationContext(), datalist);
		list.setAdapter(resultAdapter);
		// The first page is requested by this listener, not by onCreate: with no stores and only
		// the footer, 0 + 1 == 1 meets the end-of-list condition.
		list.setOnScrollListener(new MyOnScrollListener());

		View btnArea = findViewById(R.id.id_area);
		btnArea.setOnClickListener(this);

		View btnType = findViewById(R.id.id_type);
		btnType.setOnClickListener(this);

		View btnSort = findViewById(R.id.id_hot);
		btnSort.setOnClickListener(this);
		list.setOnItemClickListener(mOnClickListener);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_area:
			showDialogPopup(R.id.id_area);
			
			break;
		case R.id.id_type:
			showDialogPopup(R.id.id_type);
			break;
		case R.id.id_hot:
			showDialogPopup(R.id.id_hot);			
			break;
		case R.id.list_return:
			finish();
			
			break;
		}
	}
	
	/**
	 * All three buttons build the dialog over sortAdapter, and the item listeners are empty, so
	 * picking an entry only closes the dialog.
	 */
	protected void showDialogPopup(int id) {

		// popup selection dialog for the clicked filter button
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);

		switch (id) {
		case R.id.id_area:
			
			localBuilder.setAdapter(sortAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			break;

		case R.id.id_type:
		case R.id.id_hot:
			localBuilder.setAdapter(sortAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			break;
		}
		localBuilder.create().show();
	}
	
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * True means another page may be requested. It is cleared while a request is in flight and
		 * stays false after an empty page or a failed request, so loading then stops for good.
		 */
		Boolean finish = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last row is visible. For example, 10 stores plus the footer give
			// total 11, and first 4 with 7 visible reaches 11.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& finish) {
				finish = false;
				if (list.getFooterViewsCount() == 0)
					list.addFooterView(listfooter);
				new Thread() {
					public void run() {
						List<PoiItemData> storeSimpleItem = null;
						StoreService storeService = null;
						storeService = new StoreService();
						try {
							// Any exception leaves storeSimpleItem null, which the handler reports
							// as a service error.
							storeSimpleItem = storeService
									.getStoresAll(classid, Integer.toString(page), uid, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						// The same code is sent on success and failure; the handler tells them
						// apart by whether obj is null.
						msg.what = GET_DATA_SUCCESS;
						msg.obj = storeSimpleItem;
						mHandler.sendMessage(msg);
					};
				}.start();
				
			}
		}

		protected static final int GET_DATA_SUCCESS = 0;
		private Handler mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<PoiItemData> data = (List<PoiItemData>) msg.obj;
				if(data==null)
				{
					Toast.makeText(UserCollectionActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					// After a failure the footer goes away and finish stays false, so scrolling no
					// longer retries.
					list.removeFooterView(listfooter);
				}else{
				// New rows are appended to the shared list, never replacing earlier pages.
				datalist.addAll(data);
				if (data.size() > 0) {
					if (list.getFooterViewsCount() > 0)
						list.removeFooterView(listfooter);
					HeaderViewListAdapter ha = (HeaderViewListAdapter) list
							.getAdapter();
					((PoiResultAdapter) ha.getWrappedAdapter())
							.notifyDataSetChanged();
					page += 1;
					finish = true;
				} else {
					// An empty page marks the end of the data; finish stays false so no further
					// requests are made.
					list.removeFooterView(listfooter);
					finish = false;

				}
				}
			}
		};
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so the click handler reads the store id from
	 * the row view instead.
	 */
	public class PoiResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<PoiItemData> storeSimpleItem;

		public PoiResultAdapter(Context context, List<PoiItemData> list) {
			mInflater = LayoutInflater.from(context);
			this.storeSimpleItem = list;
		}

		public int getCount() {
			return storeSimpleItem.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {

			// Rows are recycled through the ViewHolder stored in the view tag, so every field
			// below must be rebound for each position.
			PoiItemData item = storeSimpleItem.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resultitem, null);
				holder.item = (PoiListItem) convertView;
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item.setPoiData(item.name, item.price,
					item.address, 50, false, false,
					false, false, item.qu, item.fenlei);
			holder.item.setStoreId(item.id);
			holder.item.setDistanceText(item.distance);
			holder.item.rate.setRating(item.rate);
			// Tagging the image with its URL lets the callback find the view still showing that
			// URL; a recycled row gets a new tag, so a late image for the old URL finds nothing
			// and is dropped.
			holder.item.img.setTag(item.imgurl);

			// loadDrawable for ImageView
			Drawable cachedImage = asyncImageLoader.loadDrawable(100, 100,
					item.imgurl, holder.item.img,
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

			// null means the image is not cached yet: a wrap-size placeholder is shown, and the
			// callback later swaps in the full-size image.
			if (cachedImage == null) {
				holder.item.img
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				holder.item.img
						.setImageResource(R.drawable.placeholder_loading);
			} else {
				holder.item.img.setImageDrawable(cachedImage);

			}

			return convertView;
		}
	}

	private class ViewHolder {

		PoiListItem item;

	}
	
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the loading footer is not a store
			if (position >= datalist.size()) {
				return;
			}

			Intent i = new Intent();
			// Each row is a PoiListItem inflated in getView, which also set its store id.
			i.putExtra("storeID", ((PoiListItem) view).getStoreId());
			i.setClass(UserCollectionActivity.this, DetailActivity.class);
			startActivity(i);

		}
	};
	
	/*
	 * popup listener for area select
	 */
	class areaPopupListener implements DialogInterface.OnClickListener {
		AreaAdapter mAdapter;

		public areaPopupListener(ListAdapter areaAdapter) {
			this.mAdapter = (AreaAdapter) areaAdapter;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// At top level, a pick records the index and starts filterData as a new empty list;
			// below top level only entry 0 is handled, which clears both lists and makes
			// filterData share mData's list.
			if (mAdapter.isTopLevel() == true) {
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
