/*
 * Shows a game list whose first row is an ad banner, with more rows loaded as the user scrolls to
 * the end. onCreate builds the list with the banner view as row 0 and fetches ad data on a worker
 * thread; the handler then builds the banner pager and starts a thread that advances the page
 * every five seconds unless a touch is in progress. Reaching the list end loads rows on another
 * worker thread and posts them to a handler, which appends them to the shared newslist. Package
 * add, remove and replace broadcasts, registered in onResume, reset the list. setButton decides
 * per game whether to offer download, install or launch by checking installed packages and cached
 * APK files.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.GameListData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.tools.Download;
import com.obvifen.qx.tools.MD5;
import com.obvifen.qx.widget.GameListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GameCenter extends Activity{
	RelativeLayout adbar;
	AsyncImageLoader asyncImageLoader;
	TextView navtitle;
	ListAdapter resultAdapter = null;
	/**
	 * Backing list for the game rows; the adapter holds this same reference, so mHandler appends
	 * to it and updatelist clears it, and the rows change on the next notify or setAdapter.
	 */
	private List<GameListData> newslist = new ArrayList<GameListData>();
	/**
	 * Each of the three package actions resets the list through updatelist; any other action is
	 * ignored.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
			Log.v("app", "added");
			updatelist();
			}
			if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
			Log.v("app","removed");
			updatelist();
			}
			if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")){
			Log.v("app","replaced");
			updatelist();
			}

		}
	};
	
	GameListData tempdata;
	public GameListItem tempitem;
	
	public List<ImageView> bigimg = new ArrayList<ImageView>();
	Button testbtn;
	ImageView img;
	private int page = 1;
	ImageView returnimg;
	String userId;
	
	private LayoutInflater hdadlayoutInflater;
	List<AdData> hlist = null;
	/**
	 * Message 0 is sent by the ad fetch thread whether or not the fetch succeeded, so the banner
	 * is built and shown only when hlist holds at least one ad.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message m){
			if (m.what == 0){
				if (hlist != null && hlist.size()!=0){
							initViewPager();
							adbar.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/*初始化PageView*****/
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Index of the banner page to show next; the rotation thread increments it and onPageSelected
	 * on the UI thread overwrites it, so it is shared across threads.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger is down or moving on the pager and set on release or any other
	 * action; the rotation thread advances pages only while it is true.
	 */
	private boolean isContinue = true;
	/** Set in onDestroy, so the banner's rotation thread ends with the screen. */
	private volatile boolean isStop = false;
	/**
	 * Runs on the UI thread so the rotation thread can change the page; msg.what carries the page
	 * index.
	 */
	private final Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private ListView list;
	private View listfooter;
	/**
	 * Gate for loading more rows: onScroll starts a load only while it is true and clears it first
	 * so repeated scroll callbacks start no second load; updatelist sets it true again.
	 */
	Boolean finish=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huodong_list);
		Intent i = this.getIntent();
		// The starting intent must carry extras, or getExtras returns null and this line throws.
		userId = i.getExtras().getString("userid");
		
		asyncImageLoader = new AsyncImageLoader(this);
		
		navtitle = (TextView) findViewById(R.id.navtitle);
		navtitle.setText("游戏中心");

		testbtn = (Button) findViewById(R.id.startgametest);
		testbtn.setVisibility(View.VISIBLE);
		testbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Launches another app's activity by explicit component, passing a fixed name and
				// the MD5 of a fixed password; if the activity cannot be started the exception is
				// caught and a toast is shown.
				ComponentName componetName = new ComponentName(
						//这个是另外一个应用程序的包名
						"net.laizi.pk.heiA.qx",
						//这个参数是要启动的Activity
						"net.laizi.pk.heiA.qx.WelcomeActivity");
				try{
					Intent intent = new Intent(); 
					intent.setComponent(componetName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("android.intent.action.VIEW");
					intent.putExtra("name","testuser");
					intent.putExtra("pw", MD5.getMD5("YOUR_TEST_PASSWORD"));
					startActivity(intent);
					}
				catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "App Not Found", Toast.LENGTH_SHORT).show();
				}

			}
		});
		returnimg = (ImageView) findViewById(R.id.detail_return);
		returnimg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		hdadlayoutInflater = LayoutInflater.from(this);
		// Inflated with no parent because it is not placed in the layout here; PoiResultAdapter
		// returns it as the view for row 0.
		adbar = (RelativeLayout) hdadlayoutInflater.inflate(R.layout.gc_ad2, null);
		
		list = (ListView) findViewById(R.id.huodonglist);
		
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter, null);
		// Because a footer is added, the ListView wraps the adapter in a HeaderViewListAdapter,
		// which mHandler relies on when it casts getAdapter.
		list.addFooterView(listfooter);
		
		resultAdapter = new PoiResultAdapter(GameCenter.this,newslist);
		list.setAdapter(resultAdapter);
		/*ListView中的滚动普通事件*/
		list.setOnScrollListener(new MyOnScrollListener());
		/*ListView中的普通点击事件*/
		list.setOnItemClickListener(mOnClickListener);
		
		/*************crate from a new Thread****************/
		new Thread(){
			@Override
			public void run() {
				try {
					GetJsonData gd = new GetJsonData();
					hlist = gd.getAdData(Constants.serverUrl+"/ad_game_api.php");
				}catch(Exception e)
				{e.printStackTrace();}
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	/**
	 * Returns true if any .apk file in APK_FOLDER parses to the given package name; a missing or
	 * unreadable folder makes list return null, giving false. Every file is parsed even after a
	 * match, and sorting does not change the result.
	 */
	private boolean apkexist(String packageName){
		boolean isExist=false;
		File file = new File(Constants.APK_FOLDER);
		String[] apks = file.list();
		if (apks == null) {
			return false;
		}
		Arrays.sort(apks);
		for ( int i = 0; i< apks.length; i++ )
        	{
		    if (apks[i].endsWith(".apk"))
		    {
		    
		    String apkcachePath = Constants.APK_FOLDER+apks[i];
		    PackageInfo info = getPackageManager().getPackageArchiveInfo(apkcachePath, PackageManager.GET_ACTIVITIES);
		    if(info != null) {
		    
		        ApplicationInfo appInfo = info.applicationInfo;
		        if (Build.VERSION.SDK_INT >= 8) {
		       appInfo.sourceDir = apkcachePath;
		       appInfo.publicSourceDir = apkcachePath;
		   }
		       Log.v("packagename",info.packageName);
		       if(packageName.equals(info.packageName))
		       {
		    	   isExist=true;
		       }
		    	}
		    }
        	}
		return isExist;
	}
	
	
	/*初始化PageView**********/
	private void initViewPager() {
		// Called from handler once ads arrive; adds one 20 by 12 pixel dot per ad with the first
		// focused, attaches the adapter and listeners, then starts the rotation thread.
		advPager = (ViewPager) adbar.findViewById(R.id.adv_pager);

		ViewGroup group = (ViewGroup) adbar.findViewById(R.id.viewGroup);

		imageViews = new ImageView[hlist.size()];
		for (int i = 0; i < hlist.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(20,12));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new AdvAdapter(hlist,this));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the list from taking over horizontal swipes; returning false leaves the
				// touch to the pager itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Loops until onDestroy sets isStop; each pass posts the current index and then whatOption
		// steps and sleeps, so with 3 ads the pages go 0, 1, 2, 0 every five seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isStop) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * 定义一个更新list的方法
	 */
	protected void updatelist() {
		// Empties the shared list, re-adds the footer if a load removed it, and sets a fresh
		// adapter over the same list; resetting finish and page lets the next scroll to the end
		// load again from page 1.
		newslist.removeAll(newslist);
		if (list != null) {
			if (list.getFooterViewsCount() == 0) {
				list.addFooterView(listfooter);
			}
			list.setAdapter(new PoiResultAdapter(GameCenter.this,newslist));
		}
		finish = true;
		page = 1;
	}

	/**
	 * Each page is a full-size RelativeLayout holding one ImageView for an ad; tapping it opens
	 * WebActivity with the ad's wapurl.
	 */
	private final class AdvAdapter extends PagerAdapter{
		private List<AdData> data=null;
		private Context con;
		
		public AdvAdapter(List<AdData> views ,Context con) {
			this.data = views;
			this.con = con;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			RelativeLayout adframe = new RelativeLayout(this.con);
			adframe.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			ImageView img = new ImageView(con);
			img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Both the returned drawable and the one handed to the callback are set as the
			// background, so the image appears whichever path the loader takes.
			Drawable d = asyncImageLoader.loadDrawable(10000,10000,data.get(position).imgurl,img, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					imageView.setBackgroundDrawable(imageDrawable);
				}
			});
			img.setBackgroundDrawable(d);
			// Reads the URL from hlist, the same list this adapter was built with in
			// initViewPager.
			img.setTag(hlist.get(position).wapurl);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i =new Intent();
					i.putExtra("url", (String)v.getTag());
					i.setClass(GameCenter.this, WebActivity.class);
					startActivity(i);
				}
			});
			adframe.addView(img, 0);
			((ViewPager) container).addView(adframe,0);
			// Returning the frame itself lets isViewFromObject match page views by identity.
			return adframe;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	}
	/**
	 * onPageSelected copies the shown page into what, so automatic rotation continues from a page
	 * the user swiped to, and highlights only that page's dot.
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			advPager.getParent().requestDisallowInterceptTouchEvent(true);
		}
		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);//追踪当前的视图
			for(int i=0;i<imageViews.length;i++){
				imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if(position!=i){
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}
	/**
	 * Steps the page index and wraps it: with 3 ads, 2 becomes 3, which exceeds 2, so 3 is taken
	 * away to give 0. The five second sleep on the rotation thread sets the rotation period; an
	 * interrupt only ends the sleep early.
	 */
	private void whatOption(){
		what.incrementAndGet();;
		if(what.get()>imageViews.length-1){
			what.getAndAdd(-imageViews.length);
		}
        try {
        	Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}
	
	
	/**
	 * MyOnScrollListener：页面滚动监听器
	 * 使用内部类
	 */
	public final class MyOnScrollListener implements OnScrollListener{
		protected static final int GET_DATA_SUCCESS = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The end is reached when first visible plus visible count equals the total, which
			// includes the banner row and the footer.
			int totalItem = firstVisibleItem + visibleItemCount;
			if(totalItem==totalItemCount){
				if(finish){
					finish=false;
					new Thread(){
						@Override
						public void run(){
							// This local shadows the activity's ad list field; if fakelist throws
							// it stays null and the handler reports a service error.
							List<GameListData> hlist = null;
							try{
								hlist=fakelist();
							}catch(Exception e){
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = GET_DATA_SUCCESS;
							msg.obj = hlist;
							mHandler.sendMessage(msg);
						}
						
					}.start();
				}	
			};
		};
		
		private Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// A null result shows an error and drops the footer; a non-empty one is appended,
				// the footer removed and the rows refreshed. finish stays false in every branch,
				// so another load starts only after updatelist sets it true.
				msg.what=GET_DATA_SUCCESS;
				List<GameListData> result = (List<GameListData>) msg.obj;	
				if (result == null){
					Toast.makeText(GameCenter.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					list.removeFooterView(listfooter);
				}else{
					newslist.addAll(result);
					if(result.size()>0){
						if(list.getFooterViewsCount()>0){
							list.removeFooterView(listfooter);	
						}
						// getAdapter returns the HeaderViewListAdapter wrapper, so the real
						// adapter must be unwrapped before notifying it.
						HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter()).notifyDataSetChanged();
						page++;
						finish=false;
					}else{
						list.removeFooterView(listfooter);
						finish=false;
					}
				}
			}
		};
	};
	
	/**
	 * 供listview_huodong 适配显示数据的类
	 */
	public class PoiResultAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<GameListData> newslist;
		private GameListItem item;
		private Context con;
		
		public PoiResultAdapter(Context context,List<GameListData> storeSimpleItem){
			mInflater = LayoutInflater.from(context);
			this.newslist = storeSimpleItem;
			this.con = context;
		}
		
		@Override
		public int getCount() {
			return newslist.size()+1;
		}
		//当前选中的项Item
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types keep the recycled banner view apart from recycled game rows.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Only position 0 gets type 0, the banner; every other position is a game row.
			super.getItemViewType(position);
			int type = 0;
			if(position==0){
				type=0;
			}else{
				type=1;
			}
			return type;
		}
		//获取每一个Item的布局
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderAd holderad;
			ViewHolder holder;
			
			GameListData hitem;
			int vt = getItemViewType(position);
			try{
				if (vt == 0) {
					if (convertView == null) {
						holderad = new ViewHolderAd();
						if (adbar != null){
							convertView = adbar;
							holderad.rl = (RelativeLayout) convertView;
							convertView.setTag(holderad);
							convertView.setId(0);
						}
					} else {
						holderad = (ViewHolderAd) convertView.getTag();
					}
				}else if (vt == 1) {
					// Subtracts one to skip the banner row.
					hitem = newslist.get(position-1);
					if (convertView == null) {
						holder = new ViewHolder();
							convertView = mInflater.inflate(R.layout.game_list_item, null);
							item = (GameListItem) convertView;
							holder.hi = item;
							convertView.setTag(holder);
							convertView.setId(position-1);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					
					// Data and click handler are set on every call because a recycled view still
					// holds the previous row's values.
					holder.hi.img.setImageResource(hitem.imgres);
					holder.hi.setPoiData(hitem.title);
					
					// Type 0 rows open GameActivity with the user id; all others open
					// TempGameActivity with fixed extras.
					if (hitem.type==0){
						holder.hi.start.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("userid", userId);
								i.setClass(getApplicationContext(), GameActivity.class);
								startActivity(i);
							}
						});
					}else{
						holder.hi.start.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("gid", "28");
								i.putExtra("name", "快乐趣享群福利");
								i.putExtra("userid", userId);
								i.putExtra("flag", "开放");
								i.setClass(getApplicationContext(), TempGameActivity.class);
								startActivity(i);
							}
						});
					}
				}				
			}catch(Exception e){e.printStackTrace();}	
			return convertView;
		}
	}
	public class ViewHolderAd {
		RelativeLayout rl;
	}
	public class ViewHolder {
		GameListItem hi;
	}
	/**
	 * Row taps do nothing; games start through each row's start button.
	 */
	private OnItemClickListener mOnClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
		}
	};
	
	
	/**
	 * Returns one fixed entry of type 0, so each completed load appends that single row.
	 */
	private ArrayList<GameListData> fakelist(){
		GameListData g = new GameListData();
		g.imgres = R.drawable.grid_game;
		g.title = "每日摇奖";
		g.imgurl = Constants.serverUrl+"/static/icon/g.png";
		g.type = 0;
		
		ArrayList<GameListData> l = new ArrayList<GameListData>();
		l.add(g);
		return l;
	}
	/**
	 * Expects the item's tag to be its GameListData. doType picks the button: 0 downloads with the
	 * item as tag so the click can reach its progress view and data, 1 opens the package installer
	 * on the cached file, 2 launches the installed game.
	 */
	public void setButton(GameListItem item) {
		GameListData data = (GameListData) item.getTag();
		int type = doType(data.packagename); 
		switch(type){
			case 0:
				item.start.setTag(item);
				item.start.setText("下载");
				item.start.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						GameListItem item = (GameListItem) v.getTag();
						GameListData data = (GameListData) item.getTag();
						Download dl =new Download(
								item.pro, 
								(Button) v,  
								data.downloadurl, 
								data.filename, 
								GameCenter.this);
						dl.downloadFile();
					}
				});
			break;
			case 1:	
				item.start.setTag(data.filename);	
				item.start.setText("安装");
				item.start.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);      
						// The stored filename is used as the full path of the APK to install.
						intent.setDataAndType(Uri.fromFile(new File((String)v.getTag())), "application/vnd.android.package-archive");      
						startActivity(intent);
					}
				});
			break;
			case 2:
				item.start.setTag(data);	
				item.start.setText("启动");
				item.start.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						gotogame( ((GameListData)v.getTag()).packagename,((GameListData)v.getTag()).activityname);
					}

				});

			break;
		}
	}
	
	/**
	 * Starts the given activity of another package, passing a user name made of a fixed prefix
	 * plus the stored user id and the MD5 of the stored password; missing preferences give empty
	 * strings, and a failed start shows a toast.
	 */
	private void gotogame(String pname,String aname){
		ComponentName componetName = new ComponentName(
				//这个是另外一个应用程序的包名
				pname,
				//这个参数是要启动的Activity
				aname
				);
		SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
		
		String username="quxiang"+preferences.getString("userid","");
		String password=preferences.getString("password","");
		Log.v("username", username);
		try{
			Intent intent = new Intent(); 
			intent.setComponent(componetName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			intent.putExtra("name",username);
			intent.putExtra("pw", MD5.getMD5(password));
			startActivity(intent);
			}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "启动游戏错误", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Returns 2 if the package is installed, else 1 if a cached APK has that package name, else 0;
	 * for example a game that is not installed but whose APK was downloaded gives 1. The loop
	 * stops at the first match.
	 */
	private int doType(String packageName){
		int i=0;
		List<PackageInfo> pakageinfos = getPackageManager()
		 .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		 for(PackageInfo pi:pakageinfos){
		 String pi_packageName=pi.packageName;
		 if (packageName.equals(pi_packageName)){
			 i=2;
			 Log.i("test",packageName);
			 break; }else{
			 i=0;//i=0 is download;i=1 is install;
			  }
		}
		if (i != 2 && apkexist(packageName))
		{
			i=1;
		}
	return i;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");
		// Registered on every resume but unregistered only in onDestroy.
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the rotation loop, which checks the flag on each pass and so stops after its
		// current sleep.
		isStop = true;
		unregisterReceiver(myBroadcastReceiver);
	}
	
	
	
}
