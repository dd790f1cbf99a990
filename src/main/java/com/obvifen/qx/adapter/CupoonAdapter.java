/*
 * Lists StoreCupoon entries, one row each with picture, name, info and a button, and lets the user
 * claim an entry through that button. Each button carries its entry's id as a tag. A click copies
 * the id into tempid, and getCupoon then sends it with uid to the server on a background thread.
 * The JSON reply comes back through the Handler, which runs handleMessage on the thread that
 * created the adapter and shows the reply's msg field as a toast.
 */
package com.obvifen.qx.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.StoreCupoon;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CupoonAdapter extends BaseAdapter {
	public static Map<Integer,List<String>>  picmap=new HashMap();
	public static Map<Integer,String>   pinfomap=new HashMap();
	private LayoutInflater mInflater;

	private List<StoreCupoon> clist;

     private Context con;
	/**
	 * Caches a row's views for reuse; getView fills img, info, name and btn.
	 */
	public class ViewHolder {
		public Button btn;
		public ImageView img; // 左边的图片
		public TextView name; // 头部
		public TextView info;
		public TextView price;
		
		List<String>   holderimgurl;
		
	}

	/**
	 * uid is kept for the claim request, and the entry list is kept by reference, not copied.
	 */
	public CupoonAdapter(Context context, List<Map<String, Object>> data ,List<StoreCupoon> plist,Activity ac,String uid) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clist=plist;
       con=context;
       this.uid=uid;

	}

	public int getCount() {
		return clist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.store_cupoon_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.store_product_item_pic);
			holder.info = (TextView) convertView.findViewById(R.id.store_product_info);
			holder.name = (TextView) convertView.findViewById(R.id.store_product_title);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			
			convertView.setTag(holder);
			convertView.setId(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StoreCupoon sp=clist.get(position);
		// cupoonid is overwritten on every bind, so it names the last bound entry; the click
		// handler reads the id from the button's tag instead.
		cupoonid=sp.id;
		
		
	
		AsyncImageLoader asyncImageLoader=new AsyncImageLoader(con);
		Drawable d=asyncImageLoader.loadDrawable(10000,10000,sp.imgurl,holder.img,new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setImageDrawable(imageDrawable);
					
					
				}
			});
				// Null means the picture is not ready yet, so the placeholder is shown at its own
				// size until the callback sets the image.
				if(d==null){
					holder.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					holder.img.setImageResource(R.drawable.placeholder_loading);
				}else{
					holder.img.setImageDrawable(d);
					}
					
								holder.name.setText(sp.name);
								holder.info.setText(sp.info);
								// Tagging the button ties each click to the entry the row shows
								// now, also after the row is recycled and rebound.
								holder.btn.setTag(cupoonid);
								holder.btn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// tempid hands the clicked id to getCupoon's worker
										// thread, which reads it when building the request URL.
										tempid=(String) v.getTag();
										getCupoon();
									}
									
									
								});
	
		return convertView;
	}
	String tempid;
	private String cupoonid;
	private String uid;
	
	/**
	 * The request runs off the UI thread, and the reply is posted as message 0 with the JSONObject
	 * as obj.
	 */
	protected void getCupoon() {
		new Thread(){

			
			public void run(){
				String url=Constants.serverUrl+"/cut_shop.php?cid="+tempid+"&uid="+uid;
				GetJsonData jj=new GetJsonData();
				JSONObject jo=jj.getDetailJson(url);
				Message msg=new Message();
				msg.what=0;
				msg.obj=jo;
				handler.sendMessage(msg);
			}

			
		}.start();
		
	}

	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null reply shows nothing. A reply without a msg string throws JSONException, which
			// is caught and only printed.
			if (msg.what==0){
				JSONObject jo = (JSONObject) msg.obj;
					
					if(jo==null){
						
					}else{
						try {
							String s=jo.getString("msg");
							Toast.makeText(con, s, Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
						
				
			}
			
			
			

		}
		

		
	};
}
