/*
 * Shows a paged list of offers loaded from the server and lets the user narrow it by a points
 * range, chosen in a dialog, and by a category and subcategory, chosen in a two-column popup.
 * Every filter change empties the shared newslist, re-adds the loading footer, resets page to 1,
 * sets finish back to true and bumps filter. The next scroll callback that reaches the list end
 * then fetches the first page anew. Pages are fetched on a background thread and handed to the
 * main thread through a Handler, which drops any page asked for under an older filter value.
 * Category data is loaded once at start, and the sort bar becomes visible only after that load
 * ends.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.beans.TelSortData;
import com.obvifen.qx.beans.TelePointData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.TelSortItem;
import com.obvifen.qx.widget.TelePointListItem;

import java.util.ArrayList;
import java.util.List;

public class TelePointActivity extends Activity{
	Button btnArea,btnSort,mydiscount;
	
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	
	List<SortData> areadata;
	
	private List<TelePointData> newslist = new ArrayList<TelePointData>();
	
	private ListView list ;
	ImageView img;
	private ProgressDialog progressDialog;
	
	private LayoutInflater inflater;
	private PopupWindow menuWindow;
	
	LinearLayout sortbar;
	  
	AsyncImageLoader asyncImageLoader;
	private View listfooter;
	/**
	 * Next page number to request; reset to 1 on a filter change and raised only after a non-empty
	 * page arrives.
	 */
	private int page = 1;
	/**
	 * The filter handlers write this, but the fetch thread rebuilds it from page, areaId and
	 * sortId before every request, so both filters always apply together.
	 */
	private String wholeUrl = "";
	/**
	 * Gate for loading: true lets the next end-of-list scroll start a fetch. It is false while a
	 * fetch is running, after an empty page (end of data) and after a failed one, until a filter
	 * change sets it true again.
	 */
	Boolean finish = true;
	/** Counts the filter changes; a page asked for under an earlier filter is dropped when it comes. */
	int filter = 0;
	String uid,cid,areaId,sortId;
	
	private ListView sortlist,sublist;
	
	/**
	 * datalist holds the top-level categories from the server. datalist2 holds the subcategories
	 * of the chosen one and is the same object the sub list adapter reads, so it is only ever
	 * cleared and refilled in place.
	 */
	ArrayList<TelSortData> datalist,datalist2;
	
	ListAdapter resultlistAdapter = null;
	ListAdapter adapter2 = null;
	private boolean list_display = false;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.tele_point_list);
        
        datalist2 = new ArrayList<TelSortData>();
  
        asyncImageLoader = new AsyncImageLoader(this);
    
        list = (ListView) findViewById(R.id.newslist);
        
        sortbar = (LinearLayout) findViewById(R.id.sort);
       
        btnArea = (Button) findViewById(R.id.id_area);
        btnArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialogPopup(R.id.id_area);	
			}
		});
        btnSort = (Button) findViewById(R.id.tel_btn_sort);
        btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSortList();
			}
		});
        // Must run before any area dialog opens, since the dialog adapter is built from areadata.
        getOrder();
      
        
    	// The footer is added before setAdapter, so the list wraps the adapter in a
    	// HeaderViewListAdapter; the filter and load handlers rely on that when they cast
    	// getAdapter() and unwrap it.
    	listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
    	list.addFooterView(listfooter);
        
        // The adapter keeps a reference to this same newslist, so clearing or appending here
        // followed by notifyDataSetChanged is how the rows change.
        resultAdapter = new PoiResultAdapter(getApplicationContext(), newslist); 	
    	list.setAdapter(resultAdapter); 
    	// With an empty list only the footer is visible, so the first onScroll already sees its
    	// last item equal the total and loads page 1.
    	list.setOnScrollListener(new MyOnScrollListener());
    	
    	list.setOnItemClickListener(new OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			// position indexes newslist directly, since the footer comes after all data rows.
    			// the loading footer is not a list entry
    			if (position >= newslist.size()) {
    				return;
    			}
    			String waprul = newslist.get(position).wap;
		        Intent i = new Intent();
		        i.putExtra("name", newslist.get(position).title);
		        i.putExtra("info", newslist.get(position).content);
		        i.putExtra("point", newslist.get(position).discount);
		        i.putExtra("time", newslist.get(position).time);
		        i.putExtra("cid", newslist.get(position).cid);
		        i.putExtra("img", newslist.get(position).imgrul);
		        i.putExtra("url", waprul);
		        i.putExtra("addressFlag", newslist.get(position).addressFlag);
		        i.setClass(TelePointActivity.this, TelePointMakeActivity.class);
		        
		        
		        startActivity(i);		
    	     }
    	 });
    	mydiscount = (Button) findViewById(R.id.btn_makediscount);
        mydiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.setClass(TelePointActivity.this, MyDiscountCategoryActivity.class);
				startActivity(resultIntent);
				
			}
		});
        img=(ImageView)findViewById(R.id.news_return);
		img.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		getSortList();
    }
    
    private void getSortList(){
    	// The network call runs off the main thread; the result is stored in datalist and the
    	// handler is signalled to show the sort bar, whether or not the call returned data.
    	new Thread(){
	        public void run(){
	        	GetJsonData data = new GetJsonData();
	        	String u = Constants.serverUrl + "/cut_class_api.php";
	        	datalist = data.getTelSortData(u);
	            handler.sendEmptyMessage(0);
	        }
	    }.start();
    }
    /**
     * Builds a fresh popup each time, with the categories on the left and the subcategories of the
     * highlighted one on the right. It expects datalist to be loaded and non-empty, since entry 0
     * fills the sub list when the popup opens.
     */
    protected void showSortList() {
    	if (!list_display)
		{
    		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tel_sort_list, null);
			menuWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
			menuWindow.setFocusable(true);
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.showAsDropDown(btnSort, 0, 0);
			
			sortlist = (ListView) layout.findViewById(R.id.tel_resultlist);
			sublist = (ListView) layout.findViewById(R.id.tel_resultlist2);
			
			// Tag 0 draws the category column gray with the chosen row white; tag 1 draws the
			// subcategory column all white.
			resultlistAdapter = new SorListAdapter(this, datalist, 0); 	
			sortlist.setAdapter(resultlistAdapter); 
			
			adapter2 = new SorListAdapter(this, datalist2, 1); 	
			sublist.setAdapter(adapter2); 
			
			// Refilled in place rather than assigned a new list, since adapter2 holds this very
			// object.
			datalist2.removeAll(datalist2);
      		TelSortData oneItemData = datalist.get(0);
      		datalist2.addAll(oneItemData.td);
      		BaseAdapter ada = (BaseAdapter) sublist.getAdapter();
            ada.notifyDataSetChanged();
			((SorListAdapter) sortlist.getAdapter()).setSelectItem(0);
			sublist.setOnItemClickListener(new OnItemClickListener() {

				// Picking a subcategory applies it alongside the current areaId and starts a
				// reload the same way the area dialog does.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				    //on click the item list is filtered by the chosen subcategory
					String sortName = datalist2.get(position).name;
				    newslist.removeAll(newslist);
					if (list.getFooterViewsCount() == 0)
						list.addFooterView(listfooter);
			    	HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
					PoiResultAdapter adp = (PoiResultAdapter) ha.getWrappedAdapter();
					adp.notifyDataSetChanged();
					page=1;
					finish=true;
					// The stale-page check in the load handler depends on this bump: a page still
					// loading for the old choice is dropped when it arrives.
					filter++;
					sortId = datalist2.get(position).id;
					wholeUrl = Constants.serverUrl + "/dianxinjf_list_api.php"+"?p=" + page+"&range="+areaId+"&id="+sortId;
					btnSort.setText(sortName);
					menuWindow.dismiss();
					list_display = false;
				}
			});
			
			sortlist.setOnItemClickListener(sortlistOnClickListener);
			
		}else
		{
			list_display = false;
			menuWindow.dismiss();
		}
	}
    
    /**
     * Entry 0 acts as a full choice: it clears the subcategory filter and reloads at once. Any
     * other entry only highlights itself and swaps in its subcategories, and no reload happens
     * until a subcategory is picked.
     */
    private AdapterView.OnItemClickListener sortlistOnClickListener = new AdapterView.OnItemClickListener() {
		
    	@Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			//on click filter items by category
			if (position == 0) { //its "all categories" option
				((SorListAdapter) sortlist.getAdapter()).setSelectItem(position);
				((SorListAdapter) sortlist.getAdapter()).notifyDataSetInvalidated();
				
				datalist2.removeAll(datalist2); //clear items from second list
				
				TelSortData oneItemData = datalist.get(position);
				datalist2.addAll(oneItemData.td);
				
				BaseAdapter ada = (BaseAdapter) sublist.getAdapter();
	            ada.notifyDataSetChanged(); //refresh second list
	            
	            newslist.removeAll(newslist);
				if (list.getFooterViewsCount() == 0)
					list.addFooterView(listfooter);
		    	HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
				PoiResultAdapter adp = (PoiResultAdapter) ha.getWrappedAdapter();
				adp.notifyDataSetChanged();
				page=1;
				finish=true;
				filter++;
				// "0" is sent as the id, so the next fetch asks for every category within the
				// current area.
				sortId = "0";
				wholeUrl = Constants.serverUrl + "/dianxinjf_list_api.php"+"?p=" + page+"&range="+areaId+"&id=0";
				btnSort.setText("全部");
				menuWindow.dismiss();
				list_display = false;
	            
			} else {
				//update list
				((SorListAdapter) sortlist.getAdapter()).setSelectItem(position); //get only selected item to be highlighted
				((SorListAdapter) sortlist.getAdapter()).notifyDataSetInvalidated(); //refresh list
				datalist2.removeAll(datalist2); //clear items from second list
				
				TelSortData oneItemData = datalist.get(position);
				datalist2.addAll(oneItemData.td);
				
				BaseAdapter ada = (BaseAdapter) sublist.getAdapter();
	            ada.notifyDataSetChanged(); //refresh second list
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		}
	};
	
	/**
	 * Only the area button is handled; any other id falls through and shows a dialog with no
	 * items.
	 */
	protected void showDialogPopup(int id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
	    switch (id) {
		case R.id.id_area:
			
			// The adapter is built once and reused by later dialogs, so it keeps reading the
			// areadata list it was given at first open.
			if(sortAdapter == null)
				sortAdapter = new SortAdapter(this,areadata);
			 
		    builder.setAdapter(sortAdapter,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newslist.removeAll(newslist);
						if (list.getFooterViewsCount() == 0)
							list.addFooterView(listfooter);
				    	HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
						PoiResultAdapter adp = (PoiResultAdapter) ha.getWrappedAdapter();
						adp.notifyDataSetChanged();
						page=1;
						finish=true;
						filter++;
						// which is the index of the tapped row in areadata, so its id becomes the
						// range value of the next request; for example, row 2 sends range=2.
						areaId = areadata.get(which).id;
						wholeUrl = Constants.serverUrl + "/dianxinjf_list_api.php"+"?p=" + page+"&range="+areaId;
						String name = areadata.get(which).name;
						btnArea.setText(name);
					}
				});
	    	break;
		default:
			break;	
		}		
	    
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
    
    /**
     * Adapter for both popup columns. The textTag passed in picks the column style, and selectItem
     * marks the highlighted row; it starts at -1, so no row is lit until one is chosen.
     */
    public class SorListAdapter extends BaseAdapter{
    	private List<TelSortData> storeSimpleItem;
    	private LayoutInflater mInflater;
    	private int selectItem = -1;
    	private int textColor = 0;
    	
    	public void setSelectItem(int item){
    		selectItem = item;
    	}
    	
    	public SorListAdapter(Context context,List<TelSortData> s, int textTag){
		   mInflater = LayoutInflater.from(context);
		   storeSimpleItem = s;
		   textColor = textTag;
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
	
		/**
		 * Rows are recycled through the holder in the tag, so the background is set on every call.
		 * For example, in the category column with selectItem 2, row 2 turns white and every other
		 * row light gray, while in the subcategory column every row stays white.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
	
			TelSortData itemData = storeSimpleItem.get(position);
	
			SortViewHolder holder;
			if (convertView == null) {
				holder = new SortViewHolder();
	
				convertView = mInflater.inflate(R.layout.tel_sort_item, null);
	
				holder.item = (TelSortItem) convertView;
	
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (SortViewHolder) convertView.getTag();
			}
			
			holder.item.setPoiData(itemData.name);
			
			if(textColor == 1){
				holder.item.setTextColor();
				convertView.setBackgroundColor(Color.WHITE);
			}else{
				convertView.setBackgroundColor(Color.LTGRAY);
			}

			if(position == selectItem){
				convertView.setBackgroundColor(Color.WHITE);
			}else{
				if(textColor == 1){

				}else{
					convertView.setBackgroundColor(Color.LTGRAY);
				}
				
			}
			
			return convertView;
		}
    }
    /**
     * Keeps the inflated row, cast to its item type, in the row's tag so a recycled view skips the
     * cast.
     */
    private class SortViewHolder {
   	 	TelSortItem item;
	}
    
    /**
     * Fills the area choices with a fixed list; each id, from "0" for all through "4", is what the
     * server receives as range.
     */
    private void getOrder(){
    	areadata = new ArrayList<SortData>();
    	
    	SortData s = new SortData();
    	s.id = "0";
		s.name = "积分范围：全部";
		areadata.add(s);
    	
		SortData s1 = new SortData();
		s1.id = "1";
		s1.name = "1-3000积分";
		areadata.add(s1);
		
		SortData s2 = new SortData();
		s2.id = "2";
		s2.name = "3000-4000积分";
		areadata.add(s2);	
		
		SortData s3 = new SortData();
		s3.id = "3";
		s3.name = "4000-5000积分";
		areadata.add(s3);
		
		SortData s4 = new SortData();
		s4.id = "4";
		s4.name = "大于5000积分";
		areadata.add(s4);
    }
    /**
     * Runs on the main thread; message 0 comes from getSortList when the category load ends.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message message){
            if(message.what == 0){
                 sortbar.setVisibility(View.VISIBLE);
            }

        }
   };
    /**
     * Creates the dialog and sets its message, but does not show it.
     */
    private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}
  //重写OnScrollListener类实现自定义监听类
	 public final class MyOnScrollListener implements OnScrollListener
	 {
		protected static final int GET_DATA_SUCCESS = 0; 
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {		

		}

		/**
		 * Fires on scrolls and on layout changes. When the last visible position equals the total,
		 * which counts the footer, and no load is running, it starts one. For example, first 5
		 * plus 6 visible is 11, equal to 10 rows plus the footer, so the next page is asked for.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItem = firstVisibleItem + visibleItemCount;  
            if (lastItem == totalItemCount) { 
            	if (finish) {
            		// Cleared before the thread starts so that repeated callbacks while scrolling
            		// cannot launch a second request for the same page.
            		finish = false;
            		if (list.getFooterViewsCount() == 0)
            			list.addFooterView(listfooter);
            		// The filter value at request time travels in arg1, so the handler can tell
            		// whether the answer still matches the list on screen.
            		final int asked = filter;
	            	new Thread() {								
							public void run() {																
					        	List<TelePointData> hlist = null;
								try {	
									GetJsonData gj = new GetJsonData();	
									
						        	wholeUrl = Constants.serverUrl + "/dianxinjf_list_api.php"+"?p=" + page+"&range="+areaId+"&id="+sortId;
									hlist = gj.getTelePointList(wholeUrl);								
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = GET_DATA_SUCCESS;
								msg.obj = hlist;
								msg.arg1 = asked;
								mHandler.sendMessage(msg);
						}
					}.start();
            	}
            } 
		}
		/**
		 * Created together with the listener in onCreate on the main thread, so results are
		 * applied on the thread that may touch the list and newslist.
		 */
		private Handler mHandler = new Handler() {			
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;				
				List<TelePointData> result = (List<TelePointData>) msg.obj;
				// the filter changed while this page was asked for: the rows now shown are another's
				if (msg.arg1 != filter) {
					return;
				}
				// A failed load removes the footer and leaves finish false, so loading stops until
				// a filter change resets it.
				if (result == null) {
					Toast.makeText(TelePointActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					list.removeFooterView(listfooter);
				} else {
					newslist.addAll(result);						
			    	// A non-empty page is shown and the next page unlocked, and the footer is
			    	// re-added when the next fetch starts. An empty page means no more data, so
			    	// loading stops.
			    	if (result.size() > 0) {
			    		if (list.getFooterViewsCount() > 0)
			    			list.removeFooterView(listfooter);
				    	HeaderViewListAdapter ha = (HeaderViewListAdapter) list
						.getAdapter();
			    	    PoiResultAdapter adapter = (PoiResultAdapter) ha.getWrappedAdapter();
			    	    adapter.notifyDataSetChanged();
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
		
		/**
		 * It receives the activity's own newslist, so the activity's clears and appends reach it
		 * directly.
		 */
		public class PoiResultAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private TelePointListItem item;
			private List<TelePointData> newslist;
			
			public PoiResultAdapter(Context context, List<TelePointData> storeSimpleItem) {
			   mInflater = LayoutInflater.from(context);
			   newslist = storeSimpleItem;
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

			public View getView(int position, View convertView, ViewGroup parent) {

				TelePointData hitem = newslist.get(position);

				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();

					convertView = mInflater.inflate(R.layout.tele_point_item, null);
					item = (TelePointListItem)convertView;
					holder.hi = item;
					convertView.setTag(holder);
					convertView.setId(position);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
					
					// Tagging the image view with its URL lets the load callback find the row by
					// tag. If the view was recycled for another item in the meantime, its tag no
					// longer matches and the image does not land on the wrong row.
					holder.hi.img.setTag(hitem.imgrul);

					Drawable asyndrawable = asyncImageLoader.loadDrawable(10000,10000,
							hitem.imgrul, holder.hi.img, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(final Drawable imageDrawable, 
														final ImageView imageView, 
														final String imageUrl) {
									ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
									
									if (imageViewByTag != null) {
										imageViewByTag.setLayoutParams(new LayoutParams(
												LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
										imageViewByTag.setScaleType(ScaleType.FIT_XY);
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							});

					// A null result means the image is not ready yet, so a placeholder shows until
					// the callback above replaces it.
					if (asyndrawable == null) {
						holder.hi.img.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						holder.hi.img.setScaleType(ScaleType.FIT_XY);
						holder.hi.img.setImageResource(R.drawable.placeholder_loading);
					} else {
							holder.hi.img.setImageDrawable(asyndrawable);
					}
					holder.hi.setPoiData(hitem.title, hitem.content, hitem.time, hitem.discount);
					// The item rides on the button tag, so a click reads the data bound last to
					// this recycled row, not the item it was first created for.
					holder.hi.btnmake.setTag(hitem);
					holder.hi.btnmake.setOnClickListener(new OnClickListener() {						
						public void onClick(View v) {
							TelePointData data = (TelePointData) v.getTag();
					        Intent i = new Intent();
					        i.putExtra("name", data.title);
					        i.putExtra("info", data.content);
					        i.putExtra("point", data.discount);
					        i.putExtra("time", data.time);
					        i.putExtra("cid", data.cid);
					        i.putExtra("img", data.imgrul);
					        i.putExtra("url", data.wap);
					        i.putExtra("addressFlag", data.addressFlag);
					        i.setClass(TelePointActivity.this, TelePointMakeActivity.class);
						    startActivity(i);	
						}
					});
				return convertView;
			}
			}
		 
		 /**
		  * Keeps the inflated row, cast to its item type, in the row's tag for reuse when the view
		  * is recycled.
		  */
		 public class ViewHolder {
			 TelePointListItem hi;
		}
}
