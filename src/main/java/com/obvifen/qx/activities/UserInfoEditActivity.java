/*
 * Lets the user edit profile fields passed in through the launching intent's extras, then sends
 * them to the server. onCreate fills the form from the extras, starts a background load of the
 * school list and wires up the date picker, submit and head-image buttons. Worker threads post to
 * one handler: what 0 means the profile was saved, 1 means the head image was uploaded, and 2
 * means the school list is ready. The head image path is shared through PicDealActivity.photouri,
 * which onActivityResult reads and a successful upload clears.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.tools.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserInfoEditActivity extends Activity {
	RadioButton male, female;
	ImageView head,back;
	Button changeHead;
	private TextView datepicked;
	private EditText tel, email;
	private Button pickdate;
	private Spinner schoolPick;
	private ArrayAdapter<String> adapter;
	/**
	 * Set each time onCreateDialog runs; it only starts the picker at the current date.
	 */
	private Calendar c = null;
	/**
	 * Empty until the loader thread replaces it with the fetched school list; the handler checks
	 * it for null before building the spinner.
	 */
	private List<String> list = new ArrayList<String>();
	private Button btnSubmit;

	private ProgressDialog progressDialog;
	/**
	 * Last reply from a submit or upload thread; the handler treats "0" as success.
	 */
	private String status;
	TextView username;
	/**
	 * Birth date sent on submit, as yyyyMMdd once the picker has set it; empty or null until then.
	 */
	String date;
	private String uid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_edit_outer);
		LayoutInflater mInflater = LayoutInflater.from(this); 
		// user_edit is inflated into the outer layout's user_edit_content container before any
		// findViewById, so the activity can find the form's inner views.
		LinearLayout editinfo =(LinearLayout)mInflater.inflate(R.layout.user_edit,null);
		LinearLayout scroll = (LinearLayout)findViewById(R.id.user_edit_content);
		// 创建布局
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scroll.addView(editinfo,lp);
		male = (RadioButton) findViewById(R.id.radioMale);
		female = (RadioButton) findViewById(R.id.radioFemale);
		username = (TextView) findViewById(R.id.username);
		initprogressDialog();
		// The school message is handled on the main thread after onCreate returns, by which time
		// setUserInfo has assigned schoolPick.
		getSchoolList();

		pickdate = (Button) findViewById(R.id.hd_btn_datepick);
		pickdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any id yields the same date picker from onCreateDialog.
				showDialog(0);
			}
		});
		back = (ImageView)findViewById(R.id.login_return);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				finish();
			}
		});
		
		datepicked = (TextView) findViewById(R.id.hd_new_showtime);
		// Must run after pickdate and datepicked are found, since it writes the birth text into
		// both; it also finds tel, email and schoolPick, which the submit listener uses.
		setUserInfo();
		btnSubmit = (Button) findViewById(R.id.edit_submit);
		
		//提交修改
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A phone number passes when it is non-empty and at least 11 characters long; ten
				// digits, for example, shows the error toast and sends nothing.
				if (tel.getText().toString() == null
						|| tel.getText().toString().equals("")) {
					Toast.makeText(UserInfoEditActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (tel.length() < 11) {
						Toast.makeText(UserInfoEditActivity.this,
								"请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					} else {
						progressDialog.show();
						PostData pd = new PostData();
						// Without a picked date, the shown text is sent instead, which is still
						// the birth extra as given by the caller.
						if(date ==null || date.equals("")){
							date = datepicked.getText().toString();
						}
						String gendercode;
						// Female maps to "2" and anything else to "1", the same coding setUserInfo
						// reads from the sex extra.
						if(female.isChecked()){
							gendercode = "2";
						}
						else{
							gendercode = "1";
						}
						// The request runs off the main thread; its reply is posted as what 0, and
						// the handler then finishes the screen or reports a network error.
						new Thread() {
							public void run() {
								status = pd.editUserInfo(uid, date,
										gendercode, email.getText().toString(), tel
												.getText().toString(), schoolPick
												.getSelectedItem().toString());
								Message m = new Message();
								m.what = 0;
								m.obj = status;
								handler.sendMessage(m);
							}
						}.start();
					}
				}
			}
		});
		changeHead = (Button)findViewById(R.id.user_edit_changehead);
		changeHead.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				uploadHeadImg();
			}
		});
	}

	// 选择时间Dailog
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at today. Its month is zero-based, so one is added for both the labels
		// and date.
		c = Calendar.getInstance();
		return new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int dayOfMonth) {
						datepicked
								.setText(new StringBuilder().append(year)
										.append("年").append(month + 1)
										.append("月").append(dayOfMonth)
										.append("日").toString());
						pickdate.setText(new StringBuilder().append(year)
										.append("年").append(month + 1)
										.append("月").append(dayOfMonth)
										.append("日").toString());
						// Month and day are zero-padded to two digits: year 2020, month index 2,
						// day 5 gives the label "2020年3月5日" and date "20200305"; month index 10,
						// day 12 gives "20201112".
						if (month+1 < 10) {
							String m = "0" + Integer.toString(month+1);
							date = new StringBuilder().append(Integer.toString(year)).append(m)
									.append(dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth)).toString();
						} else {
							date = new StringBuilder().append(Integer.toString(year)).append(Integer.toString(month+1))
									.append(dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth)).toString();
						}

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Selects the spinner entry equal to the school extra, and a missing match leaves the
	 * selection unchanged. It runs only after initSpinner has attached list, so indexes match the
	 * adapter.
	 */
	protected void setSchool(){
		Intent i = getIntent() ;
		String sname = i.getExtras().getString("school");
		for(int x = 0;x< list.size();x++){
			if (sname.equals(list.get(x))){
				schoolPick.setSelection(x, true);
				break;
			}
		}
		
	}
	/**
	 * Replaces list on a worker thread and then posts what 2; the spinner is built only from the
	 * handler.
	 */
	private void getSchoolList() {
		new Thread() {
			public void run() {
				GetJsonData gd = new GetJsonData();
				list = gd.getSchoolList();
				handler.sendEmptyMessage(2);
			}

		}.start();
	}
	private void uploadHeadImg(){
		progressDialog.show();
		new Thread() {
			public void run() {
				PostData pd = new PostData();
				// u stays empty unless a photo path has been set.
				String u = "";
				if (PicDealActivity.photouri != null && !PicDealActivity.photouri.equals("")) {
					u = PicDealActivity.photouri.toString();
				}
				// If uploadPic throws, status keeps its previous value and that value is posted.
				try {
					status = pd.uploadPic(u,uid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Message m = new Message();
				m.what = 1;
				m.obj = status;
				handler.sendMessage(m);
			}

		}.start();
	}
	private void setUserInfo() {
		Intent i = getIntent();
		head = (ImageView)findViewById(R.id.user_edit_head);
		tel = (EditText) findViewById(R.id.edit_tel);
		email = (EditText) findViewById(R.id.edit_email);
		schoolPick = (Spinner) findViewById(R.id.edit_school);
		// Whatever loadDrawable returns is shown at once; the callback sets the image it later
		// delivers on the view passed in.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		Drawable d = asyncImageLoader.loadDrawable(104,104,i.getExtras().getString("headurl"), 
				head,new ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,
					String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
			}
		});
		head.setImageDrawable(d);
		tel.setText(i.getExtras().getString("tel"));
		email.setText(i.getExtras().getString("email"));
		username.setText(i.getExtras().getString("name"));
		// Sex 2 checks the female button; any other value, including a missing extra that Bundle
		// reads as 0, checks male.
		if (i.getExtras().getInt("sex")==2){
			female.setChecked(true);
		}
		else{
			male.setChecked(true);
		}
		datepicked.setText(i.getExtras().getString("birth"));
		pickdate.setText(i.getExtras().getString("birth"));
		// uid keys both the profile submit and the head upload.
		uid = i.getExtras().getString("uid");
		head.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Request code 1; onActivityResult reads the chosen image from
				// PicDealActivity.photouri, not from the result intent.
				startActivityForResult(new Intent(getApplicationContext(),SelectPicPopupWindow.class),1);
			}
			
		});	
	}

	// 学校Adaptor
	private void initSpinner() {
		// The adapter wraps list itself, so list must already hold the fetched schools when this
		// runs.
		adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		schoolPick.setAdapter(adapter);
		// These listeners keep the spinner visible after a selection, an empty selection or a
		// focus change.
		schoolPick.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});
		schoolPick.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the spinner's own handling.
				return false;
			}
		});
		schoolPick
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}
	@Override
	public void onBackPressed() {
			finish();
	}
	
	
	// 0: 资料修改结果, 1: 头像上传结果, 2: 学校列表已加载
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// Reply "0" closes the dialog and the screen; any other reply reports a network error.
			if(m.what ==0){
				if (m.obj.equals("0")) {
					progressDialog.dismiss();
					Toast.makeText(UserInfoEditActivity.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(UserInfoEditActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
			// On success the change button is hidden and photouri is reset to an empty Uri, so
			// onActivityResult no longer shows the uploaded file.
			if(m.what ==1){
				if(m.obj.equals("0")){
					progressDialog.dismiss();
					changeHead.setVisibility(View.GONE);
					PicDealActivity.photouri = Uri.parse("");
					Toast.makeText(UserInfoEditActivity.this, "头像更新成功", Toast.LENGTH_SHORT)
					.show();
				}
				else{
					progressDialog.dismiss();
					Toast.makeText(UserInfoEditActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
			}
			if(m.what ==2){
				// The adapter must be in place before setSchool, which selects by index into list.
				if(list!=null){
					initSpinner();
					setSchool();
				}
				else{
					Toast.makeText(UserInfoEditActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code. A non-empty photouri shows the change button and
		// the decoded file in the head view, with inSampleSize 1 decoding at full size.
		if (!PicDealActivity.photouri.toString().equals("")) {
			changeHead.setVisibility(View.VISIBLE);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeFile(
					PicDealActivity.photouri.toString(), option);
			head.setImageBitmap(bitmap);
			head.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Queries the media store for the DATA column of the uri and returns the value in the first
	 * row.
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
