/*
 * Shows one news category as a swipeable set of sub-category pages. The launching intent supplies
 * "classId" and "title"; a worker thread fetches that class's sub-categories as a JSONArray and
 * posts it to the main-thread handler with what=1. The handler dismisses the progress dialog, then
 * either builds the pager or shows a toast when the array is null. initViewPager creates one
 * NewsFragment, one clickable title cell and one indicator strip per entry, and
 * GuidePageChangeListener keeps the highlighted indicator on the selected page.
 */
package com.obvifen.qx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryActivity extends FragmentActivity{
	
	List<SortData> arealist;
	List<SortData> orderlist;
	List<SortData> sortlist;
	List<AdData> addata;
	String navtitle;
	String typeId;
	String orderId;
	String areaId;
	ImageView btnCode;
	private String classid;
	
	ArrayList<String> sortdata;
	AsyncImageLoader asyncImageLoader;
	
	private GridView mygrid;
	private ImageView list_return;
	TextView titleView;
	 
	private ViewPager pager=null;
	private AtomicInteger what= new AtomicInteger(0); 
	private boolean isContinue = true;
	List<Fragment> fragmentList=new ArrayList<Fragment>();
	List<String> titleList = new ArrayList<String>();
	
	PagerTabStrip tabstrip;
	LinearLayout titleBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.news_class);
		
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none and this call would then throw.
		classid = intent.getExtras().getString("classId");
		navtitle = intent.getExtras().getString("title");
		
		// The dialog is shown before the fetch starts. A what==1 or what==0 message dismisses it.
		initprogressDialog();
		progressDialog.show();
		// The handler is created on the main thread, so its result is handled only after onCreate
		// has returned and the title view below has been set up.
		getNewsData();
		
		titleView=(TextView)findViewById(R.id.navtitle);
		titleView.setText(navtitle);
		
	    list_return=(ImageView)findViewById(R.id.news_return);
		list_return.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		btnCode = (ImageView)findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(NewsCategoryActivity.this, CaptureActivity.class);
				startActivity(i);
			}
			
		});
	}
	
	/**
	 * The request runs off the main thread; the JSONArray, which the handler treats as a failure
	 * when null, reaches the main thread through the handler.
	 */
	private void getNewsData(){
		
		new Thread(){
			public void run(){
				
				GetJsonData gd = new GetJsonData();
				
				// For example, a classid of "7" requests news_get_class_api.php?id=7 under
				// Constants.serverUrl.
				String url= Constants.serverUrl+"/news_get_class_api.php"+"?id="+classid;
				JSONArray ja = gd.getJson(url);
				
				Message m = new Message();
				m.obj = ja;
				m.what =1;
				
				handler.sendMessage(m);
				
			}
		}.start();
	}
	
	/**
	 * Each element must be an object with string "name" and "id"; a missing key throws
	 * JSONException, which the handler only prints, leaving whatever tabs and fragments were
	 * already added.
	 */
	private void initViewPager(JSONArray ja)throws JSONException{  
		
		   pager=(ViewPager)findViewById(R.id.vPager); 
		   ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
		   tabstrip = (PagerTabStrip)findViewById(R.id.tabstrip);
		   tabstrip.setTabIndicatorColorResource(R.color.blue);
		   titleBar = (LinearLayout)findViewById(R.id.linearLayout1);
		   for(int i=0;i<ja.length();i++){
			   JSONObject j = (JSONObject)ja.get(i);
			   NewsFragment nf = new NewsFragment(j.getString("name"),this,j.getString("id"));
			   fragmentList.add(nf);
			   
			   TextView tv = new TextView(this); 
			   tv.setGravity(Gravity.CENTER);
			   tv.setTextColor(Color.BLACK);
			   tv.setTextSize(17);
			   // Only the last cell gets the background without a divider; with 3 entries, cells 0
			   // and 1 use tobtitlebg and cell 2 uses toptitlebg_noline.
			   if(i!=ja.length()-1)
			   tv.setBackgroundResource(R.drawable.tobtitlebg);
			   else
			   tv.setBackgroundResource(R.drawable.toptitlebg_noline);
			   LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			   // Weight 1 on every cell makes the title cells share the bar's width equally.
			   ll.weight = 1;
			   tv.setLayoutParams(ll);
			   tv.setText(j.getString("name"));
			   // The index kept in the tag lets the shared click handler select the matching page.
			   tv.setTag(i);
			   tv.setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						
						int p = (Integer)arg0.getTag();
						pager.setCurrentItem(p);
					}
				});
			   titleBar.addView(tv);
		   }
		   imageViews = new ImageView[ja.length()];	
		   DisplayMetrics dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   int screenW = dm.widthPixels;
		for(int i=0;i<ja.length();i++){  
			    imageView = new ImageView(this);  
			    // Each indicator is 3 px tall and screenW / count wide, e.g. 1080 / 4 = 270; with
			    // an empty array the loop never runs, so no division by zero happens.
			    imageView.setLayoutParams(new ViewGroup.LayoutParams(screenW/ja.length(),3));  
			    imageViews[i] = imageView;  
			    if(i==0){  
			        imageViews[i].setImageResource(R.color.pager_indicator);  
			    }else{  
			        imageViews[i].setImageResource(Color.TRANSPARENT);  
			    }  
			    group.addView(imageViews[i]);  
			}  
		  		
			// titleList gets no entries in this class, so getPageTitle returns "" for every page
			// and the visible labels come from the title cells added above.
			pager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),fragmentList,titleList));//设置适配器
	        pager.setOnPageChangeListener(new GuidePageChangeListener());//设置页面监听  
	        
	}
	
	ArrayList<String> fragId = new ArrayList<String>();
	private ImageView[] imageViews = null;  
	private ImageView imageView = null;
	class myPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;
		private List<String> titleList;
		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList,List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.titleList = titleList;
			}

		@Override
		public Fragment getItem(int arg0) {
			// An empty list gives getCount() == 0, so the pager does not ask for an item in that
			// case.
			return (fragmentList == null || fragmentList.size() == 0) ?null:fragmentList.get(arg0);
		}
		
		 @Override
		    public CharSequence getPageTitle(int position) {
		        return titleList.size() > position ? titleList.get(position) : "";
		    }
		
		@Override
		public int getCount() {
			return (fragmentList == null) ? 0 : fragmentList.size();
		}
	}
	
	private final class GuidePageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Stores the selected index; nothing else in this class reads it.
			what.getAndSet(position); 
			// After the loop, only the selected indicator shows the pager_indicator colour and
			// every other indicator is set to transparent.
			for(int i=0;i<imageViews.length;i++){  
		        
		    	imageViews[position].setImageResource(R.color.pager_indicator);
		           
		    	if(position !=i){  
		    		imageViews[i].setImageResource(Color.TRANSPARENT);
		           
       }   
      }
		}
		
		
	}
	
	private ProgressDialog progressDialog;
	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
	}
	/**
	 * It is created on the main thread, so the worker's message touches views safely from here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==0){
				progressDialog.dismiss();
			}
			if(msg.what==1){
				 JSONArray j = (JSONArray)msg.obj;
				progressDialog.dismiss();
				// A null array means the fetch failed, so no pager is built and only a toast is
				// shown.
				if(j!=null){
					try {
						initViewPager(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(NewsCategoryActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}			
			}		
		};	
	};
}
