/*
 * Shows a paged list of people for the id passed in the "fid" extra, with a back button that
 * finishes the screen. The list adapter reads straight from commentItemList, and
 * MyOnScrollListener fills that list. When the last row is visible, it fetches the current page on
 * a worker thread. Its Handler then appends the rows on the UI thread, updates the count label and
 * advances page. The finish flag lets only one fetch run at a time, and once a page comes back
 * empty it stops any further fetches.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.HdPeopleItemData;
import com.obvifen.qx.tools.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HdPeopleListActivity extends Activity{
	ListAdapter resultAdapter = null;
	AsyncImageLoader asyncImageLoader;
	private ListView list;
	/**
	 * Backing list shared by reference with the adapter and the scroll handler; it is only
	 * appended to, so each page's rows follow the previous page's.
	 */
	private List<HdPeopleItemData> commentItemList = new ArrayList<HdPeopleItemData>();
	private View listfooter;
	
	private Map<String,String> picmap = new HashMap<String,String>();
	private String type;
	private String fid;//传入的id
	/**
	 * Next page number to request, starting at 1; it advances only after a non-empty page arrives.
	 */
	private int page = 1;
	private String picurl;
	private ImageView imgreturn;
	/**
	 * Count shown in TextView2, taken from the num field of the first loaded item.
	 */
	private int comnum = 0;
	private Map<String, Drawable> drawmap = new HashMap<String,Drawable>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
		this.setContentView(R.layout.hd_people_list);
		imgreturn = (ImageView)this.findViewById(R.id.detail_return);
		imgreturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HdPeopleListActivity.this.finish();
			}
		});
		this.asyncImageLoader = new AsyncImageLoader(this);
		
		list = (ListView) this.findViewById(R.id.comment_list);
		Intent intent = getIntent();
		// The launching intent must carry a "fid" extra; it is sent with every page request.
		fid = intent.getExtras().getString("fid");
		
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
		list.addFooterView(listfooter); // 添加底部view,一定要在setAdapter前面
										// 否则会报错“addFooterView cannot be called after setAdapter”  
		resultAdapter = new PoiResultAdapter(getApplicationContext(),
				commentItemList);
        // Because the adapter holds commentItemList itself, the handler's addAll followed by
        // notifyDataSetChanged is enough to show new rows.
        list.setAdapter(resultAdapter);    
        // There is no separate first load: with an empty list only the footer counts, so 0 + 1 ==
        // 1 in onScroll and page 1 is requested.
        list.setOnScrollListener(new MyOnScrollListener());
	}
	
	public final class MyOnScrollListener implements AbsListView.OnScrollListener{
		
		protected static final int GET_DATA_SUCCESS = 0;
		/**
		 * True when a new fetch may start; false while one is running or after an empty page has
		 * ended the list.
		 */
		Boolean finish = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)&&finish){
		    	finish = false;
		    	// Re-adds the loading footer if an earlier page removed it, so it shows while this
		    	// page loads.
		    	if(list.getFooterViewsCount()==0){
		    		list.addFooterView(listfooter);// 添加底部视图
		    	}
		    	new Thread() {
		    		@Override
		    		public void run() {
		    			List<HdPeopleItemData> hlist = null;
		    			try{
		    				GetJsonData gj = new GetJsonData();		    						    			
		    				// The network call runs off the UI thread; any exception leaves hlist
		    				// null, which the handler treats as a failure.
		    				hlist = gj.getHdPeopleList(Integer.toString(page),fid);	    				
		    			}catch(Exception e)
		    			{
		    				e.printStackTrace();
		    			}
		    			Message msg = new Message();
			            msg.what = GET_DATA_SUCCESS;
			            msg.obj = hlist;
			            // Results go back through mHandler so the list and view changes happen on
			            // the UI thread.
			            mHandler.sendMessage(msg);
		    		}
		    	}.start();
			}
		}

		/**
		 * Created when the listener is built in onCreate, so the no-argument Handler is bound to
		 * the main thread's looper.
		 */
		private Handler mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				msg.what = GET_DATA_SUCCESS;
				List<HdPeopleItemData> result = (List<HdPeopleItemData>) msg.obj;
				if (null==result)
				{
					Toast.makeText(HdPeopleListActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					// the footer stays, and the next scroll to it asks for the page again
					finish = true;
				}
				else
				{
					commentItemList.addAll(result);
					if(!commentItemList.isEmpty()){
						comnum = commentItemList.get(0).num;
					}
					TextView commentnum = (TextView) HdPeopleListActivity.this.findViewById(R.id.TextView2);
					commentnum.setText(Integer.toString(comnum));
					// Example: page 2 returns 10 rows, so the footer goes, the adapter refreshes
					// and page becomes 3. An empty page instead removes the footer and leaves
					// finish false, so scrolling never fetches again.
					if(result.size()>0){
						if(list.getFooterViewsCount()>0){
							list.removeFooterView(listfooter);// 移除底部视图
						}
						// The ListView wraps the adapter because a footer was added before
						// setAdapter, so the PoiResultAdapter is reached through the wrapper.
						HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter(); 
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page++;
						finish = true;
					}
					else
					{
						list.removeFooterView(listfooter);// 移除底部视图
						finish = false;
					}
				}
			}
		};
		
	}
	
	
	/**
	 * 为列表的每一行item提供内容区域的布局。
	 */
	
	public class ViewHolder {
		ImageView img;
		TextView text;
	}
	
	/**
	 * Adapter over the shared item list; each row shows the person's head image and user name.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HdPeopleItemData> datalist;
		
		public PoiResultAdapter(Context context,
				List<HdPeopleItemData> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			this.datalist = storeSimpleItem;
		}
		
		@Override
		public int getCount() {
			return datalist.size();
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
			ViewHolder holder;
			HdPeopleItemData hitem = datalist.get(position);
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.hd_people_item, null);				
				holder.img = (ImageView) convertView.findViewById(R.id.comment_item_head);
				holder.text = (TextView)convertView.findViewById(R.id.comment_user_name);
				convertView.setTag(holder);
				convertView.setId(position);
				} else {
		        	holder = (ViewHolder) convertView.getTag();
			}
			// Tagging the image with its URL lets the callback find the right view later. A
			// recycled row retagged for another URL is not found, so a late image cannot land on
			// the wrong person.
			holder.img.setTag(hitem.headurl);
			Drawable asyndrawable = asyncImageLoader.loadDrawable(104, 104, hitem.headurl, holder.img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,
						ImageView imageView, String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
			   	if (imageViewByTag != null) {
			   		imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			   		imageViewByTag.setImageDrawable(imageDrawable);	   
			   		}
				}
            });
			// A null return means the image is not ready yet; the default head shows until the
			// callback replaces it.
			if(asyndrawable == null)
			  {
				holder.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				holder.img.setImageResource(R.drawable.default_head);
		      }
				else
				{
					holder.img.setImageDrawable(asyndrawable);
				}
				
			holder.text.setText(hitem.user);
			return convertView;
		}
		
	}
}
