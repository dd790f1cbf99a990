/*
 * Shows two pages of the user's discounts in a ViewPager, with a row of tappable titles and a
 * two-part indicator strip. onCreate shows a progress dialog and starts a thread that posts
 * message 1 to the handler. The handler then calls initViewPager on the UI thread, which builds
 * the pages, titles and indicators, attaches the adapter and dismisses the dialog. Tapping a title
 * jumps to the page index stored in its tag, and the page-change listener highlights the matching
 * indicator. The scan button opens the code capture screen.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MyDiscountCategoryActivity extends FragmentActivity {
	TextView titleView;
	private ImageView list_return;
	ImageView btnCode;
	LinearLayout titleBar;
	String navtitle;
	String typeId;
	String areaId;
	String orderId;
	
	List<AdData> addata;
	List<SortData> arealist;
	List<SortData> sortlist;
	List<SortData> orderlist;
	ArrayList<String> sortdata;
	private ProgressDialog progressDialog;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager pager =null;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	PagerTabStrip tabstrip;
	/**
	 * Page order in the pager follows insertion order here: index 0 is the first fragment added in
	 * initViewPager.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	// 标题标签
	List<String> titleList = new ArrayList<String>();
	AsyncImageLoader asyncImageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_class);
		
		// The dialog must be created before show is called, and initViewPager dismisses it.
		initprogressDialog();
		progressDialog.show();
		getNewsData();
		titleView = (TextView) findViewById(R.id.navtitle);
		titleView.setText("我的仓库");
		list_return = (ImageView) findViewById(R.id.news_return);
		list_return.setOnClickListener(mReturnClick);
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(clickScanCode);
	}
	private View.OnClickListener clickScanCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(MyDiscountCategoryActivity.this, CaptureActivity.class);
			startActivity(i);
		}
	};
	ArrayList<String> fragId = new ArrayList<String>();
	/**
	 * Created on the main thread, so initViewPager runs where views may be touched; message 0 only
	 * dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				initViewPager();
			}
		}
	};

	private void getNewsData() {
		// The thread only posts message 1, which defers building the pager until the handler runs
		// after onCreate.
		new Thread() {
			public void run() {
				new GetJsonData();
				Message msg = new Message();
				msg.obj = null;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Meant to run once: a second call would append duplicate fragments, titles and indicators to
	 * lists and layouts that are already filled.
	 */
	private void initViewPager() {

		pager = (ViewPager) findViewById(R.id.vPager);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		tabstrip=(PagerTabStrip)findViewById(R.id.tabstrip);
		tabstrip.setTabIndicatorColorResource(R.color.blue);
		titleBar=(LinearLayout)findViewById(R.id.linearLayout1);
		//第1页
		DiscountFragment2 f = new DiscountFragment2("我的商品",this, "", "1");
        fragmentList.add(f);
		TextView tv1 = new TextView(this);
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(17);
		tv1.setBackgroundResource(R.drawable.tobtitlebg);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 on both titles splits the bar's width equally; tv2 reuses these same params.
		params1.weight=1;
		tv1.setLayoutParams(params1);
		tv1.setText("我买到的");
		// The tag is the page index that this title's click passes to setCurrentItem.
		tv1.setTag(0); 
		tv1.setOnClickListener(new View.OnClickListener() {   
            @Override 
            public void onClick(View arg0) { 
            	int p = (Integer) arg0.getTag();
            	pager.setCurrentItem(p);
            } 
        }); 
		titleBar.addView(tv1);
				
		//第2页
		DiscountFragment f2 = new DiscountFragment("我的兑换", this, "", "2");
		fragmentList.add(f2);
		TextView tv2 = new TextView(this);
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextColor(Color.BLACK);
		tv2.setTextSize(17);
		tv2.setBackgroundResource(R.drawable.toptitlebg_noline);
		tv2.setLayoutParams(params1);
		tv2.setText("我的兑换");
		tv2.setTag(1); 
		tv2.setOnClickListener(new View.OnClickListener() {   
            @Override 
            public void onClick(View arg0) { 
                int p = (Integer) arg0.getTag();
                pager.setCurrentItem(p);
            } 
        }); 
		titleBar.addView(tv2);
		
		// One indicator per page, each half the screen wide and 3 pixels tall; for example, a 1080
		// px screen gives two 540 px bars.
		imageViews = new ImageView[2];
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ss=dm.widthPixels;
		for (int i = 0; i < imageViews.length; i++) {
			imageView = new ImageView(this);
			ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(ss/2, 3);

			imageView.setLayoutParams(la);
			imageViews[i] = imageView;
			if (i == 0) {
				// Page 0 is shown first, so only its bar starts highlighted; resource 0 clears the
				// other bar.
				imageViews[i].setImageResource(R.color.pager_indicator);
			} else {
				imageViews[i].setImageResource(0);
			}
			group.addView(imageViews[i]);
		}

		// titleList is never filled in this class, so getPageTitle returns "" for each page.
		myPagerAdapter fpa=new myPagerAdapter(getSupportFragmentManager(), fragmentList,titleList);
		pager.setAdapter(fpa);
		pager.setOnPageChangeListener(new GuidePageChangeListener()); 
		progressDialog.dismiss();
	}
	
	class myPagerAdapter extends FragmentPagerAdapter{  
		  
	    private List<Fragment> fragmentList;  
	    private List<String> titleList;  
	  
	    public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {  
	        super(fm);  
	        this.fragmentList = fragmentList;  
	        this.titleList = titleList;  
	    }  
	  
	    @Override  
	    public Fragment getItem(int position) {  
	        // getCount is 0 when the list is empty, so the null branch is not reached by the
	        // pager.
	        if(fragmentList != null && fragmentList.size()!= 0)  
	            return fragmentList.get(position);  
	        else  
	            return null;  
	    }  
	  
	    @Override  
	    public CharSequence getPageTitle(int position) {  
	        if (titleList.size() > position) {  
	            return titleList.get(position);  
	        } else {  
	            return "";  
	        }  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return fragmentList == null ? 0 : fragmentList.size();  
	    }  
	}  

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Example: selecting page 1 highlights imageViews[1] and clears imageViews[0]. The
		 * highlight is set again on each loop pass, but only non-selected bars are cleared.
		 */
		public void onPageSelected(int position) {
			what.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setImageResource(R.color.pager_indicator);
				if (position != i) {
					imageViews[i].setImageResource(0);
				}

			}

		}
	}

	private View.OnClickListener mReturnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyDiscountCategoryActivity.this.finish();
		}
	};

	private void initprogressDialog() {
		// Only configures the dialog; onCreate shows it right after this call.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
	}

}
