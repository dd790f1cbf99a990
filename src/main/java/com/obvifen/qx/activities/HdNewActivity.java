/*
 * Collects the fields of a new activity, an optional photo and a picked date, then submits them
 * from a background thread. Date selection goes through showDialog(0) and onCreateDialog, which
 * store the pick in date as the year digits followed by a two-digit month and day. The photo is
 * picked by SelectPicPopupWindow, and onActivityResult reads the path left in the static
 * PicDealActivity.photouri and shows a preview. The submit thread posts the server reply to
 * handler, which on "1" clears that shared path and shows the confirmation dialog.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.tools.PostData;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class HdNewActivity extends Activity {

	private EditText hdname;
	private EditText hddes;
	private EditText hdaddress;
	private Button pickdate;
	private ImageView hdimg;
	private Button pickphoto;
	private Button submit;
	private ProgressDialog progressDialog;
	/**
	 * Server reply from subNewHd, written by the submit thread and handed to handler inside the
	 * message.
	 */
	private String res;
	private Bitmap tempbm;
	String uid;
	String name;
	String des;
	String address;
	/**
	 * Set only by the date picker; stays null until a date is picked, and the submit check rejects
	 * that.
	 */
	String date;
	String sub;
	private ImageView back;
	private EditText subtitle;
	private LinearLayout info;

	private TextView datepicked;
	private Calendar c = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				// A reply of "1" counts as success; any other reply shows the service error toast.
				if (message.obj.equals("1")) {
					progressDialog.dismiss();
					// Clearing the shared path makes the empty check in onActivityResult skip the
					// preview, so a later form does not pick up this photo.
					PicDealActivity.photouri = Uri.parse("");
					waittip();
				} else {
					progressDialog.dismiss();
					Toast.makeText(HdNewActivity.this,
							R.string.service_exception, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.hd_form);

		info = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.hd_form_content, null);
		LinearLayout scroll = (LinearLayout) findViewById(R.id.new_party);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The form fields live in the inflated content, so the findViewById calls below find them
		// only after it is added here.
		scroll.addView(info, layoutParams);

		SharedPreferences infosp = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = infosp.getString("userid", "");

		hdname = (EditText) findViewById(R.id.hd_name);
		hddes = (EditText) findViewById(R.id.hdintro);
		hdaddress = (EditText) findViewById(R.id.hd_address);
		hdimg = (ImageView) findViewById(R.id.hd_new_imgae);
		pickphoto = (Button) findViewById(R.id.hd_new_photo);
		pickdate = (Button) findViewById(R.id.hd_btn_datepick);
		submit = (Button) findViewById(R.id.hd_new_submit);
		datepicked = (TextView) findViewById(R.id.hd_new_showtime);
		subtitle = (EditText) findViewById(R.id.hdkeyword);
		back = (ImageView) findViewById(R.id.member_return);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// 提交按钮
		initprogressDialog();
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				name = hdname.getText().toString();

				des = hddes.getText().toString();

				address = hdaddress.getText().toString();

				sub = subtitle.getText().toString();

				// Fields are checked in this order and only the first empty one is reported; a
				// date must already have been picked.
				if (name == null || name.equals("")) {
					Toast.makeText(HdNewActivity.this, "活动名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (des == null || des.equals("")) {
					Toast.makeText(HdNewActivity.this, "活动描述不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (address == null || address.equals("")) {
					Toast.makeText(HdNewActivity.this, "活动地址不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (date == null || date.equals("")) {
					Toast.makeText(HdNewActivity.this, "活动时间不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (sub == null || sub.equals("")) {
					Toast.makeText(HdNewActivity.this, "活动一句话描述不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.show();
					new Thread() {
						public void run() {
							PostData pd = new PostData();
							String u = "";
							// The photo path is sent only when the preview is visible, which
							// onActivityResult sets after a photo was chosen; otherwise u stays
							// empty.
							if (hdimg.getVisibility() == View.VISIBLE) {
								u = PicDealActivity.photouri.toString();
							}
							try {
								res = pd.subNewHd(name, sub, des, address, u,
										date, uid);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 0;
							msg.obj = res;
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		});

		// 日期选择按钮
		pickdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 弹出日期选择框并获取用户选择的日期
				HdNewActivity.this.showDialog(0);
			}
		});

		// 图片选择按钮
		pickphoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(HdNewActivity.this,
						SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Shown after a successful submit; the activity closes only when the dialog's button is
	 * pressed.
	 */
	protected void waittip() {
		new AlertDialog.Builder(this).setTitle("提交成功")
				.setMessage("新建活动已提交，审核通过后显示。").setIcon(
						android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * Queries the media store for the DATA column of the given content URI and returns its value
	 * from the first row, the image's file path.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(HdNewActivity.this);
		progressDialog.setMessage("正在提交");
	}

	protected Dialog onCreateDialog(int id) {
		// The id is ignored; the picker opens at the current date from a fresh Calendar.
		c = Calendar.getInstance();
		return new DatePickerDialog(HdNewActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int month_of_year, int day_of_month) {
						// 系统返回月份值比实际月份值少1
						datepicked.setText(year + "年" + (month_of_year + 1)
								+ "月" + day_of_month + "日");
						// 格式化得到标准日期样式
						String d = day_of_month < 10 ? "0"
								+ Integer.toString(day_of_month) : Integer
								.toString(day_of_month);
						// month_of_year 2 gives m "03", so with day 5 the date is the year digits
						// followed by "0305". Months 10 to 12 already have two digits and get no
						// pad.
						if (month_of_year + 1 < 10) {
							String m = "0"
									+ Integer.toString(month_of_year + 1);
							date = Integer.toString(year) + m
									+ d;
						} else {
							date = Integer.toString(year)
									+ Integer.toString(month_of_year + 1)
									+ d;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are not checked; the preview depends only on whether the shared
		// photo path is non-empty.
		if (!PicDealActivity.photouri.toString().equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at a sample size of 10 in RGB_565 keeps the preview bitmap small in memory.
			options.inSampleSize = 10;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(
					PicDealActivity.photouri.toString(), options);
			hdimg.setImageBitmap(bitmap);
			hdimg.setVisibility(View.VISIBLE);
		}
	}

}
