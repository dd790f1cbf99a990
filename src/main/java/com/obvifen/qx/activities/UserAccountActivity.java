/*
 * Shows the signed-in user's account details, taken from the launching intent's extras, and links
 * to the edit-profile and change-password screens or logs the user out. getUserInfo builds info
 * from the extras and must run before setUserInfo, which fills the text views and loads the
 * avatar. The click handlers then forward fields of info to the next screen. Logout wipes the
 * "userinfo" preferences and returns to MainTab.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.UserInfo;
import com.obvifen.qx.tools.AsyncImageLoader;

public class UserAccountActivity extends Activity{
	private Button btnLogout;
	private UserInfo info; 
	private String uid; 
	private RelativeLayout userEdit;
	private RelativeLayout changePw;
	ImageView back;
	String hash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.useraccount);

		SharedPreferences pre = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		hash = pre.getString("userhash", "");
		// uid is read from preferences first, but getUserInfo then overwrites it with the intent's
		// "uid" extra, so the extra's value is the one used.
		uid = pre.getString("userid", "");
		
		back = (ImageView)findViewById(R.id.login_return);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		getUserInfo();
		setUserInfo();
		userEdit = (RelativeLayout)findViewById(R.id.user_account_edit);
		
		changePw = (RelativeLayout)findViewById(R.id.user_account_chpw);
		changePw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Changing the password needs a name in info; a null name shows the service error
				// toast instead of opening the screen.
				if(info != null)
				{
					if(info.name != null)
					{
						Intent i = new Intent();
						i.putExtra("uid", uid);
						i.setClass(UserAccountActivity.this.getApplicationContext(), UserChangePwActivity.class);
						UserAccountActivity.this.startActivity(i);
						UserAccountActivity.this.overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
					}
					else 
					{
						Toast.makeText(UserAccountActivity.this.getApplicationContext(), R.string.service_exception, Toast.LENGTH_SHORT).show(); 
					}
				}
			}
		});
		userEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(info != null)
				{
					Intent i = new Intent();
					// Every field of info, plus uid, is forwarded so the edit screen starts from
					// the current values.
					i.putExtra("headurl", info.headImgUrl);
					i.putExtra("tel", info.tel);
					i.putExtra("email", info.email);
					i.putExtra("school", info.school);
					i.putExtra("sex", info.gender);
					i.putExtra("uid", uid);
					i.putExtra("birth", info.birth);
					i.putExtra("name", info.name);
					i.setClass(UserAccountActivity.this.getApplicationContext(), UserInfoEditActivity.class);
					UserAccountActivity.this.startActivity(i);
					UserAccountActivity.this.overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
				}
				else 
				{
					Toast.makeText(UserAccountActivity.this.getApplicationContext(), R.string.service_exception, Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		btnLogout = (Button)findViewById(R.id.logout);
		btnLogout.setOnClickListener(new OnClickListener() {

			@Override

			public void onClick(View v) {
				//清除用户的个人信息
				SharedPreferences pre = UserAccountActivity.this.getSharedPreferences("userinfo", MODE_PRIVATE);
				// clear() removes every key in "userinfo", including userhash and userid, and
				// commit() writes synchronously before the navigation below.
				SharedPreferences.Editor e = pre.edit();
				e.clear();
				e.commit();
				//跳转至主界面
				Intent i = new Intent();
				i.setClass(getApplicationContext(), MainTab.class);
				startActivity(i);
				// finish() removes this screen, so Back from MainTab does not come back to the
				// logged-out account.
				finish();
			}
		});		
	}
	
	private void getUserInfo()
	{
		Intent i = getIntent();
		info = new UserInfo();
		// getExtras() is dereferenced for each field, so the intent must carry a bundle; a missing
		// string key leaves that field null.
		info.headImgUrl = i.getExtras().getString("headurl");
		info.tel = i.getExtras().getString("tel");
		info.email = i.getExtras().getString("email");	
		info.school = i.getExtras().getString("school");	
		// getInt gives 0 when "sex" is absent, so a missing gender reads as 0.
		info.gender = i.getExtras().getInt("sex");
		uid = i.getExtras().getString("uid");
		info.birth = i.getExtras().getString("birth");
		info.name = i.getExtras().getString("name");
	}
	
	private void setUserInfo()
	{
		ImageView head = (ImageView)findViewById(R.id.user_head);
		TextView tel = (TextView)findViewById(R.id.user_account_tel);
		TextView email = (TextView)findViewById(R.id.user_account_email);	
		TextView school = (TextView)findViewById(R.id.user_account_school);
		
		tel.setText(info.tel);
		email.setText(info.email);
		school.setText(info.school);
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// The avatar is requested at 104 by 104. If loadDrawable returns null, the default head is
		// shown until the callback sets the loaded image.
		Drawable d = asyncImageLoader.loadDrawable(104, 104, info.headImgUrl, head, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				imageView.setImageDrawable(imageDrawable);
			}
		}); 
		if(d==null)
		{
			head.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			head.setImageResource(R.drawable.default_head);
		}
		else {
			head.setImageDrawable(d);
		}
	}
}
