/*
 * Registers an account from a name, password, phone number and a verification code requested for
 * that number. Both network calls run on worker threads and report to handler by what code: 0
 * carries the registration JSON, 1 means the code request returned, and 2 and 3 come from the
 * countdown timer. After a code request, countDown lowers count once a second from 60 and
 * re-enables the code button at 0. A successful registration stores the name and password in the
 * "userinfo" preferences and finishes.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.PostData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private EditText name, pw, tel, code;
	private Button btnRegister;
	private Button getCode;
	ImageView back, img;
	private ProgressDialog progressDialog;
	private String status;

	/**
	 * Runs on the main thread; the branches are independent and keyed only on msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				if (msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try {
						// ret 1 means success. In both cases the server's "msg" text is shown.
						int ret = jo.getInt("ret");
						if (ret == 1) {
							Toast.makeText(RegisterActivity.this,
									jo.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							// 保存数据
							autoLoginPre();
							finish();
						} else {
							Toast.makeText(RegisterActivity.this,
									jo.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// obj is not checked here, so the countdown starts whatever the code request returned.
			if(msg.what == 1){
				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				//发送成功何时能重新发送
				countDown();
			}
			if(msg.what == 2){
				
				getCode.setEnabled(true);
				getCode.setBackgroundResource(R.drawable.bbg);
				getCode.setText("重新获取验证码");
			}
			// Shows count as it is when the message is handled, which the timer thread may already
			// have lowered again.
			if(msg.what == 3){
				getCode.setText(count+"秒后重新获取");
			}
		}
	};
	
	/**
	 * Seconds left before a new code can be requested; the timer thread writes it and the main
	 * thread reads it.
	 */
	int count = 60;
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.memeber);
		name = (EditText) findViewById(R.id.reg_name);
		pw = (EditText) findViewById(R.id.reg_password);
		tel = (EditText) findViewById(R.id.reg_tel);
		code = (EditText) findViewById(R.id.reg_code);
		initprogressDialog();
		back = (ImageView) findViewById(R.id.login_return);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		getCode = (Button) findViewById(R.id.getcode);
		getCode.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (tel.getText().toString() == null
						|| tel.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the length is checked, so any text of 11 or more characters passes.
					if(tel.length()<11){
						Toast.makeText(RegisterActivity.this, "请填写正确的手机号码",
							Toast.LENGTH_SHORT).show();
					}
					else {
						// The button stays disabled until message 2 arrives at the end of the
						// countdown.
						getCode.setEnabled(false);
						getCode.setBackgroundResource(R.drawable.bbg_grey);
						count = 60;
						progressDialog.show();
						new Thread() {
							public void run() {
								// Uri.encode percent-escapes the number for the query string.
								String send = Constants.serverUrl + "/user_api_tel.php"
										+ "?tel=" + Uri.encode(tel.getText().toString());
								GetJsonData gj = new GetJsonData();
								 String res = gj.getCode(send);
								 Message msg = new Message();
								 msg.what = 1;
								 msg.obj = res;
								 // Message 1 is sent whatever getCode returned, so a failed
								 // request still starts the countdown.
								 handler.sendMessage(msg);
							}
						}.start();
					}
				}

			}
		});
		btnRegister = (Button) findViewById(R.id.member_reg_submit);
		btnRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (name.getText().toString() == null
						|| name.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Checks run in the order name, password length, password, phone, code, phone
					// length; the first failure shows its toast and stops.
					if (pw.length() < 6) {
						Toast.makeText(RegisterActivity.this, "密码不能少于6位字符",
								Toast.LENGTH_SHORT).show();
					} else {
						if (pw.getText().toString() == null
								|| pw.getText().toString().equals("")) {
							Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
						} else {
							if (tel.getText().toString() == null
									|| tel.getText().toString().equals("")) {
								Toast.makeText(RegisterActivity.this,
										"手机号码不能为空", Toast.LENGTH_SHORT)
										.show();
							} else {
								if (code.getText().toString() == null
										|| code.getText().toString().equals("")) {
									Toast.makeText(RegisterActivity.this,
											"验证码不能为空", Toast.LENGTH_SHORT)
											.show();
								} else {
									if(tel.length()<11){
										Toast.makeText(RegisterActivity.this, "请填写正确的手机号码",
											Toast.LENGTH_SHORT).show();
									}
									else {
										progressDialog.show();
										new Thread() {
											public void run() {
												PostData pd = new PostData();
												JSONObject jo = pd.register(name
														.getText().toString(), pw
														.getText().toString(),tel.getText()
														.toString(),code.getText().toString(), "reg");
												Message msg = new Message();
												msg.what = 0;
												msg.obj = jo;
												handler.sendMessage(msg);
											}
										}.start();
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Writes username and password into the same "userinfo" file that PostCommentActivity reads
	 * userid from; commit writes before returning.
	 */
	protected void autoLoginPre() {
		SharedPreferences preferences = this.getSharedPreferences("userinfo",
				MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("username", name.getText().toString());
		edit.putString("password", pw.getText().toString());
		edit.commit();
	}
	
	protected void countDown(){
		// The first run is immediate, then one every 1000 ms. count drops from 60 to 59 at once
		// and reaches 0 on the 60th run, about 59 s later, which sends message 2 and cancels this
		// task; the other runs send 3.
		new Timer().schedule(new TimerTask() {
			public void run() {
					count--;
					if(count == 0 ){
						handler.sendEmptyMessage(2);
						cancel();
					}
					else{
						handler.sendEmptyMessage(3);
					}
			}
		}, 0, 1000);
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在注册");
	}
}
