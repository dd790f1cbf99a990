/*
 * Shows a store's comments page by page, with a footer visible while a page loads. The scroll
 * listener starts a background fetch when the last row, footer included, comes into view. Its
 * handler appends the page to commentItemList, updates the total count and refreshes the adapter.
 * The adapter binds each comment and loads the thumbnail and avatar asynchronously, matching late
 * results to rows by view tag. The listener's finish flag keeps fetches to one at a time, and page
 * advances only in the handler.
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

import com.obvifen.qx.beans.CommentItemData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoaderWithSmallPics;
import com.obvifen.qx.widget.CommetnListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends Activity {
	
	/**
	 * Store id from the launching intent; it is sent as the comment query key and passed on as
	 * "storeID" when posting a comment.
	 */
	private String fid;
	private ListView list;
	private View listfooter;
	private String type;
	private ImageView returnbtn;
	ImageView postComment;
    ListAdapter resultAdapter = null;
    AsyncImageLoader asyncImageLoader;
    AsyncImageLoaderWithSmallPics asyncImgForSmallPics;
    private String picurl;
    String storeName;
    private List<CommentItemData> commentItemList=new ArrayList<CommentItemData>();
    private Map<String,String> picmap=new HashMap<String,String>();
    /**
     * Next page to fetch, starting at 1; it advances only after a page comes back non-empty, so a
     * failed page is requested again.
     */
    private int page=1;
    /**
     * Total comment count, taken from the num field of the first stored comment rather than from
     * the list size.
     */
    private int comnum=0;
	private Map<String,Drawable> drawmap=new HashMap<String,Drawable>();

	
	/**
	 * The intent extras must hold fid, title and type; type is compared with "2" in getView, so a
	 * missing type throws there.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_list);
        asyncImageLoader=new AsyncImageLoader(this);
        asyncImgForSmallPics=new AsyncImageLoaderWithSmallPics(this);
        list = (ListView) findViewById(R.id.comment_list);
        Intent i=getIntent();
        fid=i.getExtras().getString("fid");
        storeName=i.getExtras().getString("title");
        type=i.getExtras().getString("type");
        returnbtn=(ImageView)this.findViewById(R.id.detail_return);
    	returnbtn.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {	
    			CommentListActivity.this.finish();
    		}
    		
    	});
    	postComment=(ImageView)this.findViewById(R.id.btn_code);
	    postComment.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
		    	Intent i=new Intent();
		    	i.putExtra("storeID", fid);
		    	i.putExtra("title", storeName);
		    	i.putExtra("type", type);
		     	i.setClass(CommentListActivity.this, PostCommentActivity.class);
		     	startActivity(i);
		     					     	
        	}
        });
				
	    // The footer is added before setAdapter, so the ListView wraps the adapter in a
	    // HeaderViewListAdapter; the handler relies on that when it casts getAdapter.
	    listfooter=LayoutInflater.from(this).inflate(R.layout.listfooter, null);
        list.addFooterView(listfooter);
        resultAdapter = new PoiResultAdapter(getApplicationContext(),commentItemList);
        list.setAdapter(resultAdapter);
        // The first load needs no separate call: once the list is laid out with only the footer,
        // onScroll sees 0 + 1 == 1 and fetches page 1.
        list.setOnScrollListener(new MyOnScrollListener());
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}

	protected void onPause() {
		super.onPause();
	}

	public class PoiResultAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<CommentItemData> datalist;
		private CommetnListItem item;
		private String tempid;
		private boolean isbusy=false;
		 
	    public PoiResultAdapter(Context context,List<CommentItemData> storeSimpleItem) {
	        //结果列表的关联数据
			mInflater = LayoutInflater.from(context);
			datalist=storeSimpleItem;
	        
	    }


	    public int getCount() {

	        return datalist.size();
	    }


	    public Object getItem(int position) {

	        return null;
	    }


	    public long getItemId(int position) {

	        return 0;
	    }


	    /**
	     * Rows are recycled through the ViewHolder tag; the id is set only when a row is first
	     * inflated.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	//generate the view
	    	final CommentItemData hitem=datalist.get(position);
	    	ViewHolder holder = null;
	        if (convertView == null)
	        {
	        	holder=new ViewHolder();
	        	convertView=mInflater.inflate(R.layout.comment_item, null);
				item = (CommetnListItem)convertView;
				holder.ci=item;
	        	convertView.setTag(holder);
	        	convertView.setId(position);
	        	
	        }
	        else
	        {
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        if(type.equals("2")){
	        	holder.ci.rate.setVisibility(View.GONE);
	        }
	        picurl=hitem.picurl;
        	// The tags let the async callbacks find the view still showing this URL; a recycled
        	// row with a new tag no longer matches, so late results do not land in the wrong row.
        	holder.ci.img.setTag(picurl);
        	holder.ci.head.setTag(hitem.headurl);
        	// A picture URL that is only the server root plus a slash means the comment has no
        	// picture, so the image box is hidden.
        	if(picurl.equals(Constants.serverUrl+"/")){
        		holder.ci.imgbox.setVisibility(View.GONE);
        	}else{
        		holder.ci.imgbox.setVisibility(View.VISIBLE);
        	}
	        
	        // The listener reads the URL from the view's tag at click time, so a recycled row
	        // opens its current picture.
	        holder.ci.img.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v){
	            	String picurl=(String)v.getTag();
	            	Intent i=new Intent();
			     	i.putExtra("url", picurl);
			     	i.setClass(CommentListActivity.this, CommentBigPic.class);
			     	startActivity(i);
        	        	
	            }
	        });
	        Drawable asyndrawable;
	        // Requests a 50x50 thumbnail; a non-null return is used at once, while null means the
	        // callback delivers it later.
	        asyndrawable=asyncImgForSmallPics.loadDrawable(50, 50, hitem.picurl, holder.ci.img, new AsyncImageLoaderWithSmallPics.SmallImageCallback() {
				
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag!=null) {
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						imageViewByTag.setImageDrawable(imageDrawable);
					}
			}
		});
	        // The placeholder stays until the callback finds the tagged view in the list.
	        if(asyndrawable==null){
		        	holder.ci.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		        	holder.ci.img.setImageResource(R.drawable.defaultpic);
		        }else{
		        	holder.ci.img.setImageDrawable(asyndrawable);
		        }
	         
	        Drawable asyndrawablehead;
	        // Same pattern for the avatar, at 104x104, with its own loader and placeholder.
	        asyndrawablehead=asyncImageLoader.loadDrawable(104, 104, hitem.headurl, holder.ci.head, new AsyncImageLoader.ImageCallback() {
				
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag!=null) {
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						imageViewByTag.setImageDrawable(imageDrawable);
					}
			}
		});
	        if(asyndrawablehead==null){
	        	holder.ci.head.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	        	holder.ci.head.setImageResource(R.drawable.default_head);
	        }else{
	        	holder.ci.head.setImageDrawable(asyndrawablehead);
	        }
			holder.ci.setPoiData(hitem.user,hitem.date,hitem.content,hitem.starvalue);
	       	return convertView;
	    }
	}
	
	/**
	 * Caches the row's CommetnListItem so that recycled rows skip the cast.
	 */
	public class ViewHolder{
			   CommetnListItem ci;
	  }
	
	public final  class MyOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * True when no load is running and more pages may exist. An empty page leaves it false for
		 * good; a failed load sets it back.
		 */
		Boolean finish=true;
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			// The footer counts as a row: for example, first 5, visible 4 and total 9 gives 9 ==
			// 9, so the bottom has been reached.
			int lastItemId = firstVisibleItem + visibleItemCount;
			if(lastItemId == totalItemCount && finish){
				// Cleared before the thread starts, so further scroll events do not start a second
				// fetch for the same page.
				finish=false;
				// The footer was removed after the previous page, so it is put back to show
				// loading.
				if(list.getFooterViewsCount() == 0){
					list.addFooterView(listfooter);
				}
				
				new Thread()
				{
					public void run() {
						List<CommentItemData> hlist=null;
						try {
							GetJsonData gj =new GetJsonData();
							// Any exception leaves hlist null, which the handler treats as a
							// failure.
							hlist=gj.getCommentList(Integer.toString(page),type,fid);
						
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						//finish the thread and change the UI
					     Message msg=new Message();
					     msg.what=GET_DATA_SUCCESS;
					     msg.obj=hlist;
					     mHandler.sendMessage(msg);
					}		
				}.start();
			} 
		}
		
		protected static final int GET_DATA_SUCCESS=0;
		
		/**
		 * Built on the main thread when the listener is created in onCreate, so this runs on the
		 * UI thread and may change the list.
		 */
		private Handler mHandler = new Handler(){
		      @Override
		      public void handleMessage(Message msg) {
		    	  msg.what=GET_DATA_SUCCESS;
		          List<CommentItemData> result=(List<CommentItemData>)msg.obj;
		          if(result==null){
		        	  Toast.makeText(CommentListActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
		        	  // the footer stays, and the next scroll to it tries the page again
		        	  finish=true;
		          }else{
		          // Pages are appended in arrival order; only one fetch runs at a time, so pages
		          // do not interleave.
		          commentItemList.addAll(result);
		          if(!commentItemList.isEmpty()){
		          comnum=commentItemList.get(0).num;
		          }
		          TextView commentnum=(TextView)findViewById(R.id.TextView2);
		          commentnum.setText(Integer.toString(comnum));
		          if(result.size()>0){
		        	  if(list.getFooterViewsCount() > 0){
		        		    list.removeFooterView(listfooter);
		        		  };
		        	  // getAdapter returns the footer wrapper; notifying the wrapped
		        	  // PoiResultAdapter refreshes the rows.
		        	  HeaderViewListAdapter ha=(HeaderViewListAdapter)list.getAdapter();
		        	  PoiResultAdapter forceAdapter=(PoiResultAdapter)ha.getWrappedAdapter();
			          forceAdapter.notifyDataSetChanged();
			          page++;
			          finish=true;
		          }else{
		        	  // An empty page means there are no more comments, so the footer is removed
		        	  // for good.
		        	  list.removeFooterView(listfooter);
		        	  finish=false;
		          }
				}
		      }
		};
	}
}
