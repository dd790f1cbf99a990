/*
 * Shows one points-redemption item passed in through Intent extras and lets the user redeem it
 * with a phone verification code. onCreate reads the extras, fills the views through setUserInfo,
 * and wires the actions: opening the item's web page, requesting a code and submitting. Both
 * network calls run on plain threads and report back through handler, with what=1 for the code
 * request and what=0 for the submission. The shared progressDialog is shown before each thread
 * starts and dismissed in the handler. The phone number is stored when a code is requested and
 * reused at submission.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.tools.PostData;

public class TelePointMakeActivity extends Activity{

private EditText tel;
private EditText code;

private Button btnSendTel;
private Button btnRegister;

/**
 * Item fields copied from the launching Intent's extras in onCreate; wapurl is the page opened by
 * both the tel_wap area and the image.
 */
String title,info,time,point,cid,imgurl,wapurl;
TextView titleview,infoview,pointview,timeview;
ImageView head,back;
Button changeHead;
/**
 * Screen height in pixels, rewritten on every getImgHeight call.
 */
int sh;
SharedPreferences preferences;
RelativeLayout telWap,address,lastlayout;
CheckBox checkbox;
/**
 * Checkbox state captured once in onCreate; later changes reach the form only through the
 * listener.
 */
boolean ischecked;
EditText mailName,mailAddress;
/**
 * Set only when a code is requested, so submission sends the number from the last code request
 * rather than the field's current text, and it is null before any request.
 */
String telnumber;
ScrollView sv;

/**
 * User id from the userinfo preferences, or an empty string if none is stored; sent with both
 * requests.
 */
private String uid;

private ProgressDialog progressDialog;
/**
 * Result of the last submission, written on the worker thread and handed to handler as msg.obj.
 */
private String status;

//处理积分兑换提交（what=0）与获取验证码（what=1）的返回结果
private Handler handler = new Handler() {
	// Built with no looper argument while the activity is constructed on the main thread, so
	// handleMessage runs there and may update views directly.
	@Override
	public void handleMessage(Message msg) {
		
		// A reply of "1" keeps the form open for another attempt; "0" shows a confirmation whose
		// button also closes the activity.
		if(msg.what == 0) {
			if(msg.obj.equals("1")){
			progressDialog.dismiss();
			Toast.makeText(TelePointMakeActivity.this, "验证码错误，请重新获取", Toast.LENGTH_SHORT).show();
			}else if(msg.obj.equals("0")){
				progressDialog.dismiss();
				 new AlertDialog.Builder(TelePointMakeActivity.this)
				 .setTitle("提交成功").setMessage("已成功提交兑换申请，我们将于一个工作日内完成验证，请随时查看兑换结果！")
				 .setIcon(android.R.drawable.ic_dialog_info)
				 .setNegativeButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					  finish();
					  }
				 }).show();
			}
		}
		
		// The reply string is shown as-is, and the button is re-enabled with retry wording so the
		// user can request again.
		if(msg.what == 1){
			progressDialog.dismiss();
			String mg = (String)msg.obj;
			Toast.makeText(TelePointMakeActivity.this, mg, Toast.LENGTH_SHORT).show();
			btnSendTel.setText("重新获取");
			btnSendTel.setEnabled(true);
		}
	}
};

@Override
public void onCreate(Bundle bundle) {			
		super.onCreate(bundle);
		// Must come before setContentView, which is why it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.tele_point_make2);
	    preferences=getSharedPreferences("userinfo", MODE_PRIVATE); 
		uid=preferences.getString("userid","");
	    sv = (ScrollView)findViewById(R.id.scrollview);
	    Intent i = this.getIntent();
	    // Every extra is read through getExtras(), so the Intent has to carry a Bundle; absent
	    // string keys read as null.
	    title = i.getExtras().getString("name");
	    info = i.getExtras().getString("info");
	    point = i.getExtras().getString("point");
	    time = i.getExtras().getString("time");
	    
	    cid = i.getExtras().getString("cid");
	    imgurl = i.getExtras().getString("img");
	    wapurl = i.getExtras().getString("url");
	    
	    // getInt yields 0 when the key is absent, which hides the mailing section.
	    addressFlag = i.getExtras().getInt("addressFlag");
	    lastlayout = (RelativeLayout)findViewById(R.id.last_layout);
	    address = (RelativeLayout)findViewById(R.id.mail_layout);
	    if(addressFlag == 0){
	    	address.setVisibility(View.GONE);
	    }
	    
	    // Created before any listener that can show it is attached.
	    initprogressDialog();
	    
	    telWap = (RelativeLayout)findViewById(R.id.tel_wap);
	    telWap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(); 
				i.putExtra("url", wapurl);
       			i.setClass(TelePointMakeActivity.this,WebActivity.class);
       			startActivity(i);
			}
		});
	    code = (EditText)findViewById(R.id.edit_email);
	    back = (ImageView)findViewById(R.id.login_return);
	    back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    finish();
			}
		});
	    // Runs after the intent fields are read because it writes them into views and loads
	    // imgurl.
	    setUserInfo();
	    tel =(EditText)findViewById(R.id.edit_tel);	    
	    btnSendTel = (Button)findViewById(R.id.hd_btn_datepick);
		btnSendTel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(tel.getText().toString() == null || tel.getText().toString().equals("")){
        			Toast.makeText(TelePointMakeActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        	    }else{
        			// Only the length is checked: 10 characters such as 1380013800 are refused,
        			// while 11 or more pass.
        			if(tel.length()<11){
        				Toast.makeText(TelePointMakeActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
        			}else{
        				// Stays disabled until the what=1 branch re-enables it, which blocks a
        				// second request while one is running.
        				btnSendTel.setEnabled(false);
        				telnumber = tel.getText().toString();
        				progressDialog.show();
        				
        				new Thread(){
        					@Override
        					public void run() {
        	        			// The GET URL is built from the field text and uid, and the reply
        	        			// is forwarded unchanged as msg.obj.
        	        			String send = Constants.serverUrl+"/dianxinjf_getcode.php"+"?tel="+tel.getText().toString()+"&uid="+uid;
        	        			GetJsonData gj = new GetJsonData();  
        	        			String res = gj.getCode(send);
        	        			
        	        			Message msg = new Message();
        	        			msg.what =1;  
        	        			msg.obj = res;
        	        			handler.sendMessage(msg); 					
        					}
        				}.start();				
        			}        			
        	    }
				
			}
		});
		
		checkbox = (CheckBox)findViewById(R.id.mail_checkbox);
		mailName = (EditText)findViewById(R.id.mail_name);
		mailAddress = (EditText)findViewById(R.id.mail_address);
		ischecked = checkbox.isChecked();
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Only enables the mail fields; unchecking leaves them as they are.
				if(arg1){
					mailName.setEnabled(true);
					mailAddress.setEnabled(true);
				}
			}
		});
		
		btnRegister = (Button)findViewById(R.id.edit_submit);
		btnRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(code.getText().toString() == null || code.getText().toString().equals("")){
        			Toast.makeText(TelePointMakeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        	    }else{
        	    	// Mail name and address are required only when addressFlag is 1; any other
        	    	// value submits through the shorter spendTelPoint call without them.
        	    	if(addressFlag == 1){
        	    		if(mailName.getText().toString() == null || mailName.getText().toString().equals("")){
            	    		Toast.makeText(TelePointMakeActivity.this, "快递姓名不能为空", Toast.LENGTH_SHORT).show();
            	    	}else if(mailAddress.getText().toString() == null || mailAddress.getText().toString().equals("")){
            	    		Toast.makeText(TelePointMakeActivity.this, "快递地址不能为空", Toast.LENGTH_SHORT).show();
            	    	}else{
            	    		progressDialog.show();
        					new Thread() {
        						@Override
        						public void run() {
        						     PostData pd = new PostData();
        						     status = pd.spendTelPoint(uid, cid, code.getText().toString(), telnumber,mailName.getText().toString(),mailAddress.getText().toString());	
        						     Message msg = new Message();
        							 msg.what =0;  
        							 msg.obj = status;
        							 handler.sendMessage(msg);						
        						}
        					}.start(); 	
            	    	}
        	    	}else{
        	    		progressDialog.show();
    					new Thread() {
    						@Override
    						public void run() {
    						     PostData pd = new PostData();
    						     status = pd.spendTelPoint(uid, cid, code.getText().toString(), telnumber);	
    						     Message msg = new Message();
    							 msg.what =0;  
    							 msg.obj = status;
    							 handler.sendMessage(msg);						
    						}
    					}.start(); 	
        	    	}
        	    	
        	    	
        	    }
			}
		});
		
}

private void setUserInfo(){
	head = (ImageView)findViewById(R.id.user_edit_head);
	head.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(); 
			i.putExtra("url", wapurl);
       		i.setClass(TelePointMakeActivity.this,WebActivity.class);
       		startActivity(i);
		}
	});
	titleview = (TextView)findViewById(R.id.name);	  
	infoview=(TextView)findViewById(R.id.info);
	pointview=(TextView)findViewById(R.id.point);
	timeview=(TextView)findViewById(R.id.time);
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader(TelePointMakeActivity.this);

	// loadDrawable either returns a drawable at once or null; the callback sizes any image it
	// delivers the same way as the non-null branch below.
	Drawable d = asyncImageLoader.loadDrawable(10000,10000, imgurl, head,new ImageCallback() {	
  	@Override
  	public void imageLoaded(Drawable imageDrawable, ImageView imageView,
  			String imageUrl) {
  		//按屏幕宽度计算高度，宽度铺满
  		int h = getImgHeight(imageDrawable);
  		// Width fills the parent and height comes from getImgHeight, and FIT_XY stretches the
  		// image into that box regardless of its own proportions.
  		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,h)); 
  		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
  		imageView.setImageDrawable(imageDrawable);
  	}
  });
	
	// With no drawable yet, a loading placeholder is shown at its natural size in the centre
	// instead of the full-width box.
	if(d== null){
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  //设置长宽
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		head.setLayoutParams(lp);
		head.setImageResource(R.drawable.placeholder_loading);
	}else{
		int h = getImgHeight(d);
		head.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,h)); 
		head.setScaleType(ImageView.ScaleType.FIT_XY);
		head.setImageDrawable(d);
	}

	titleview.setText(title);
	infoview.setText(info);
	pointview.setText("积分："+point);
	timeview.setText(time);
}


 /**
  * 0 hides the mailing section in onCreate; 1 makes the mail fields mandatory on submit.
  */
 int addressFlag;
/**
 * Ignores the drawable's own size: the height is the screen width minus 12 pixels divided by
 * 1.618, so a 480-pixel-wide screen gives 468 / 1.618 = 289 after truncation. As a side effect it
 * also stores the screen width and height in Constants and the height in sh.
 */
public int getImgHeight(Drawable d){//根据宽度最大化比例
	
	DisplayMetrics dm2 = new DisplayMetrics();
	this.getWindowManager().getDefaultDisplay().getMetrics(dm2);
	Constants.screenWidth = dm2.widthPixels;  // 屏幕宽（像素，如：480px）
	Constants.screenHeight = dm2.heightPixels;
	
	sh = dm2.heightPixels;
	int sw = Constants.screenWidth-12;
	double ratio = 1.618;

	return (int)(sw/ratio);
}


/**
 * One dialog serves both the code request and the submission, so it shows the same message for
 * each.
 */
private void initprogressDialog(){
	progressDialog = new ProgressDialog(TelePointMakeActivity.this);
	progressDialog.setMessage("正在提交");
}


}
