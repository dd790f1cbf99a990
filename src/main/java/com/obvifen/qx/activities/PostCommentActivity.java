/*
 * Lets a logged-in user post a text comment, an optional rating and an optional photo for the
 * store named in the intent extras. The photo is picked through SelectPicPopupWindow, and its path
 * arrives in PicDealActivity.photouri. This screen reads that field for the preview and the
 * upload, and clears it on success or on leaving. Submission runs PostData.subComment on a worker
 * thread and reports to handler with what 1: a reply of "1" clears the form and finishes, and
 * anything else shows an error toast. Without a user id, submit opens MemberActivity instead of
 * posting.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.tools.PostData;
import com.obvifen.qx.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;

public class PostCommentActivity extends Activity {

	protected static final int SUCCESS_GET_INFO = 0;
	private EditText comment;
	private RatingBar rbar;
	private Button submit;
	Button pickpic;
	private ProgressDialog progressDialog;
	/**
	 * uid comes from the "userinfo" preferences; an empty value means nobody is logged in.
	 */
	private String res,cstring,storeId,uid;
	String type;
	private ImageView imgreturn,photo;
	String titleString;
	ImageView btnCode;
	private TextView storeName;
	
	private int whatnum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		
		SharedPreferences preferences = this.getSharedPreferences("userinfo",MODE_PRIVATE);
		this.uid = preferences.getString("userid", "");
		Intent thisintent = getIntent();
		this.storeId = thisintent.getExtras().getString("storeID");
		titleString= thisintent.getExtras().getString("title");
		storeName =(TextView) findViewById(R.id.name);
		storeName.setText(titleString);
		type = thisintent.getExtras().getString("type");
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PostCommentActivity.this, CaptureActivity.class);
				PostCommentActivity.this.startActivity(i);
			}
		});
				
		comment = (EditText) findViewById(R.id.store_comment);
		rbar = (RatingBar) findViewById(R.id.ratingbar1);
		// Type "2" only hides the rating bar; its rating is still read and sent on submit.
		if(type.equals("2")){
			rbar.setVisibility(View.GONE);
		}
		pickpic = (Button) findViewById(R.id.addpic);
		pickpic.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(PostCommentActivity.this,SelectPicPopupWindow.class), 1);

			}
		});
		photo = (ImageView) findViewById(R.id.picbox);
		
		initprogressDialog();

		submit = (Button) findViewById(R.id.sendcomment);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (uid == null || uid.equals("")) {
					Intent i = new Intent();
					i.setClass(PostCommentActivity.this,MemberActivity.class);
					// Request code 3. onActivityResult rereads uid, so a login made there takes
					// effect without reopening this screen.
					PostCommentActivity.this.startActivityForResult(i, 3);
					Toast.makeText(PostCommentActivity.this, "请登录后发表评论", Toast.LENGTH_SHORT).show();
				}

				else {
					cstring = comment.getText().toString();
					rate = rbar.getRating();
					if (cstring == null || cstring.equals("")) {
						Toast.makeText(PostCommentActivity.this, "评论不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog.show();
						new Thread() {
							public void run() {
								PostData pd = new PostData();
								String u="";
								// The photo is sent as the string form of photouri, which is empty
								// when no photo is set.
								if(PicDealActivity.photouri != null && !PicDealActivity.photouri.equals("")){
									u=PicDealActivity.photouri.toString();
								}
								try {
									// The rating goes as a float string, so 3.5 stars is sent as
									// "3.5".
									res = pd.subComment(type,cstring,Float.toString(rate),u,storeId,uid);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = res;
								// View changes wait for handler, which was created on the main
								// thread and so handles the reply there.
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
		imgreturn = (ImageView) findViewById(R.id.detail_return);
		imgreturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// the picked photo belongs to this comment only
				PicDealActivity.photouri=Uri.parse("");
				finish();
			}
		}
		);
	}
	private void initprogressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		SharedPreferences preferences = this.getSharedPreferences("userinfo",MODE_PRIVATE);
		this.uid = preferences.getString("userid", "");
		if(!PicDealActivity.photouri.toString().equals("")){
			BitmapFactory.Options options= new BitmapFactory.Options();
			
			// Sample size 10, which the decoder may round down to a power of two, and RGB_565 at 2
			// bytes per pixel keep the preview bitmap small.
			options.inSampleSize=10;
			options.inPreferredConfig=Bitmap.Config.RGB_565;
			options.inPurgeable=true;
			options.inInputShareable=true;
			
			Bitmap bitmap=BitmapFactory.decodeFile(PicDealActivity.photouri.toString(),options);
			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns the DATA column of the first row for uri, assuming the query yields at least one
	 * row.
	 */
	protected String getAbsoluteImagePath(Uri uri){
		String[] proj={MediaStore.Images.Media.DATA};
		Cursor cursor=managedQuery(uri, proj, null, null,null);
		int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	private int cm =0;
	float rate;
	Handler handler = new Handler() {
		public void handleMessage(Message paramMessage) {
			if (paramMessage.what == 1) {
				// Only the exact reply "1" counts as success. The form is reset and photouri
				// cleared so the next comment starts without a photo.
				if(paramMessage.obj.equals("1")){
					progressDialog.dismiss();
					comment.setText("");
					photo.setVisibility(View.INVISIBLE);
					rbar.setRating(0);
					PicDealActivity.photouri=Uri.parse("");
					Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					progressDialog.dismiss();
					Toast.makeText(PostCommentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
