/*
 * Password-recovery screen: it checks the phone number entered, then sends the username and phone
 * through PostData.findpw on a worker thread. The Handler reads the reply, where "1" means a new
 * password was sent by SMS and the screen closes; any other reply shows a mismatch message.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.obvifen.qx.tools.PostData;

/**
 * 找回密码页面
 */
public class FindPasswordActivity extends Activity {

	ImageView btnCode;
	private ProgressDialog progressDialog;
	private EditText name;
	private EditText tel;
	Button getpw;
	ImageView img;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.find_password);
		initprogressDialog();

		// The phone number is read from the field whose id is login_password.
		name=(EditText) findViewById(R.id.login_username);
		tel=(EditText) findViewById(R.id.login_password);
		
		getpw=(Button) findViewById(R.id.login_btn_register);
		getpw.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty phone number is checked first, so the length check below only sees
				// non-empty input.
				if(tel.getText().toString()==null||tel.getText().toString().equals("")){
					Toast.makeText(FindPasswordActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				}
				else if(tel.length()<11){
					Toast.makeText(FindPasswordActivity.this, "请填写正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
				else{
				progressDialog.show();
				new Thread(){
					@Override
					public void run(){
						PostData pd=new PostData();
						 // Runs on the worker thread; the reply string goes to the Handler because
						 // the UI may only be changed on the main thread.
						 String s=pd.findpw(name.getText().toString(),
									tel.getText().toString());
						Message msg = new Message();
						msg.what = 0;
						msg.obj = s;

						handler.sendMessage(msg);
					}
				}.start();
				}
			}
			
		});
		
		img = (ImageView) findViewById(R.id.login_return);
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FindPasswordActivity.this.finish(); // 退出当前页面，返回上一个页面
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a non-null reply with code 0 is handled; the dialog is dismissed before either
			// message is shown.
			if (msg.what == 0 && msg.obj != null) {
				progressDialog.dismiss();
				if (((String) msg.obj).equals("1")) {

					Toast.makeText(FindPasswordActivity.this, "新密码已经通过短信发送至您手机", Toast.LENGTH_LONG)
							.show();

					FindPasswordActivity.this.finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(FindPasswordActivity.this, "用户名与手机号码不匹配,或手机号码未绑定", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * Built in onCreate before the button listener is set, so the dialog exists when a click shows
	 * it.
	 */
	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}
}
