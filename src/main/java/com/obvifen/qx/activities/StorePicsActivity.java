/*
 * Shows a store's or product's pictures in a Gallery. The item count comes from the launching
 * intent's "gallerycount", and each newly inflated item view starts an AsyncImageTask for its
 * position. The task takes the picture URLs either from the store detail fetched by storeid or
 * from the "purls" list passed in. It downloads the picture into an external "cache" folder
 * through StoreService and sets the returned location on that item's ImageView.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvifen.qx.beans.StoreDetailData;
import com.obvifen.qx.tools.StoreService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorePicsActivity extends Activity {
	protected static final int SUCCESS_GET_PIC = 0;
    private View loadingView;   
	private List<String> list=new ArrayList<String>();
	private int gallerycount;
	private File cache;
	private String storeid;
	private String productid;
	private List<String> pl=new ArrayList<String>();
	private ImageAdapter imgadapter;
	private Gallery mGallery;
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
				case SUCCESS_GET_PIC:
					
					break;
				
				}
				super.handleMessage(msg);
			}catch(Exception e){}
		}
	};
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storepics);
		
		Intent i=getIntent();
		// getExtras must be non-null; a missing "storeid" or "productid" reads as null.
		storeid=i.getExtras().getString("storeid");
		productid=i.getExtras().getString("productid");
		pl=i.getStringArrayListExtra("purls");
		
		// getInt yields 0 when "gallerycount" is missing, which leaves the gallery empty.
		gallerycount=i.getExtras().getInt("gallerycount");

		// Downloaded pictures go into this external-storage folder, which is passed to
		// StoreService for each picture.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");

	    //图片加载
	    loadingView = LayoutInflater.from(StorePicsActivity.this).inflate(R.layout.listfooter, null);

	    mGallery=(Gallery) findViewById(R.id.store_pics_gallery);
	    imgadapter=new ImageAdapter(this);
	    mGallery.setAdapter(imgadapter);
	
	}
	/**
	 * Each call makes its own StoreService and task; the position travels as a string and is
	 * parsed back in doInBackground.
	 */
	private void asyncloadImage(ImageView i , int position) {
		
		StoreService ss=new StoreService();
		AsyncImageTask task=new AsyncImageTask(ss,i);
		task.execute(new String[]{Integer.toString(position)});
		
	}

	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri>{
		private StoreService service;
		private ImageView imgitem;
		public AsyncImageTask(StoreService service,ImageView item){		
				this.service=service;
				this.imgitem=item;
		}
		@Override
		protected Uri doInBackground(String... params) {
			try {
				Uri uri=null;
				// With a storeid, each task fetches the store detail again and replaces list with
				// its picsurl; otherwise the intent's purls list is used.
				if(storeid!=null&&!storeid.equals("")){
					StoreDetailData sd=service.getDetailData(storeid);
					
					list=sd.picsurl;
				}else{
					list=pl;
								
				}
				// An index past the end of the list throws, which is caught and returns null, so
				// the image stays unset.
				String path=list.get(Integer.valueOf(params[0]));
				Message m=new Message();
				m.what=SUCCESS_GET_PIC;
				mHandler.sendMessage(m);	
				uri=service.getImageURI(path, cache);
				return uri;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}		
			
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			if(imgitem!=null&&result!=null){
				// The result is turned into a string, wrapped in a File and parsed again, and the
				// view loads from that path.
				imgitem.setImageURI(Uri.parse(new File(result.toString()).toString()));
			}
		}
	}
	private class ImageAdapter extends BaseAdapter{

        /** The parent context */
        private Context mContext;
       
        /** Simple Constructor saving the 'parent' context. */
        public ImageAdapter(Context c) { mContext = c; }

        // inherited abstract methods - must define these

        /** Returns the number of images to show. */
        public int getCount() { 
        	// The count is not checked against the URL list; positions past its end load nothing,
        	// because the task catches the index error.
        	return gallerycount;
        	
        }
       
        /* Use the array-Positions as unique IDs */
        public Object getItem(int position) { return position; }
        public long getItemId(int position) { return position; }
       
        /** Returns the item view for the given position;
         *  a new view starts loading its image.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageView iv=null;
        	// Only a newly inflated view starts a load; a recycled view is returned with its
        	// tagged ImageView as it is, and no load starts for the new position.
        	if (convertView == null){ 
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.store_pics_item,null);	
        		convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT)); 
        		iv = (ImageView) convertView.findViewById(R.id.store_gallery_image);		
        		asyncloadImage(iv, position);
        		convertView.setTag(iv);
        	}else{
        		 iv = (ImageView) convertView.getTag();
        	}
        	return convertView;
        }
        
        
	}

	
}
