/*
 * Shows a paged list of messages for the user id stored in the "userinfo" preferences, loading one
 * page on a background thread each time the list is scrolled to its end. Fetched pages are
 * appended to the shared newslist, which PoiResultAdapter reads directly, and results reach the UI
 * thread through the scroll listener's handler. Tapping an entry opens its url in WebActivity,
 * marks it read locally so its unread dot hides, and reports the read to the server through
 * sendRead. Another row opens either the member screen or the party list, depending on whether a
 * user id is stored.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obvifen.qx.beans.MessageData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.widget.MessageListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends Activity{
	ImageView img;
	private ListView list;
	/**
	 * Backing list shared by reference with the adapter; it is only appended to, on the UI thread.
	 */
	private List<MessageData> newslist= new ArrayList<MessageData>();
	/**
	 * Next page number to request; it starts at 1 and advances only after a non-empty page
	 * arrives.
	 */
	private int page = 1;
	private View listfooter;
    /**
     * aid holds the id of the last tapped message, which sendRead's thread puts into its URL.
     */
    String uid,aid;
    ListAdapter  areaAdapter = null;
    ListAdapter  resultAdapter = null;
    CateAdapter  cateAdapter = null;
    SortAdapter  sortAdapter = null;
    SharedPreferences sp;
    private RelativeLayout myParty;


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_list);
        SharedPreferences pre = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
        // With no stored user, uid is the empty string, which then goes into request URLs and
        // sends the party row to MemberActivity.
        uid = pre.getString("userid", "");
        
        list=(ListView)findViewById(R.id.newslist);
        listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
        // Adding the footer before setAdapter makes getAdapter return a HeaderViewListAdapter
        // wrapper, which is why the click and load handlers unwrap it.
        list.addFooterView(listfooter);
        resultAdapter=new PoiResultAdapter(getApplicationContext(),newslist);
        list.setAdapter(resultAdapter);
        // onCreate requests no data itself; the first page is requested from onScroll once the
        // footer is the last visible row.
        list.setOnScrollListener(new MyOnScrollListener());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the loading footer is not a list entry
				if (position >= newslist.size()) {
					return;
				}
				String url=newslist.get(position).url;
				Intent i=new Intent();
                i.putExtra("url",url);
                i.setClass(MessageActivity.this,WebActivity.class);
                startActivity(i);
                aid=newslist.get(position).id;
                // Setting read to "1" makes getView hide this row's dot on the redraw that
                // follows.
                newslist.get(position).read="1";
        		HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
        		((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
                // aid must be assigned before this call, because the request URL is built from it.
                sendRead();
			}
		});
       
        myParty = (RelativeLayout) findViewById(R.id.user_myhd);
        myParty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if(uid.equals("") || uid==null){
		 				i.setClass(getApplicationContext(), MemberActivity.class);
		 				MessageActivity.this.startActivity(i);
		 					
					} else {
				 				i.putExtra("uid", uid);
				 				i.setClass(getApplicationContext(), MyPartyLIstActivity.class);
				 	            startActivity(i);				
					}								
				}
        });
        
        img=(ImageView)findViewById(R.id.news_return);
        img.setVisibility(View.GONE);
        img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }
    /**
     * A non-null reply to the read report refreshes via MainTab.getNew; a null reply from a failed
     * request is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
             if (m.what == 0) {
                if(m.obj!=null)
                {
                	MainTab.getNew();
                }
             }
            
        }
	};


 void sendRead(){
	 new Thread() {
			public void run() {
				GetJsonData gd=new GetJsonData();
				 JSONObject jo=gd.getDetailJson(Constants.serverUrl+"/alert_user_api.php"
						+ "?uid=" + uid + "&aid=" + aid);  
				 Message m=new Message();
				 m.obj=jo;
				 m.what=0;
				 handler.sendMessage(m);
			}
		}.start();
 }
	 
	    
   /**
    * The finish flag gates loading: it is false while a request is in flight or after an empty
    * page, so at most one page request runs at a time.
    */
   public final class MyOnScrollListener implements AbsListView.OnScrollListener{
   	protected static final int GET_DATA_SUCCESS = 0;
	Boolean finish=true;
  	@Override
       public void onScrollStateChanged(AbsListView view, int scrollState){       	
       }



       public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){       	
       	// The count includes the footer; with 10 messages plus the footer, totalItemCount is 11,
       	// so first 5 plus visible 6 gives 11 and a load starts.
       	int lastItemId=firstVisibleItem+visibleItemCount;

       	if (lastItemId == totalItemCount&&finish){
       		finish=false;
       		// A non-empty page removes the footer, so reaching the end again puts it back while
       		// the next page loads.
       		if (list.getFooterViewsCount() == 0)
       			list.addFooterView(listfooter);
       		
       		new Thread(){
       			
       			@Override
       			public void run() {
       				List<MessageData> hlist=null;
       				try{
       				GetJsonData gj=new GetJsonData();
       				 // page is only changed on the UI thread after a result, and finish blocks new
       				 // requests meanwhile, so the same page number is not requested twice at once.
       				 hlist=gj.getMessageList(uid,Integer.toString(page));
       				}
       				catch(Exception e)
       				{
       					// An exception leaves hlist null, which the handler treats as a service
       					// error.
       					e.printStackTrace();
       				}
   					Message msg = new Message();
   					
   					msg.what = GET_DATA_SUCCESS;
   					msg.obj=hlist;
   					mHandler.sendMessage(msg);
       			}
       		}.start();
       	}
       }

   	private Handler mHandler=new Handler(){
   		@Override
   		public void handleMessage(Message msg) {
   			msg.what=GET_DATA_SUCCESS;
          	List<MessageData> result=(List<MessageData>)msg.obj;
              if(result==null){

          		Toast.makeText(MessageActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
          		// the footer stays, and the next scroll to it asks for the page again
          		finish=true;
              }else
              {
              	newslist.addAll(result);
              	if(result.size()>0){
            		if (list.getFooterViewsCount() > 0) 
            			list.removeFooterView(listfooter);
            		HeaderViewListAdapter ha = (HeaderViewListAdapter) list.getAdapter();
            		((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
            		// Because page advances only here, a failed request is retried later with the
            		// same page number.
            		page++;    
            		finish=true;
              	}else
              	{
              		// An empty page marks the end of the list; finish stays false, so no further
              		// requests are made while this listener lives.
              		list.removeFooterView(listfooter);
              		finish=false;
              	}
              	
              }

   		}
   	};
   }
   
   /**
    * getItem returns null, so callers read entries from newslist by position instead.
    */
   public class PoiResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private MessageListItem item;
		private List<MessageData> newslist;


		public PoiResultAdapter(Context context,List<MessageData> storeSimpleItem) {
			this.mInflater = LayoutInflater.from(context);
			this.newslist = storeSimpleItem;
		}

		public int getCount() {
			return newslist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when there is no recycled view; the layout's root is
			// cast to MessageListItem.
			if (convertView== null) {
				holder =new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_item, null);
				item = (MessageListItem) convertView;
				holder.hi = item;
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageData hitem=newslist.get(position);
			holder.hi.setPoiData(hitem.title);
			// The read flag is kept as the dot's tag: "0" shows the dot, and any other value, such
			// as "1", hides it.
			holder.hi.dot.setTag(hitem.read);
			if(holder.hi.dot.getTag().equals("0"))
				holder.hi.dot.setVisibility(View.VISIBLE);
			else
				holder.hi.dot.setVisibility(View.INVISIBLE);
			return convertView;
		
		}
	}
	public class ViewHolder {
		MessageListItem hi;

	}

	

}
