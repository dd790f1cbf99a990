/*
 * Runs the launch screen. onCreate first prepares the shared image loader, one-time preference
 * resets, storage folders, screen size and the repeating push alarm. It then either fetches the ad
 * list or goes straight to leaveSplash. Worker threads hand their results back through the
 * handler, whose message codes pick the next screen. getSpalshAd must run before setAd, because it
 * loads adpicName and setAd compares the new picture name against it. shouldRunOnce is set in
 * onCreate from the current and stored version codes, and in message 3 it chooses between clearing
 * the cache and opening MainTab.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.ImageUtil;
import com.obvifen.qx.tools.NetworkInspector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. It shows the cached ad picture or the bundled logo, then moves through handler
 * messages: 4 (ad JSON, with a network), then 3 (leave the splash screen), and optionally 0 (lead
 * screen after the cache is cleared).
 */
public class SplashActivity extends Activity {

	private final int TIME_UP = 1;// 计时器到


	ImageView img;
	/**
	 * Name of the cached ad picture file inside Constants.PIC_FILE_DIR, loaded from the "adpic"
	 * preferences by getSpalshAd; setAd calls equals on it, so it must already be set by then.
	 */
	String adpicName;
	SharedPreferences adpicpreference;
	/**
	 * Picture folder, created in onCreate if absent and emptied of plain files by cleanCache.
	 */
	private File cache;
	private String updateurl;
	private int vcode;
	boolean adbmpbroke;
	SharedPreferences leadSet;
	SharedPreferences.Editor leadEditor;
	/**
	 * True when the installed version code is above the "version" stored in "run_once"; it keeps
	 * the field default of false if the version lookup throws.
	 */
	boolean shouldRunOnce;
	/**
	 * Full URL of the ad picture, read later by the download thread in setAd; it is empty when the
	 * ad object has no "img" key.
	 */
	String imgurl;
	static boolean toTab;
	SharedPreferences clearUserInfoOnce;
	
	/**
	 * Process-wide loader singleton, configured by the init call in onCreate.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_view);
		adbmpbroke=false;
		initCity();
		// The memory cache is an LruMemoryCache of 20 MB, and the disk cache holds up to 50 MB or
		// 100 files named from hash codes; three worker threads take tasks first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SplashActivity.this)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.memoryCacheExtraOptions(480, 800)
		.diskCacheExtraOptions(480, 800, null)
		.threadPoolSize(3)
		.threadPriority(4)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
		.memoryCacheSize(20 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileCount(100)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(SplashActivity.this))
		.imageDecoder(new BaseImageDecoder(true))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs()
		.build();	
		// init must run before the loader is asked to load or display anything.
		imageLoader.init(config);
		
		toTab=false;

		img = (ImageView) findViewById(R.id.mainimg);
		leadSet=getSharedPreferences("run_once", MODE_PRIVATE);
		leadEditor=leadSet.edit();
		clearUserInfoOnce=getSharedPreferences("clear_userinfo_once", MODE_PRIVATE);
		Boolean twice=clearUserInfoOnce.getBoolean("twice", false);
		// Once the "twice" flag is committed it is always true, so only the first launch that
		// finds it missing wipes the userinfo preferences.
		if(!twice){ //不是第二次启动
			SharedPreferences p = getSharedPreferences("userinfo", MODE_PRIVATE);
			SharedPreferences.Editor e = p.edit();
			e.clear();
			e.commit();
			SharedPreferences.Editor edit = clearUserInfoOnce.edit();
			edit.putBoolean("twice", true);
			edit.commit();
		}
		//判断是否版本更新
		try {
			int version=getVersionCode();
			// The stored value defaults to 0, so any version code above 0 counts as newer when
			// nothing was stored; for example, installed 5 against stored 4 gives true.
			int lastversion=leadSet.getInt("version", 0);
			if(version>lastversion){//如果版本号大于上一次的版本号，
				shouldRunOnce=true;
			}else{
				shouldRunOnce=false;
			}  
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		File oldcache=new File("/mnt/sdcard/quxiang/");
		cache = new File(Constants.PIC_FILE_DIR);

		// An existing old picture folder is moved to the current cache path by renaming; if the
		// rename fails, the old folder stays and a new empty one is created below.
		if(oldcache.exists()){
			if(oldcache.renameTo(cache)){
				Log.v("delete?", "remove===ok!!!");
			}
		}
		if(!cache.exists()){
			cache.mkdirs();
		}
		File nomeida=new File(Constants.PIC_FILE_NOMEDIA); //新建nomedia文件夹，使音乐播放器不扫描该文件夹
		if(!nomeida.exists()){
			nomeida.mkdirs();
		}

		File apkpath=new File(Constants.APK_FOLDER);
		if(!apkpath.exists()){
			apkpath.mkdirs();
		}

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen size in pixels is kept in static fields of Constants.
		Constants.screenWidth=dm.widthPixels;
		Constants.screenHeight=dm.heightPixels;

		// The ad fetch, and the message chain that follows it, starts only when the network check
		// passes; without a network the splash goes straight on to leaveSplash.
		if(NetworkInspector.checkNetWorkStatus(this)){
			
			try {
				getSpalshAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				leaveSplash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//开启推送
		SharedPreferences sp=this.getSharedPreferences("setting_push", MODE_PRIVATE);
		// Push counts as on when "isPush" was never saved.
		boolean isPush=sp.getBoolean("isPush", true);
		if(isPush){
			Intent intent = new Intent(SplashActivity.this, Alarmreceiver.class);  
			intent.setAction("alarm.action");
			// Request code 0 and flags 0 give the same PendingIntent on each launch, so
			// setRepeating replaces the earlier alarm for it instead of adding a second one.
			PendingIntent sender = PendingIntent.getBroadcast(SplashActivity.this, 0, intent,    
		            0);    
			long firstime = SystemClock.elapsedRealtime();    
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);    
			
			// The first alarm fires at the current elapsed time, then repeats every
			// Constants.detecTime milliseconds and wakes the device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,    
		               Constants.detecTime, sender);   
		}
		

	}
    /**
     * Created on the main thread, so worker threads post here to touch views and start activities.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from cleanCache after the cache is emptied, and it opens the lead
			// screen in place of MainTab.
			if(msg.what==0){
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, RunOnceLeadActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
				SplashActivity.this.finish();
			}
			if(msg.what==2){
				// Expects a list whose first entry is a flag and whose second is a URL; only the
				// flag "1" shows the update dialog.
				if(msg.obj!=null){
					@SuppressWarnings("unchecked")
					List<String> list=(List<String>) msg.obj;
					if(list.size()>0){
						if(!list.get(0).equals("0")){
							if(list.get(0).equals("1")){
								updateurl=list.get(1);
								// "确定" opens the URL in a viewer and closes the splash screen.
								// "返回" continues with leaveSplash as if there were no update.
								new AlertDialog.Builder(SplashActivity.this).setTitle("新版本")
								.setMessage("发现新版本，是否更新？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent it = new Intent();
										it.setAction(Intent.ACTION_VIEW);
										it.setData(Uri.parse(updateurl));
										startActivity(it);
										SplashActivity.this.finish();
									}
								})
								.setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											leaveSplash();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).show();
							}
						}
					}
				}
			}
			if(msg.what==3){
				// leaveSplash sends an empty string as obj, so this null check passes for it.
				if(msg.obj!=null){
					Intent intent = new Intent();		
					// For a newer version only cleanCache runs here; the lead screen opens later,
					// when cleanCache sends message 0.
					if(shouldRunOnce){
					cleanCache();
					
					}else{
					intent.setClass(SplashActivity.this, MainTab.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
					SplashActivity.this.finish();
					}

				}
			}
			if(msg.what==4){
				JSONArray j=(JSONArray)msg.obj;
				try{
					// Only the first ad object is used. A null or empty array skips setAd and goes
					// straight on to leaveSplash.
					if(j!=null&&!j.toString().equals("[]")){
						// setAd ends by calling leaveSplash through getNewVersion, so this branch
						// and the empty one both reach message 3.
						setAd((JSONObject)j.get(0)); 		
					}else{
						leaveSplash();
					}
				}catch(Exception e){
					// An exception here, such as a first element that is not a JSONObject, is only
					// printed, and no message 3 follows.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Deletes only plain files directly inside the cache folder; subfolders are kept. The deletion
	 * runs off the main thread, and message 0 is posted when it is done (at once when there is no
	 * cache folder).
	 */
	private void cleanCache() {
		
		if(cache.exists()){
			Thread t=new Thread(){
				@Override
				public void run() {
					File[] files=cache.listFiles();
					for(int i=0; i<files.length;i++){
						if(files[i].isFile()){
							files[i].delete();
						}
					}
					Message m=new Message();
					m.what=0;
					handler.sendMessage(m);
				}
				
			};
			t.start();
		}else{
			handler.sendEmptyMessage(0);
		}
		
	}

	/**
	 * Loads the server base URL from the "city" preferences, falling back to the built-in default,
	 * into Constants.serverUrl; onCreate calls it first.
	 */
	private void initCity(){
		SharedPreferences sp=getSharedPreferences("city", MODE_PRIVATE);
		String cityurl=sp.getString("cityurl", "http://www.shop.example/o2o");
		Constants.serverUrl=cityurl;
	}
	/**
	 * Reads versionCode of this app's own package; the lookup can throw, and every caller here
	 * catches it.
	 */
	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionCode;
	}
	/**
	 * Only forwards to leaveSplash.
	 */
	private void getNewVersion() throws Exception {
		leaveSplash();
	}

	/**
	 * Starts a background download of the ad picture only when its file name differs from the
	 * cached one, then goes on to leaveSplash without waiting for the download.
	 */
	private void setAd(JSONObject j) throws JSONException{
		String tempname="";
		if(j.has("img")){
			imgurl="http://www.shop.example/o2o/"+j.getString("img"); //url
			// For example, an img value of "up/a.jpg" gives a tempname of "a.jpg", the text after
			// the last slash.
			tempname=imgurl.substring(imgurl.lastIndexOf("/")+1);//截取网络图片的名字
		}else{
			imgurl="";
		}
		// An unchanged name and a missing img key both skip the download.
		if(!adpicName.equals(tempname)&&(!tempname.equals(""))){ //如果名字不同并且网络图片有链接		
			Thread t=new Thread(){
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						bitmap = ImageUtil.returnBitMap(10000, 10000, imgurl);//传递长和宽（虚拟）和图片网络链接
					} catch (Exception e) {
						e.printStackTrace();
					}
					File dir=new File(Constants.PIC_FILE_DIR);
					if(!dir.exists()){
						dir.mkdirs();
					}
					// The file takes the same name as tempname, which is then stored and becomes
					// adpicName on a later launch.
					File bitmapFile=new File(Constants.PIC_FILE_DIR+imgurl.substring(imgurl.lastIndexOf("/")+1));
					if(!bitmapFile.exists()){
						try {
							bitmapFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(bitmapFile);
						// The name is stored only when a bitmap was decoded; a failed download
						// leaves an empty file and the old name in the preferences.
						if(bitmap!=null){
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							adpicpreference=getSharedPreferences("adpic", MODE_PRIVATE);
							SharedPreferences.Editor edit=adpicpreference.edit();
							edit.putString("adpicname", imgurl.substring(imgurl.lastIndexOf("/")+1));
							edit.commit();
							bitmap.recycle();
						}
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			};
			t.start();							
		}
		try {
			getNewVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts message 3 from a new thread, so the handler acts on it later on the main thread; if
	 * the version lookup throws first, nothing is posted and the caller only prints the error.
	 */
	private void leaveSplash() throws Exception {
			vcode=getVersionCode();
			Thread t=new Thread(){

				public void run() {
					Message m=new Message();
					m.what=3;
					m.obj="";	
					handler.sendMessage(m);
				}
			};
			t.start();

	}

	/**
	 * Shows the cached ad picture when a name is stored, or otherwise the bundled logo, then
	 * fetches the ad JSON on a worker thread and posts it as message 4.
	 */
	private void getSpalshAd() throws Exception {
		adpicpreference=getSharedPreferences("adpic", MODE_PRIVATE);
		adpicName=adpicpreference.getString("adpicname", "");
		if(!adpicName.equals("")){  //存在广告图片名
			setAdPicfromName();
		}else{
			//设置logo
			Bitmap image = null;
	        AssetManager assets = getResources().getAssets();
	        try {
	            InputStream is = assets.open("bdlogo.png");
	             //把流转换成Bitmap对象  
	            image = BitmapFactory.decodeStream(is);
	            is.close();

	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        // If the asset cannot be opened, image stays null and the view shows nothing.
	        img.setImageBitmap(image);
		}

		vcode=getVersionCode();
		Thread t=new Thread(){

			@Override
			public void run() {
				try {
					// The sleep keeps the splash on screen for at least four seconds before the
					// fetch even starts.
					Thread.sleep(4000); //等待4秒
					} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GetJsonData gt=new GetJsonData();
				String adUrl="http://www.shop.example/o2o/ad_flash_api.php";//广告api
				JSONArray adJsonArray=gt.getHuodongJson(adUrl);
				Message m=new Message();
				m.what=4;
				m.obj=adJsonArray;	
				handler.sendMessage(m);
			}
		};
		t.start();
	}

	/**
	 * Decodes the cached ad at reduced size to fill the view. If decoding fails, it shows the
	 * logo, clears the "adpic" preferences and deletes the file, so a later launch downloads the
	 * picture again.
	 */
	private void setAdPicfromName() {
		BitmapFactory.Options options=new BitmapFactory.Options();
		// The bounds-only pass reads just the size into options, and inSampleSize is then fixed at
		// 2 whatever that size is; for example, 960x1600 decodes as 480x800.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(Constants.PIC_FILE_DIR+adpicName, options);
		options.inPurgeable=true;
		options.inSampleSize=2;  //设置下来原图片的比例
		options.inInputShareable=true;
		options.inJustDecodeBounds=false;
		Bitmap bmp=BitmapFactory.decodeFile(Constants.PIC_FILE_DIR+adpicName, options);
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		if(bmp!=null){
			img.setImageBitmap(bmp);	
		}else{
			//设置logo
			Bitmap image = null;
	        AssetManager assets = getResources().getAssets();
	        try {
	            InputStream is = assets.open("bdlogo.png");
	             //把流转换成Bitmap对象  
	            image = BitmapFactory.decodeStream(is);
	            is.close();

	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        img.setImageBitmap(image);
	        adpicpreference=getSharedPreferences("adpic", MODE_PRIVATE);
	        SharedPreferences.Editor e=adpicpreference.edit();
	        e.clear();
	        e.commit();
	        adbmpbroke=true;
	        File bf=new File(Constants.PIC_FILE_DIR+adpicName);
	        if(bf.exists()){
	        	bf.delete();
	        }
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
}
