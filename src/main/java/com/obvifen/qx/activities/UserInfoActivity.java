/*
 * A profile screen that reloads the user's data on each resume. It reads "userid" and "userhash"
 * from the "userinfo" preferences, then fetches a UserInfo through GetJsonData on a background
 * thread. Message 0 is sent to a main-thread handler, which fills in the name, score fields and
 * avatar. The other rows launch related screens. The code button forwards the loaded profile
 * fields to UserAccountActivity, and only once info is set.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.activities.rentcar.LookIndentActivity;
import com.obvifen.qx.activities.rentcar.QianBaoActivity;
import com.obvifen.qx.beans.UserInfo;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.util.CircularImage;

public class UserInfoActivity extends Activity {
	
	private Button editInfo,btnLogout,changePw;
	/**
	 * Refreshed from preferences on every resume.
	 */
	String hash;
	TextView textjf;
	ImageView btnCode;
	TextView textqxcoin;
	TextView textgold;
	/**
	 * Taken from "userid" in onResume, or "" when absent; it is passed to the fetch and to the
	 * collection and account screens.
	 */
	private String uid;
	/**
	 * null until the first fetch completes; assigned on the worker thread and read by the handler
	 * and click listeners.
	 */
	private UserInfo info;
	private RelativeLayout myRelation;
	private RelativeLayout myPoint;
	private RelativeLayout myMission;
	private RelativeLayout myCollection;
	private RelativeLayout ziliao;
	private RelativeLayout qianbao;
	private RelativeLayout dingdan;
	private RelativeLayout userGold;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);	
		
		textjf=(TextView) findViewById(R.id.user_score);
		textqxcoin=(TextView) findViewById(R.id.user_qx_coin);
		textgold=(TextView) findViewById(R.id.user_gold);
		btnCode=(ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Until a fetch has returned, info is null and the tap only shows the
				// service-error toast.
				if(info!=null){
				Intent i =new Intent(); 
				i.putExtra("headurl", info.headImgUrl);
				i.putExtra("tel", info.tel);
				i.putExtra("email", info.email);
				i.putExtra("school", info.school);
				i.putExtra("sex", info.gender);
				i.putExtra("uid", uid);	
				i.putExtra("birth", info.birth);
				i.putExtra("name", info.name);
				i.setClass(getApplicationContext(), UserAccountActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
				}
				else{
				Toast.makeText(getApplicationContext(),R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		RelativeLayout jifencenter=(RelativeLayout) findViewById(R.id.user_jfzx);
		jifencenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				// A fixed page is opened in WebActivity through its "url" extra.
				i.putExtra("url", "http://shop.example/o2o/news_wap.php?id=62");
				i.setClass(UserInfoActivity.this, WebActivity.class);
				startActivity(i);	
				
			}
		});
		
		ziliao=(RelativeLayout) findViewById(R.id.ziliao);
		ziliao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		dingdan=(RelativeLayout) findViewById(R.id.dingdan);
		dingdan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this,LookIndentActivity.class));
			}
		});
		qianbao=(RelativeLayout) findViewById(R.id.qianbao);
		qianbao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this,QianBaoActivity.class));
			}
		});
		myCollection=(RelativeLayout) findViewById(R.id.user_mysc);
		myCollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(); 
				// UserCollectionActivity reads this "uid" extra in onCreate and cannot start
				// without extras.
				i.putExtra("uid", uid);
				i.setClass(getApplicationContext(), UserCollectionActivity.class);
				startActivity(i);
				
			}
		});
		myPoint=(RelativeLayout) findViewById(R.id.user_mycupoon);
		myPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(); 
				i.setClass(getApplicationContext(), MyDiscountCategoryActivity.class);
				startActivity(i);							
			}
		});
		myMission=(RelativeLayout) findViewById(R.id.user_my_mission);
		myMission.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent();
				i.setClass(getApplicationContext(), MissionCenterActivity.class);
				startActivity(i);				
			}
		});
		myRelation=(RelativeLayout) findViewById(R.id.user_my_people);
		myRelation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(); 
				i.setClass(getApplicationContext(), UserRelationActivity.class);
				startActivity(i);
				
			}
		});
	}

	/**
	 * Runs the fetch off the UI thread; message 0 is sent whether or not the fetch produced usable
	 * data, leaving the handler to judge it.
	 */
	private void getUserInfo(){
		new Thread() {
			public void run() {
				GetJsonData gd = new GetJsonData();
				info = gd.getUserInfo(uid);
				handler.sendEmptyMessage(0);
			}
		}.start();	
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A UserInfo whose name is null counts as a failed load, and nothing on screen is
				// changed.
				if (info.name != null){
					setUserInfo();
				}
				else {
					Toast.makeText(getApplicationContext(),
							R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Touches views, so it must run on the UI thread; it is called only from the handler.
	 */
	private void setUserInfo(){
		CircularImage head = (CircularImage) findViewById(R.id.user_head);
		TextView name=(TextView) findViewById(R.id.user_name);
		textjf.setText(info.jf);
		textqxcoin.setText(info.qxcoin);
		textgold.setText(info.gold);
		name.setText(info.name);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// Asks for a 104x104 avatar: a cached image is returned at once, otherwise the callback
		// fills the view when the download ends.
		Drawable d = asyncImageLoader.loadDrawable(104, 104, info.headImgUrl, head, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT));
						imageView.setImageDrawable(imageDrawable);

					}
				});
		// Until the callback fires, the default head image stands in.
		if (d == null) {
			head.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			head.setImageResource(R.drawable.default_head);
		} else {
			head.setImageDrawable(d);
		}
			
	}
	
	/**
	 * Loading in onResume rather than onCreate refreshes the profile each time the user returns,
	 * for example after another screen updates "userinfo"; each resume starts a new fetch thread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		hash = userinfo.getString("userhash", "");
		uid = userinfo.getString("userid", "");
		getUserInfo();
	}
}
