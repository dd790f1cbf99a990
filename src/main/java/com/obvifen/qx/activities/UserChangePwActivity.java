/*
 * A password-change screen that checks the current and two new password fields, then sends them to
 * PostData.changePw on a background thread. The worker stores the reply list in the shared field
 * res and posts message 0 to a Handler on the UI thread. The handler reads the first element of
 * res as a status code. On success it saves the second element under "userhash" in the "userinfo"
 * preferences and closes the screen. The user id comes from the launching intent's "uid" extra.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvifen.qx.tools.PostData;

import java.util.ArrayList;

public class UserChangePwActivity extends Activity {
	
	ImageView back,img;
	/**
	 * pw holds the current password; newpw1 and newpw2 hold the new password and its repeat, bound
	 * to layout ids whose names do not match their roles.
	 */
	private EditText pw,newpw1,newpw2;
	private Button btnConfirm;
	private ProgressDialog progressDialog;
	/**
	 * uid is the account sent to changePw; status is never read here.
	 */
	private String uid,status;
	private String hash;
	/**
	 * Written by the worker thread and read by the handler once message 0 arrives, so it is only
	 * valid inside handleMessage.
	 */
	ArrayList<String> res;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_change_pw);
		pw=(EditText) findViewById(R.id.reg_name);
		newpw1=(EditText) findViewById(R.id.reg_password);
		newpw2=(EditText) findViewById(R.id.reg_tel);
		initprogressDialog();
		Intent i=getIntent();
		// The launching intent must carry extras; if it has none, getExtras() returns null and
		// this line throws before the screen is usable.
		uid=i.getExtras().getString("uid");
		CheckBox showcode=(CheckBox)findViewById(R.id.showCode);
		// One checkbox unmasks or re-masks all three fields together.
		showcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newpw1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newpw2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					
				}
				else {
					pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newpw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newpw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		back = (ImageView) findViewById(R.id.login_return);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserChangePwActivity.this.finish();
			}
		});
		btnConfirm = (Button) findViewById(R.id.member_reg_submit);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(pw.getText().toString()==null||pw.getText().toString().equals("")){
					Toast.makeText(UserChangePwActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}		
				if(newpw1.getText().toString()==null||newpw1.getText().toString().equals("")
				||newpw2.getText().toString()==null||newpw2.getText().toString().equals("")){
					Toast.makeText(UserChangePwActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the first new field is length-checked; the equality check below ensures the
				// repeat has the same length. For example, "abc12" (5 characters) is rejected here
				// before the comparison.
				if(newpw1.length()<6)
				{
					Toast.makeText(UserChangePwActivity.this, "密码不能少于6位字符", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!newpw1.getText().toString().equals(newpw2.getText().toString())){
					Toast.makeText(UserChangePwActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The dialog is shown before the thread starts, and every handler branch dismisses
				// it.
				progressDialog.show();
				new Thread() {
					public void run() {
						PostData pd=new PostData();
						// The network call runs off the UI thread; the field texts are read here,
						// so edits made after pressing confirm can still be sent.
						res=pd.changePw(uid,pw.getText().toString(),newpw1.getText().toString());
						Message msg=new Message();
						// what=0 is the only code the handler acts on; it reads the field res
						// rather than msg.obj.
						msg.what=0; msg.obj=res;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
	
	/**
	 * Built once in onCreate and reused for every submit.
	 */
	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交");      
	}
	
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where toasts, the dialog and finish() are allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Status "0" means success, "1" means the old password was wrong, and anything
				// else, or an empty list (the request failed), is a service error. Every branch
				// dismisses the dialog.
				if (!res.isEmpty() && res.get(0).equals("0")) {
					progressDialog.dismiss();
					// On status "0" the list must have a second element holding the new hash; a
					// shorter list throws here.
					hash = res.get(1);
					SharedPreferences userinfo = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = userinfo.edit();
					editor.putString("userhash", hash);
					// commit() writes synchronously before finish(), so the new hash is stored by
					// the time the previous screen resumes and reads "userinfo".
					editor.commit();
					Toast.makeText(UserChangePwActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					UserChangePwActivity.this.finish();
				}else if(!res.isEmpty() && res.get(0).equals("1")){
					progressDialog.dismiss();
					Toast.makeText(UserChangePwActivity.this, "密码错误", Toast.LENGTH_LONG).show();
				}
				else {
					progressDialog.dismiss();
					Toast.makeText(UserChangePwActivity.this,
							R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
