/*
 * Runs the login screen: credentials from the form, or those saved in the "userinfo" preferences
 * on each resume, go to PostData.login on a background thread, and the resulting string array
 * reaches one handler as message 0. That handler saves the user and leaves when the account has a
 * bound phone, or reveals the bind box otherwise; binding first requests an SMS code (message 1)
 * and then submits the registration (message 4). A timer drives a 60-second resend countdown
 * through messages 3 and 2. The preferences file and its "userid" key are shared with MainTab.
 */
package com.obvifen.qx.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.PostData;
import com.obvifen.qx.zxing.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MemberActivity extends Activity {

	private EditText name, pw, tel, code;//用户名，密码，手机号码，验证码
	private Button login, btnRegister;//登陆，注册按钮
	Button findpw, bind, getCode;
	private ProgressDialog progressDialog;
	String savedUsername;
	String savedPassword;
	/**
	 * Login result array: index 0 user id, 1 user name, 2 hash, 3 result code, 4 phone-bound flag,
	 * as read by the handler and saveuserinfo.
	 */
	private String[] status;
	Intent intent1;
    private String binds;
	ImageView img,btnCode;
	LinearLayout bindbox;
	/**
	 * Last login result, kept so a successful bind can save the user without logging in again.
	 */
	String[] userinfo = new String[5];
	/**
	 * Seconds left before the code can be requested again; set to 60 on the main thread and
	 * decremented on the timer thread.
	 */
	int count;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// Must run before any listener or autoLogin can show the dialog.
		initprogressDialog();
		TextView title = (TextView) this.findViewById(R.id.navtitle);
		title.setText("登录");

		intent1 = getIntent();
		name = (EditText) findViewById(R.id.login_username);
		pw = (EditText) findViewById(R.id.login_password);
		tel = (EditText) findViewById(R.id.bind_tel);
		code = (EditText) findViewById(R.id.bind_code);
		bind = (Button) findViewById(R.id.btn_bind);
		bindbox = (LinearLayout) findViewById(R.id.bindbox);
		findpw = (Button) findViewById(R.id.findpw);
		findpw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(MemberActivity.this, FindPasswordActivity.class);
				startActivity(i);
			}
		});
		bind.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Fields are checked in the order user name, password, phone, code, and only the
				// first empty one is reported.
				if (name.getText().toString()!=null && !name.getText().toString().equals("")) {
					if (pw.getText().toString()!=null && !pw.getText().toString().equals("")) {
						if (tel.getText().toString()!=null && !tel.getText().toString().equals("")) {
							if (code.getText().toString()!=null && !code.getText().toString().equals("")) {
								// A phone shorter than 11 characters, such as "1380013" with 7, is
								// rejected before any request.
								if (tel.length() < 11) {
									Toast.makeText(MemberActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
								} else {
									progressDialog.show();
									new Thread(){
										@Override
										public void run() {
											btnRegister.setClickable(false);
												PostData pd = new PostData();
												// The reply, or null, reaches the handler as message
												// 4.
												JSONObject jo = pd.register(
														name.getText().toString(), 
														pw.getText().toString(), 
														tel.getText().toString(), 
														code.getText().toString(),
														"check");
												Message msg = new Message();
												msg.what=4;
												msg.obj=jo;
												handler.sendMessage(msg);
										}
									}.start();
								} 	
							}else{
							Toast.makeText(MemberActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MemberActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MemberActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(MemberActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		getCode = (Button) findViewById(R.id.getcode);
		getCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (tel.getText().toString()!=null && !tel.getText().toString().equals("")) {
					if (tel.length() < 11) {
						Toast.makeText(MemberActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					} else {
						// The button is disabled and greyed before the request so it cannot be
						// pressed twice; only the countdown's message 2 re-enables it.
						getCode.setEnabled(false);
						getCode.setBackgroundResource(R.drawable.bbg_grey);
						count = 60;
						progressDialog.show();
						new Thread() {
							public void run() {
								String send = Constants.serverUrl
										+ "/user_api_tel.php" + "?tel="
										+ tel.getText().toString();
								GetJsonData gj = new GetJsonData();
								String res = gj.getCode(send);
								Message msg = new Message();
								msg.what=1;
								// The what 1 branch does not read this string, so any reply is
								// shown as sent and starts the countdown.
								msg.obj = res;
								handler.sendMessage(msg);
							}
						}.start();
					} 
				}else{
					Toast.makeText(MemberActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MemberActivity.this, CaptureActivity.class);
				startActivity(i);
			}
		});

		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (name.getText().toString()!=null && !name.getText().toString().equals("")) {
					if (pw.getText().toString()!=null && !pw.getText().toString().equals("")) {
						progressDialog.show();
						new Thread() {
							public void run() {
								PostData pd = new PostData();
								// The network call stays off the main thread; the array travels in
								// the message and the handler reads it as status codes.
								status = pd.login(name.getText().toString(),
										pw.getText().toString(),getApplicationContext());
								Message msg = new Message();
								msg.what=0;
								msg.obj = status;
								handler.sendMessage(msg);
							}
						}.start();
					}else{
						Toast.makeText(MemberActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(MemberActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		img = (ImageView)findViewById(R.id.login_return);
		img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		btnRegister = (Button) findViewById(R.id.login_btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(MemberActivity.this, RegisterActivity.class);
				startActivity(i);
                overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
            }
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String[] s = (String[]) msg.obj;
				userinfo = s;
				// Code 1 means the credentials were accepted; 2 unknown user, 3 wrong password,
				// anything else a service error.
				if (s[3].equals("1")) {
					progressDialog.dismiss();
					if (s[4].equals("1")) {// 判断是否绑定过手机号码
						// Only a bound account is saved and let into MainTab; an unbound one waits
						// in userinfo until the bind succeeds.
						saveuserinfo(s);
						Intent i = new Intent();
						i.setClass(MemberActivity.this, MainTab.class);
						startActivity(i);
						Toast.makeText(MemberActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					    // With extra "totle" equal to "1" the rent-car screen also opens and this
					    // screen closes; with any other value it stays open, and without the extra
					    // it closes.
					    if (intent1.hasExtra("totle")) {
					        String totle = null; 
					        if(intent1.hasExtra("totle")){
					        	totle = intent1.getStringExtra("totle");
					        	if(totle.equals("1")){
								Intent intent = new Intent(MemberActivity.this,RentCarActivity.class);
								startActivity(intent);
								finish();
					        	}
					        }
                    } else {
						finish();
                    }
					}else{
						// Unbound account: the login button is hidden and the phone bind form
						// shown in its place.
						login.setVisibility(View.GONE);
						bindbox.setVisibility(View.VISIBLE);
					}
				} else if (s[3].equals("2")) {
					progressDialog.dismiss();
					Toast.makeText(MemberActivity.this, "用户名不存在",
							Toast.LENGTH_LONG).show();
				} else if (s[3].equals("3")) {
					progressDialog.dismiss();
                    Toast.makeText(MemberActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.dismiss();
                    Toast.makeText(MemberActivity.this, "网络服务异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				Toast.makeText(MemberActivity.this,"发送成功", Toast.LENGTH_SHORT).show();
				// Started only once the code request returns, so the button stays grey while the
				// request is pending.
				countDown();
			}if (msg.what == 2) {
				getCode.setEnabled(true);
				getCode.setBackgroundResource(R.drawable.bbg);
				getCode.setText("重新获取验证码");
			}
			if (msg.what == 3) {
				getCode.setText(count+"秒后重新获取");
			}
			if (msg.what == 4) {
				progressDialog.dismiss();
				if (msg.obj!=null) {
					JSONObject jo=(JSONObject) msg.obj;
					try {
						// ret 1 saves the user kept from the earlier login and closes the screen;
						// any other value only shows the server's message. A null reply just
						// dismisses the dialog.
						int ret=jo.getInt("ret");
						if(ret==1){					
							Toast.makeText(MemberActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
							saveuserinfo(userinfo);
							finish();
						}else{
							Toast.makeText(MemberActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

		private void saveuserinfo(String[] s) {

			String username = s[1];
			String userid = s[0];
			String userhash = s[2];
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"userinfo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("username", username);
			editor.putString("userhash", userhash);
			editor.putString("userid", userid);
			// During autoLogin the field is empty, so an already saved password is kept rather
			// than overwritten.
			if (pw.length() > 0)
				editor.putString("password", pw.getText().toString());
			// commit writes synchronously, so MainTab reads the new userid when it starts.
			editor.commit();
		}
	};

	protected void countDown() {
		// Delay 0, period 1000 ms: the first run drops count from 60 to 59 at once and shows
		// "59秒后重新获取"; the 60th run, about 59 seconds later, reaches 0, sends message 2 and cancels
		// the task.
		new Timer().schedule(new TimerTask() {
			public void run() {
				count--;

				if (count == 0) {
					handler.sendEmptyMessage(2);
					this.cancel();
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}, 0, 1000);
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so a stored user is logged in
		// again without input.
		autoLogin();
	}

	private void autoLogin() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		savedUsername = mySharedPreferences.getString("username", "");
		savedPassword = mySharedPreferences.getString("password", "");
		// With no saved user name there is nothing to try; the stored password may be empty if the
		// form never had one.
		if (!savedUsername.equals("")) {
			progressDialog.show();
			new Thread() {
				public void run() {
					PostData pd = new PostData();
					status = pd.login(savedUsername, savedPassword,getApplicationContext());
					Message msg = new Message();
					msg.what=0;
					msg.obj = status;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}
