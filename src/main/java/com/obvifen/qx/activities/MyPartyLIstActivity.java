/*
 * Shows the signed-in user's activities in a paged list that loads more entries as the user
 * scrolls to the end. The scroll listener starts a background thread that asks GetJsonData for the
 * current page using the stored user id. Its handler runs on the main thread and appends the
 * results to the shared huodonglist, refreshes the adapter and moves to the next page.
 * PoiResultAdapter reads that same list to draw each row with an asynchronously loaded picture.
 * Tapping a row opens the detail screen only for entries whose uname is "1".
 */
package com.obvifen.qx.activities;

import android.annotation.SuppressLint;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.HuodongData;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.MyhdListItem;

import java.util.ArrayList;
import java.util.List;

public class MyPartyLIstActivity extends Activity  {
    ListAdapter areaAdapter = null;        // 区域适配器
    ListAdapter resultAdapter = null;        // 检索结果适配器
    CateAdapter cateAdapter = null;
    SortAdapter sortAdapter = null;
    private ListView list ;
    private View listfooter;
   
    private Button newhd;
    /**
     * Shared by the adapter and the scroll handler: the adapter holds this same list object, so
     * the handler's addAll followed by notifyDataSetChanged is what makes new rows appear.
     */
    private List<HuodongData> huodonglist = new ArrayList<HuodongData>();
    public List<ImageView> bigimg = new ArrayList<ImageView>();
    /**
     * Next page number to request; it starts at 1 and goes up by one only after a page comes back
     * non-empty.
     */
    private int page =1;
    private ImageView nohd;
    private String uid;
    TextView titlenav;
	ImageView img;
	AsyncImageLoader asyncImageLoader;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		asyncImageLoader = new AsyncImageLoader(this);
		setContentView(R.layout.huodong_list);
		nohd  = (ImageView)findViewById((R.id.nohd));
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Empty string when no userid is stored; the value is passed unchanged to every list
		// request.
		uid = userinfo.getString("userid", "");

		
			
		list = (ListView)findViewById(R.id.huodonglist);
		titlenav = (TextView)findViewById(R.id.navtitle);
		titlenav.setText("我的活动");
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
		// Adding the footer before setAdapter makes the ListView wrap the adapter in a
		// HeaderViewListAdapter, which the scroll handler later casts to reach PoiResultAdapter.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(), huodonglist);//检索结果列表
		list.setAdapter(resultAdapter);
		// Nothing is loaded directly in onCreate; the first layout reports a scroll where the
		// footer alone is visible (first 0, visible 1, total 1), so 0+1 == 1 and the first page is
		// requested.
		list.setOnScrollListener(new MyOnScrollListener());
		
       
       
       
		list.setOnItemClickListener(mOnClickListener);
		img = (ImageView)findViewById(R.id.detail_return);
		img.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0) {
				MyPartyLIstActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// Only resultCode 3 is handled: it rereads the stored user id so that later page requests use
	// it, while rows already loaded stay as they are.
	switch(resultCode)
	{
	case 3:
			SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
			uid = userinfo.getString("userid", "");
	}
	
}
	private OnItemClickListener mOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			// 点击的是列表底部的加载提示
			if (position >= huodonglist.size()) {
				return;
			}
			Intent intent = new Intent();
			String name =  huodonglist.get(position).name;
			String starter =  huodonglist.get(position).uname;
			String address =  huodonglist.get(position).address;
			String des =  huodonglist.get(position).info;
			double x =  huodonglist.get(position).x;
			double y =  huodonglist.get(position).y;
			String imgurl =  huodonglist.get(position).picurl;
			String huodongid =  huodonglist.get(position).id;
			String time = huodonglist.get(position).time1;
			List<String>   picsurl = huodonglist.get(position).picsurl;
			if(starter.equals("1"))
			{
				  intent.putExtra("name", name);
				  intent.putExtra("starter", starter);
				  intent.putExtra("address", address);
				  intent.putExtra("des", des);
				  intent.putExtra("x", x);
				  intent.putExtra("y", y);
				  intent.putExtra("imgurl", imgurl);
				  intent.putExtra("hdtime", time);
				  // The cast requires picsurl to be an ArrayList.
				  intent.putStringArrayListExtra("picsurl", (ArrayList<String>) picsurl);
				  intent.putExtra("id", huodongid);
				  intent.setClass(MyPartyLIstActivity.this, HddetailActivity.class);
				  startActivity(intent); 
			}
			else
			{
				Toast.makeText(MyPartyLIstActivity.this, "活动尚未启动，敬请期待", Toast.LENGTH_LONG).show();
			}
		  
		}
	};
	
	public final class MyOnScrollListener implements OnScrollListener {  
		/**
		 * Prevents overlapping requests: it is set false when a fetch starts and set back to true
		 * only after a non-empty page arrives.
		 */
		Boolean finish = true;
		protected static final int GET_DATA_SUCCESS = 0;
        @Override  
        public void onScrollStateChanged(AbsListView view, int scrollState) {  
        }

        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem,  
                        int visibleItemCount, int totalItemCount) {  
                // Example: first 5 and visible 6 give 11; with 11 items in total (10 rows plus the
                // footer), the bottom of the list is showing.
                int totalItem = firstVisibleItem + visibleItemCount;  
                // 滚动到底部且上一页已加载完成时加载下一页
                if (totalItem == totalItemCount && finish) {  
                        	finish = false;
                        	// Puts the footer back after an earlier empty or failed response
                        	// removed it, so the loading row shows again.
                        	if(list.getFooterViewsCount()==0)
                        		list.addFooterView(listfooter);
                            new Thread(){
                            	public void run()
                            	{
                            		List<HuodongData> hlist = null;
                            		try {
                            			GetJsonData gj = new GetJsonData();
                            			// Sends the page number as text, the fixed "0" and the
                            			// user id; any exception leaves hlist null.
                            			hlist = gj.getHuodongList(Integer.toString(page),"0",uid);
                            	
									} catch (Exception e) {
										e.printStackTrace();
									}
                            		Message msg = new Message();
                            		msg.what = GET_DATA_SUCCESS;
                            		msg.obj = hlist;
                            		// Hands the result to mHandler so that all list and view
                            		// changes happen on the main thread, which created the
                            		// handler.
                            		mHandler.sendMessage(msg);
                            	}
                            }.start();
                }  
        }
        
        @SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler(){  
    		@Override  
    		public void handleMessage(Message msg) {  
    			msg.what = GET_DATA_SUCCESS;
    			List<HuodongData> result = (List<HuodongData>)msg.obj;
    			// A null result means the request failed; finish stays false, so scrolling does
    			// not request another page.
    			if(result==null)
    			{
    				Toast.makeText(MyPartyLIstActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
    				list.removeFooterView(listfooter);
	               
    			}
    			else
    			{
    				huodonglist.addAll(result);
	                if(result.size()>0)
	                { 
	                	if(list.getFooterViewsCount()>0)
	    				 list.removeFooterView(listfooter);
		                HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
	                	((PoiResultAdapter) ((ha).getWrappedAdapter())).notifyDataSetChanged();
		                page++;
		                finish = true;
		                
		                
	                }
	                else
	                {
	                	list.removeFooterView(listfooter);
	               	 // An empty page ends paging: finish stays false, so onScroll never fetches
	               	 // again.
	               	 finish = false;
	                }
	                // The placeholder image shows only when no entries have been loaded at all.
	                if(huodonglist.size()==0)
	                {
	               	 nohd.setVisibility(View.VISIBLE);
	                }
	                else
	                {
	               	 nohd.setVisibility(View.GONE);
	                }
    			}
               
    		}
    	};
        

	}
	
	/**
	 * Stored as the tag of each inflated row, so a recycled row reuses its MyhdListItem.
	 */
	public class ViewHolder {
		MyhdListItem hi;
	}

	public class PoiResultAdapter extends BaseAdapter {
		
		private MyhdListItem item;
		private LayoutInflater mInflater;
		private List<HuodongData> huodonglist;
		private Context con;
		
		public PoiResultAdapter(Context context, List<HuodongData> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			huodonglist = storeSimpleItem;
			con = context;
		}

		@Override
		public int getCount() {
			return huodonglist.size();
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
			
			final HuodongData hitem = huodonglist.get(position);
			ViewHolder holder ;
			if (convertView==null) {
				holder = new ViewHolder(); 
				convertView = mInflater.inflate(R.layout.myhd_item, null);
				
				item = (MyhdListItem)convertView;
	            holder.hi = item;
	            
	            convertView.setTag(holder);
			
			// The id is set only when a row is first inflated, so a recycled row keeps the
			// position it was created for.
			convertView.setId(position);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
	        }
			// Tagging the image with its URL lets the callback find the row that still shows this
			// URL; a row recycled for another entry carries a different tag and is skipped.
			holder.hi.img.setTag(hitem.picurl);
			AsyncImageLoader ai = new AsyncImageLoader(con);
			// The drawable returned here is used directly below; when it is null, a placeholder is
			// shown until imageLoaded fills in the picture.
			Drawable asyndrawable = ai.loadDrawable(10000,10000, hitem.picurl, holder.hi.img, new ImageCallback(){

				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl) {
				
					// Searches the whole list by tag instead of using the imageView argument, so
					// only a view still tagged with this URL is updated.
					ImageView imageViewByTag = (ImageView)list.findViewWithTag(imageUrl);  
					
				       if(imageViewByTag!=null)
				       {
				    	   imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(  
						                           android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));  
				    	   imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);  
				    	   imageViewByTag.setImageDrawable(imageDrawable); 
				       }
				}});
			// Without an immediate drawable, the row shows the default picture stretched to fill
			// its area.
			if(asyndrawable==null)
			{
				holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(  
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));  
				holder.hi.img.setScaleType(ImageView.ScaleType.FIT_XY);  
				holder.hi.img.setImageResource(R.drawable.activenonepic); 
			}
			else
			{
				holder.hi.img.setImageDrawable(asyndrawable); 
			}
			
			holder.hi.setPoiData(hitem.name);
			
	      
			return convertView;
		}

	
		
	}

	
}
