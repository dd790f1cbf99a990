/*
 * Hosts five tabs, one activity each, and switches between them from a radio group. At creation
 * and on every button change it asks the server for an unread flag on a background thread and
 * posts the JSON to a static handler, which picks a dotted or plain background for the message
 * button. The user id stored in the "userinfo" preferences feeds that request and the badge, and
 * it decides between the fourth tab and the login screen.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.NetworkInspector;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**TabHost*/
	private TabHost mTabHost;
	private RadioGroup radioGroup;
    /**
     * Unread flag from the last server reply; null until the first reply arrives.
     */
    static String hasnew;
    /**
     * Read once in onCreate; an empty string means no logged-in user.
     */
    private static String uid;
    private static RadioButton msgrb;
    SharedPreferences preferences;
    private static MainTab myInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is when window features are fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		myInstance=this;
        preferences=getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        uid=preferences.getString("userid", "");
		// initView assigns msgrb before getNew starts, so showNew has a button to update when the
		// reply arrives.
		initView();
        getNew();
	}
	
	public static MainTab getInstance(){
		return myInstance;
	}
	
	static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
               // Only what 0, posted by getNew, is handled; a null object from a failed fetch or a
               // reply without "hasnew" leaves the badge as it was.
               if(msg.what==0){
                if(msg.obj!=null){
                       JSONObject jo = (JSONObject) msg.obj;
                        try {
                                hasnew = jo.getString("hasnew");
                                showNew();
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }
               }
        }
	};

	static void showNew(){
		// Example: uid "42" with hasnew "3" gets the dotted drawable; an empty uid always gets the
		// plain one, whatever the flag.
		if(!uid.equals("") && !hasnew.equals("0")){
			msgrb.setBackgroundResource(R.drawable.tab_message_selector_dot);
		}else{
			msgrb.setBackgroundResource(R.drawable.tab_message_selector);
		}
	}
	

	/**
	 * 获取未读信息
	 */
	public static void getNew() {
		new Thread() {
			public void run() {
				GetJsonData gd = new GetJsonData();
				// With no stored user the query ends in "uid=" and is still sent.
				JSONObject jo = gd.getDetailJson(Constants.serverUrl + "/al_list_new_api.php"+"?uid="+uid);
				Message m = new Message();
				m.obj = jo;
				m.what = 0;
				handler.sendMessage(m);
			};
		}.start();
	}

	private void initView() {
		mTabHost = getTabHost();
		
		
		// These tags are the keys onCheckedChanged passes to setCurrentTabByTag.
		mTabHost.addTab(mTabHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(new Intent(this, MainActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(new Intent(this, NearActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(new Intent(this, MessageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(new Intent(this, UserInfoActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("FIVE").setIndicator("FIVE")
                .setContent(new Intent(this, SettingActivity.class)));

		// 初始化RadioButton
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);

	    // This button opens tab THREE and is the one showNew badges.
	    msgrb = (RadioButton) findViewById(R.id.hotnews_button);
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every button change refreshes the unread badge, even when the tab does not switch.
		this.getNew();
		switch (checkedId) {
		case R.id.home_button:
			mTabHost.setCurrentTabByTag("ONE");
			break;
		case R.id.subscribe_button:
			
			mTabHost.setCurrentTabByTag("TWO");
			// Page-view ping; its reply is discarded.
			new Thread(){
				public void run() {
					GetJsonData gt = new GetJsonData();
					String pvUrl = Constants.serverUrl +"/log_pv_api.php"+"?x=near";
					gt.getDetailJson(pvUrl);
				}
			}.start();
			break;
		case R.id.hotnews_button:
			// Without a network the tab is left unchanged and only a toast is shown.
			if(NetworkInspector.checkNetWorkStatus(this)){
				mTabHost.setCurrentTabByTag("THREE");
			}else{
				Toast.makeText(this, R.string.network_unavaliable, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.financial_button:
			if(NetworkInspector.checkNetWorkStatus(this)){
				String userId=preferences.getString("userid", "");
				Intent i = new Intent();
				// A stored user id opens tab FOUR; otherwise the login screen is started on top
				// and the current tab is kept.
				if(userId!=null && !userId.equals("")){
					mTabHost.setCurrentTabByTag("FOUR");
				}else{
					i.setClass(getApplicationContext(), MemberActivity.class);
					startActivity(i);
				}
			}else{
				Toast.makeText(this, R.string.network_unavaliable, Toast.LENGTH_SHORT).show();
			}
			break;
        case R.id.search_button:
        	mTabHost.setCurrentTabByTag("FIVE");
        	break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Goes to the home screen instead of the default back handling, and finish closes this
	    // host.
	    Intent home = new Intent(Intent.ACTION_MAIN);  
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        home.addCategory(Intent.CATEGORY_HOME); 
        startActivity(home);
        finish();
	}

}
