/*
 * Feedback screen built on the store-comment layout, with the store name and rating bar hidden and
 * the title and hint replaced. Sending needs a user id from the "userinfo" preferences; without
 * one the user is sent to MemberActivity first. The text, the photo path kept in
 * PicDealActivity.photouri and the user id go to PostData.subFeedBack on a worker thread, and the
 * reply comes back to the Handler, where "1" means success. A photo is picked through
 * SelectPicPopupWindow, and onActivityResult shows a downsampled preview of it.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class FeedBackActivity extends Activity {

	private String storeId;
	private EditText comment;
	private Button submit;
	private ImageView imgreturn;
	private RatingBar rbar;
	private TextView storeName;
	TextView title;
	ImageView btnCode;
	float rate;
	private ProgressDialog progressDialog;
	private ImageView photo;
	Button pickpic;
	private String res;
	private String uid;
	private int whatnum;

	private String cstring;
	String titleString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);

		SharedPreferences preferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Read again in onActivityResult, so a login made through MemberActivity takes effect
		// without restarting this screen.
		uid = preferences.getString("userid", "");

		storeName = (TextView) findViewById(R.id.name);
		storeName.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.navtitle);
		title.setText("反馈信息");

		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FeedBackActivity.this, CaptureActivity.class);
				startActivity(i);
			}

		});

		comment = (EditText) findViewById(R.id.store_comment);
		comment.setHint("请将您要反馈的信息输入这里");
		// The height is in pixels.
		comment.setHeight(200);

		rbar = (RatingBar) findViewById(R.id.ratingbar1);
		rbar.setVisibility(View.GONE);

		// ---------------选择照片----------------------
		pickpic = (Button) findViewById(R.id.addpic);
		pickpic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(FeedBackActivity.this, SelectPicPopupWindow.class);
				// onActivityResult does not check this request code, so returning from any started
				// activity refreshes the preview.
				startActivityForResult(mIntent, 1);

			}
		});

		photo = (ImageView) findViewById(R.id.picbox);

		// --------------提交-----------------

		initprogressDialog();
		submit = (Button) findViewById(R.id.sendcomment);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty id means no one is logged in; request code 3 brings the user back here
				// once they have logged in.
				if (uid == null || uid.equals("")) {
					Intent i = new Intent();
					i.setClass(FeedBackActivity.this, MemberActivity.class);
					startActivityForResult(i, 3);

					Toast.makeText(FeedBackActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();

				} else {
					cstring = comment.getText().toString();
					rate = rbar.getRating();
					// Only empty text is rejected; text made only of spaces is still sent.
					if (cstring == null || cstring.equals("")) {
						Toast.makeText(FeedBackActivity.this, "反馈信息不能为空",
								Toast.LENGTH_SHORT).show();
					} else {

						progressDialog.show();

						new Thread() {
							@Override
							public void run() {

								PostData pd = new PostData();
								String u = "";
								// photouri is a static field shared with PicDealActivity; an empty
								// value means no photo, and u then stays "".
								if (PicDealActivity.photouri != null
										&& !PicDealActivity.photouri.equals("")) {
									u = PicDealActivity.photouri.toString();
								}
								try {
									// res is a field written on this worker thread and handed to
									// the Handler as msg.obj.
									res = pd.subFeedBack(cstring, u, uid);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								Message msg = new Message();
								msg.what = 1;
								msg.obj = res;
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}

		});

		imgreturn = (ImageView) findViewById(R.id.detail_return);
		imgreturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});

	}

	/**
	 * Created as a field while the activity is built on the main thread, so replies are handled
	 * where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (msg.obj.equals("1")) {
					progressDialog.dismiss();
					comment.setText("");
					photo.setVisibility(View.INVISIBLE);
					rbar.setRating(0);
					// Resetting the shared URI to empty keeps the next form from showing or
					// sending this photo.
					PicDealActivity.photouri = Uri.parse("");
					Toast.makeText(FeedBackActivity.this.getApplication(),
							"反馈信息发送成功", Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(FeedBackActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * Must run before the submit button can be pressed, since both the click and the Handler use
	 * the dialog.
	 */
	private void initprogressDialog() {
		progressDialog = new ProgressDialog(FeedBackActivity.this);
		progressDialog.setMessage("正在提交");

	}

	private int cm = 0;
	protected static final int SUCCESS_GET_INFO = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		SharedPreferences preferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = preferences.getString("userid", "");
		// This assumes photouri is not null; an empty string means no photo has been chosen.
		if (!PicDealActivity.photouri.toString().equals("")) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes each side at up to one tenth of its size, so a 4000x3000 photo shrinks to
			// about 400x300.
			options.inSampleSize = 10;
			// RGB_565 stores 2 bytes per pixel instead of 4, halving the preview's memory again.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bitmap = BitmapFactory.decodeFile(
					PicDealActivity.photouri.toString(), options);

			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Looks up the file path for a media URI from the MediaStore DATA column of the first row.
	 */
	protected String getAbsoluteImagePath(Uri uri) {

		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		return cursor.getString(column_index);

	}

}
