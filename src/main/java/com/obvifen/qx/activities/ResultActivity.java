/*
 * Shows a paged list of stores that can be filtered by category, area and sort order. onCreate
 * reads the starting filters from the launching intent and loads the fixed sort options. A
 * background thread fetches the two-level category tree and the area list, then posts to the UI
 * handler, which reveals the sort bar and locates the starting category rows. MyOnScrollListener
 * requests the next page on a worker thread whenever the list's last row shows and no load is
 * running. Every filter change clears datalist, sets page back to 1 and sets finish, so the next
 * scroll callback fetches page one with the new parameters.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.adapter.AreaAdapter;
import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.beans.TelSortData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.Location;
import com.obvifen.qx.tools.StoreService;
import com.obvifen.qx.widget.PoiListItem;
import com.obvifen.qx.widget.TelSortItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultActivity extends Activity implements View.OnClickListener {
	AreaAdapter areaAdapter = null;
	String areaId;
	String typeId;
	String orderId;
	ListAdapter resultAdapter = null;
	private LinearLayout mainlayout;
	private List<Map<String, Object>> mData;
	private List<Map<String, Object>> filterData;
	private ListView list;
	String titleString;
	Button btnArea;
	Button btnType;
	Button btnSort;
	private LayoutInflater inflater;
	private PopupWindow menuWindow;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	List<SortData> sortlist;
	List<SortData> orderlist;
	List<SortData> arealist;
	private View listfooter;
	private File cache;
	TextView titleView;
	//首次进入获取排序listview位置list1id是一级 list2id是二级
	String list1id;
	String list2id;
	/**
	 * Index in sortdatalist1 of the first-level row last clicked in the popup;
	 * orginsortlistposition is the row whose child was last committed, which decides whether
	 * sublistposition is highlighted when that row is browsed again.
	 */
	int sortlistposition;
	int orginsortlistposition;
	int sublistposition;
	String className;
	private boolean isLoadingRemoved = false;
	/**
	 * Next page number to request; every filter change resets it to 1, and it advances only after
	 * a non-empty page arrives.
	 */
	private int page = 1;
	/** Counts the page requests; a reply is used only while it answers the latest one. */
	private int request = 0;
	/**
	 * The same list object is handed to PoiResultAdapter, so clearing or filling it here and
	 * calling notifyDataSetChanged updates the rows; it is changed only from UI-thread callbacks.
	 */
	private List<PoiItemData> datalist = new ArrayList<PoiItemData>();
	AsyncImageLoader asyncImageLoader;
	/**
	 * The loader thread only checks whether this is empty: any non-empty value makes it rebuild
	 * the full query from classid, areaId, page and orderId before fetching.
	 */
	private String wholeUrl = "";
	private String classid;
	/**
	 * True when another page may be requested. The scroll listener clears it while a request runs,
	 * and it stays false after an empty page, so paging stops until a filter change sets it back.
	 */
	Boolean finish = true;
	ListAdapter adapter2 = null;



	private class ViewHolder {
		PoiListItem item;
	}

	private class SortViewHolder {
		TelSortItem item;
	}


	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread after
	 * getSortList's worker has filled sortdatalist1 and arealist.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS_GET_CONTACT) {
				sortbar.setVisibility(View.VISIBLE);
				findposition();
			}
		}
	};


	private ImageView list_return;
	protected static final int SUCCESS_GET_CONTACT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult);
		sortdatalist2 = new ArrayList<TelSortData>();
		asyncImageLoader = new AsyncImageLoader(this);
		Intent intent = getIntent();

		// getExtras() is dereferenced without a check, so the launching intent must carry extras,
		// at least classId and title.
		classid = intent.getExtras().getString("classId");
		list1id = classid;

		fortypeid = classid;
		titleString = intent.getExtras().getString("title");
		className = titleString;



		titleView = (TextView) findViewById(R.id.navtitle);

		if (intent.getExtras().containsKey("typeName")) {
			titleView.setText(titleString + " · " + intent.getExtras().getString("typeName"));
		} else {
			titleView.setText(titleString);
		}


		sortbar = (LinearLayout) findViewById(R.id.sort);
		list_return = (ImageView) findViewById(R.id.list_return);
		list_return.setOnClickListener(this);

		list = (ListView) findViewById(R.id.resultlist);
		// Adding the footer before setAdapter makes the ListView wrap the adapter in a
		// HeaderViewListAdapter, which is why the filter handlers cast list.getAdapter() and
		// unwrap it.
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
		list.addFooterView(listfooter);
//这里是结果页面用adapter 这个adapter再给这个ListView设置一个OnCLickListener 就可以进入结果页面了
		resultAdapter = new PoiResultAdapter(getApplicationContext(), datalist);
		list.setAdapter(resultAdapter);
		// The load condition also holds when only the footer row is in view, so the first page is
		// requested from this listener rather than from onCreate.
		list.setOnScrollListener(new MyOnScrollListener());

		btnArea = (Button) findViewById(R.id.id_area);
		btnArea.setOnClickListener(this);
		btnType = (Button) findViewById(R.id.id_type);
		btnType.setOnClickListener(this);
		btnSort = (Button) findViewById(R.id.id_hot);
		btnSort.setOnClickListener(this);

		if (intent.getExtras().containsKey("areaId")) {
			areaId = intent.getExtras().getString("areaId");
			wholeUrl ="something";
			btnArea.setText(intent.getExtras().getString("areaName"));
		}
		list2id = "0";
		// A typeId extra narrows the query to that child category and becomes the second-level id
		// that findposition searches for; otherwise list2id stays "0".
		if (intent.getExtras().containsKey("typeId")) {
			typeId = intent.getExtras().getString("typeId");
			wholeUrl ="something";
			btnType.setText(intent.getExtras().getString("typeName"));
			classid = typeId;
			list2id = typeId;
		}

		list.setOnItemClickListener(mOnClickListener);
		// getOrder fills orderlist at once; getSortList fills sortdatalist1 and arealist later on
		// a worker thread, so the popups that read them depend on that fetch having finished.
		getOrder();
		getSortList();

	}

	private void getSortList() {

		new Thread() {
			public void run() {

				GetJsonData data = new GetJsonData();
				String u = Constants.serverUrl + "/unit_class_api.php";
				sortdatalist1 = data.getTelSortData(u);
				arealist = data.getSortData(Constants.serverUrl + "/sort_api.php"
						+ "?type=" + 1);

				// Posted only after both fetches return, so findposition never runs before
				// sortdatalist1 is assigned.
				handler.sendEmptyMessage(SUCCESS_GET_CONTACT);

			}
		}.start();
	}


	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			// the loading footer is not a store
			if (position >= datalist.size()) {
				return;
			}
			// Jump to the details activity
			Intent intent = new Intent();
			// getItem always returns null, so the store id is read back from the PoiListItem row
			// that getView filled.
			intent.putExtra("storeID", ((PoiListItem) v).getStoreId());
			// Passes the typeName extra from the launching intent, not the category chosen in the
			// popup.
			intent.putExtra("title", ResultActivity.this.getIntent().getExtras().getString("typeName"));
			intent.setClass(ResultActivity.this, DetailActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.list_return:
				ResultActivity.this.finish();
				break;
			case R.id.id_area:
				showDialogPopup(R.id.id_area);
				break;
			case R.id.id_type:
				showSortList();
				break;
			case R.id.id_hot:
				showDialogPopup(R.id.id_hot);
				break;
		}
	}


	private boolean list_display = false;
	ListAdapter resultlistAdapter = null;
	/**
	 * Shows a full-screen popup below btnSort with two lists: first-level categories on one side
	 * and the children of the selected one on the other.
	 */
	protected void showSortList() {
		if (!list_display) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.tel_sort_list, null);
			menuWindow = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			menuWindow.setFocusable(true); // 让popwindow获取焦点
			menuWindow.setBackgroundDrawable(new BitmapDrawable()); // 这一步很关键，不然前面所说的点击空白处popwindow不会消失的功能就实现不了
			menuWindow.setOutsideTouchable(true); // 设置可以在外部触摸收起
			menuWindow.update();
			menuWindow.showAsDropDown(btnSort, -0, 0);


			sortlistview = (ListView) layout.findViewById(R.id.tel_resultlist);
			sublistview = (ListView) layout.findViewById(R.id.tel_resultlist2);

			resultlistAdapter = new SorListAdapter(this, sortdatalist1,0);
			sortlistview.setAdapter(resultlistAdapter);
			adapter2 = new SorListAdapter(this, sortdatalist2,1);
			sublistview.setAdapter(adapter2);
			// Refilled from the first-level row last clicked, because browsing a row without
			// choosing a child leaves sortdatalist2 holding that row's children.
			sortdatalist2.removeAll(sortdatalist2);
			sortdatalist2.addAll(sortdatalist1.get(sortlistposition).td);
			BaseAdapter ada = (BaseAdapter)sublistview.getAdapter();
			ada.notifyDataSetChanged();
			((SorListAdapter)sortlistview.getAdapter()).setSelectItem(sortlistposition);
			((SorListAdapter)sublistview.getAdapter()).setSelectItem(sublistposition);

			sublistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Choosing a child commits the filter: the store list is cleared, and the next
					// scroll callback loads page one of this category.
					sublistposition = position;

					String name = sortdatalist2.get(position).name;
					// 适时刷新
					datalist.removeAll(datalist);
					// The footer may have been removed after an earlier load, so it is re-added to
					// show loading and to give the scroll condition a last row.
					if (list.getFooterViewsCount() == 0) {
						list.addFooterView(listfooter);
					}
					HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
					((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
					page = 1;
					// Setting finish also makes mHandler drop any reply still pending for the old
					// category.
					finish = true;
					classid = sortdatalist2.get(position).id;
					wholeUrl = Constants.serverUrl + "/unit_api.php" + "?p=" + page + "&range="
							+ areaId + "&class_id=" + classid;

					btnType.setText(name);

					titleView.setText(className+" · "+name);
					menuWindow.dismiss();
					list_display = false;
					// Records which parent the committed child belongs to, so reopening or
					// browsing back to it restores the child highlight.
					orginsortlistposition = sortlistposition;
				}
			});

			sortlistview.setOnItemClickListener(sortlistOnClickListener);

		} else {
			list_display = false;
			menuWindow.dismiss();
		}
	}

	/**
	 * Clicking a first-level row usually just browses its children; only row 0 applies a filter
	 * straight away.
	 */
	private AdapterView.OnItemClickListener sortlistOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			sortlistposition = position;

			// Row 0 is applied directly with class_id 0, and the title shows that row's name alone
			// instead of "parent · child".
			if (position == 0) {
				((SorListAdapter)sortlistview.getAdapter()).setSelectItem(position);
				((SorListAdapter)sortlistview.getAdapter()).notifyDataSetInvalidated();
				sortdatalist2.removeAll(sortdatalist2);
				TelSortData itemData = sortdatalist1.get(position);


				sortdatalist2.addAll(itemData.td);
				BaseAdapter ada = (BaseAdapter)sublistview.getAdapter();
				ada.notifyDataSetChanged();


				datalist.removeAll(datalist);
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(listfooter);
				}
				HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
				((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
				page = 1;
				finish = true;
				classid = "0";
				wholeUrl = Constants.serverUrl + "/unit_api.php" + "?p=" + page + "&range="
						+ areaId + "&id=0" + "&class_id=" + classid;

				btnType.setText(itemData.name);
				titleView.setText(itemData.name);
				menuWindow.dismiss();
				list_display = false;

				orginsortlistposition = 0;


			}
			else {
				((SorListAdapter)sortlistview.getAdapter()).setSelectItem(position);

				((SorListAdapter)sortlistview.getAdapter()).notifyDataSetInvalidated();
				sortdatalist2.removeAll(sortdatalist2);
				TelSortData itemData = sortdatalist1.get(position);
				// Saved so that a later child click can build the title as parent name · child
				// name.
				className = itemData.name;


				sortdatalist2.addAll(itemData.td);
				BaseAdapter ada = (BaseAdapter)sublistview.getAdapter();
				ada.notifyDataSetChanged();

				// Returning to the parent of the committed child highlights that child again; any
				// other parent starts with its first child highlighted.
				if (position == orginsortlistposition) {
					((SorListAdapter)sublistview.getAdapter()).setSelectItem(sublistposition);
				}
				else {
					((SorListAdapter)sublistview.getAdapter()).setSelectItem(0);
				}
			}



		}


	};

	ArrayList<TelSortData> sortdatalist2;
	private ListView sortlistview;
	private ListView sublistview;




	/**
	 * Builds a one-choice list dialog for the area or sort-order button; picking an entry clears
	 * the results and resets paging, so the next scroll callback reloads.
	 */
	protected void showDialogPopup(int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ListAdapter adapter;


		switch (viewId) {
			case R.id.id_area:
				// Created once and reused, so the dialog keeps listing the arealist that was in
				// place when the area dialog first opened.
				if (sortAdapter == null)
					sortAdapter = new SortAdapter(this, arealist);
				adapter = this.sortAdapter;

				builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
					// 点击
					public void onClick(DialogInterface dialog, final int which) {
						// 适时刷新
						datalist.removeAll(datalist);
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page = 1;
						finish = true;

						// The new area takes effect through the rebuilt query in the loader
						// thread, which reads areaId again.
						areaId = arealist.get(which).id;
						wholeUrl = Constants.serverUrl + "/unit_api.php" + "?class_id=" + classid + "&area_id=" + areaId;

						String name = arealist.get(which).name;
						// Entries may be marked with full-width dashes; replace removes every
						// occurrence, so "－－North" shows as "North" on the button.
						if (name.startsWith("－－")) {
							name = name.replace("－－", "");
						}
						btnArea.setText(name);



					}
				});
				break;
			case R.id.id_type:
				if (cateAdapter == null)
					cateAdapter = new CateAdapter(this, sortlist);
				adapter = this.cateAdapter;
				builder.setAdapter( adapter,new DialogInterface.OnClickListener() {
					// 点击
					public void onClick(DialogInterface dialog, int which) {
						// 适时刷新
						datalist.removeAll(datalist);
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page = 1;
						finish = true;

						classid = sortlist.get(which).id;
						wholeUrl = Constants.serverUrl + "/unit_api.php"  + "?class_id=" + classid + "&area_id=" + areaId;

						String name = sortlist.get(which).name;
						if (name.startsWith("－－")) {
							name = name.replace("－－", "");
						}
						btnType.setText(name);
						titleView.setText(titleString + " · " + name);
					}
				});
				break;
			case R.id.id_hot:
				// A fresh adapter over the three fixed entries from getOrder is built each time.
				SortAdapter orderAdapter = new SortAdapter(this, orderlist);
				adapter = orderAdapter;

				builder.setAdapter( adapter,new DialogInterface.OnClickListener() {
					// 点击
					public void onClick(DialogInterface dialog, int which) {
						// 适时刷新
						datalist.removeAll(datalist);
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page = 1;
						finish = true;


						// Becomes the order parameter of the next query: "1", "2" or "3", matching
						// the rows of orderlist.
						orderId = orderlist.get(which).id;
						wholeUrl = "fefefe";

						String name = orderlist.get(which).name;
						if (name.startsWith("－－")) {
							name = name.replace("－－", "");
						}
						btnSort.setText(name);



					}
				});
				break;
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Row adapter for the store list; it reads the activity's datalist directly, so the activity's
	 * notifyDataSetChanged calls refresh it.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private List<PoiItemData> storeSimpleItem;
		private LayoutInflater mInflater;

		public PoiResultAdapter(Context context, List<PoiItemData> data) {
			mInflater = LayoutInflater.from(context);
			this.storeSimpleItem = data;
		}

		@Override
		public int getCount() {
			return this.storeSimpleItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			// No item objects are exposed; the click listener reads the store id from the row view
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiItemData itemData = this.storeSimpleItem.get(position);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resultitem,
						null);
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
			// The URL tag ties the ImageView to the image it awaits; a recycled row gets a new
			// tag, so a late download no longer finds it.
			holder.item.img.setTag(itemData.imgurl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(100, 100, itemData.imgurl, holder.item.img, new AsyncImageLoader.ImageCallback() {

				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					// Looked up by tag instead of using the passed imageView, so the image lands
					// only on a row that still shows this URL.
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});

			// A null return is treated as not yet loaded: the placeholder shows at its natural
			// size until the callback sets the image at full size.
			if (cachedImage == null) {
				holder.item.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.item.img.setImageResource(R.drawable.placeholder_loading);

			} else {
				holder.item.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				holder.item.img.setImageDrawable(cachedImage);
			}
			return convertView;

		}
	}

	/**
	 * Adapter for both popup lists; the last constructor argument chooses first-level styling (0)
	 * or second-level styling (1).
	 */
	public class SorListAdapter extends BaseAdapter {
		/**
		 * -1 matches no position, so no row is highlighted until setSelectItem is called.
		 */
		private int selectItem = -1;
		// 1 marks the second-level list
		private int textColor = 0;
		private LayoutInflater mInflater;
		private List<TelSortData> storeSimpleItem;

		public SorListAdapter(Context context, List<TelSortData> data, int textTag) {
			mInflater = LayoutInflater.from(context);
			this.storeSimpleItem = data;
			textColor = textTag;
		}

		@Override
		public int getCount() {
			return this.storeSimpleItem.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TelSortData itemData = this.storeSimpleItem.get(position);
			SortViewHolder holder = null;

			if (convertView == null) {
				holder = new SortViewHolder();
				convertView = mInflater.inflate(R.layout.tel_sort_item,
						null);
				holder.item = (TelSortItem) convertView;

				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (SortViewHolder) convertView.getTag();
			}
			holder.item.setPoiData(itemData.name);
			if (textColor == 1) {
				holder.item.setTextColor();
				holder.item.img.setVisibility(View.VISIBLE);
			}

			// Selected row: white background with highlighted text, and in the second-level list a
			// 2-pixel indicator line under the name.
			if (position == selectItem) {
				if (textColor == 1) {
					holder.item.img.setImageResource(R.color.pager_indicator);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
					ll.setMargins(6, 0, 6, 2);
					holder.item.img.setLayoutParams(ll);
				}
				convertView.setBackgroundColor(Color.WHITE);
				Resources resource = getBaseContext().getResources();
				((TelSortItem) convertView).name.setTextColor(resource.getColorStateList(R.color.pager_indicator));
			} else if (textColor == 1) {
				// Unselected second-level row: 1-pixel divider line on white.
				holder.item.img.setImageResource(R.color.listitem_divide);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
				ll.setMargins(6, 0, 6, 1);
				holder.item.img.setLayoutParams(ll);
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				// Unselected first-level row: light grey background, so the selected parent stands
				// out in white.
				convertView.setBackgroundColor(Color.LTGRAY);
				Resources resource = getBaseContext().getResources();
				((TelSortItem) convertView).name.setTextColor(resource.getColorStateList(R.color.sort_list_text));
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}

	/**
	 * Fixed sort options in display order; their ids become the order parameter of the store
	 * query.
	 */
	private void getOrder() {
		orderlist = new ArrayList<SortData>();
		SortData s;
		s = new SortData();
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
	String fortypeid;
	ArrayList<TelSortData> sortdatalist1;
	ArrayList<String> sortdata;
	LinearLayout sortbar;

	/**
	 * Maps the starting ids from the intent to row indexes: list1id in sortdatalist1, then list2id
	 * among that row's children.
	 */
	private void findposition() {


		int i;
		for (i = 0;i <sortdatalist1.size();i++) {
			String id = sortdatalist1.get(i).id;
			// When nothing matches, sortlistposition keeps its default of 0, so the first row's
			// children are used.
			if (list1id.equals(id)) {
				sortlistposition = i;
				orginsortlistposition = i;
				break;
			}
		}
		// Appended without clearing, so this relies on sortdatalist2 still being empty when the
		// fetch completes.
		sortdatalist2.addAll(sortdatalist1.get(sortlistposition).td);
		if (sortdatalist2.size() != 0){
			for (i = 0;i <sortdatalist2.size();i++) {
				String id = sortdatalist2.get(i).id;
				// With no typeId extra, list2id is "0", so a child whose id is "0" gets the
				// highlight; with no match, sublistposition stays 0.
				if (list2id.equals(id)) {
					sublistposition = i;
					break;
				}
			}
		}

	}

	class areaPopupListener implements DialogInterface.OnClickListener {

		AreaAdapter mAdapter;

		public areaPopupListener(ListAdapter adapter) {
			this.mAdapter = (AreaAdapter)adapter;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (mAdapter.isTopLevel()) {
				mAdapter.setTypeIndex(which);
				mAdapter.getSelect();
				filterData = new ArrayList<Map<String, Object>>();

				((PoiResultAdapter) resultAdapter).notifyDataSetChanged();
			} else if (which == 0) {
				mAdapter.setTypeIndex(which);
				filterData.clear();
				mData.clear();
				filterData = mData;
			}
		}
	}




	/**
	 * Loads the next page when the last row shows, with a request counter so that replies to
	 * outdated requests are dropped.
	 */
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {




		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			// Example: 20 stores plus the footer give 21 items; with row 15 first and 6 rows
			// visible, 15 + 6 = 21, so a load starts if none is running.
			if (firstVisibleItem + visibleItemCount == totalItemCount && finish) {

				finish = false;
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(listfooter);
				}
				// Numbers this request; a filter change followed by a new scroll raises request
				// again, so the older reply's arg1 no longer matches.
				final int load = ++request;

				new Thread() {

					public void run() {

						StoreService service = new StoreService();
						List<PoiItemData> list1 = null;
						try {

							// Uses the current page, filters and Location coordinates, so a filter
							// changed while the previous page loaded still affects this request.
							if (!wholeUrl.equals("")) {
								wholeUrl = Constants.serverUrl + "/unit_api.php" + "?class_id=" + classid + "&area_id=" + areaId
								+"&p=" + page + "&x=" + Location.x + "&y=" + Location.y+ "&order=" + orderId;
							}

							// Any exception leaves list1 null, which the handler reports as a
							// service error.
							list1 = service.getStoresAll(
									classid,
									Integer.toString(page),
									"", wholeUrl);



						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = new Message();
						msg.what = GET_DATA_SUCCESS;
						msg.obj = list1;
						// The request number travels with the result so mHandler can tell which
						// load it answers.
						msg.arg1 = load;
						mHandler.sendMessage(msg);

					}

				}.start();

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		protected static final int GET_DATA_SUCCESS = 0;

		/**
		 * Created with the listener in onCreate on the main thread, so replies are applied on the
		 * UI thread, where datalist and the footer are changed.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<PoiItemData> result = (List<PoiItemData>) msg.obj;
				// A filter chosen while the request ran has emptied the list (and set finish) or
				// started a newer request: this reply belongs to the old filter.
				if (finish || msg.arg1 != request) {
					return;
				}
				// On failure the footer is removed, but finish stays false, so no new load starts
				// until a filter change sets finish again.
				if (null == result) {
					Toast.makeText(ResultActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					list.removeFooterView(listfooter);
				} else {
					datalist.addAll(result);
					// A non-empty page is shown, page advances, and finish allows the next load
					// when the user reaches the end again.
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0) {
							list.removeFooterView(listfooter);
						}
						// 由于返回的是HeaderViewListAdapter该对象继承listAdapter接口，所以getWrappedAdapter()
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page++;
						finish = true;
					} else {
						// An empty page ends paging: the footer goes away and finish stays false,
						// so reaching the bottom again does not query further.
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};
	}

}
