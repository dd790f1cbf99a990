/*
 * Keeps a push on/off choice, clears the picture cache, and opens web pages and the feedback and
 * rental screens. The push state is read from the "setting_push" preferences, defaulting to true.
 * Each tap flips it, swaps the button background, starts or stops PushManager and commits the new
 * value. For cache cleaning, getCacheSize supplies the size shown in a confirm dialog. cleanFiles
 * then deletes the files on a worker thread and posts message 0 to handler, which closes the
 * progress dialog on the UI thread.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.PushManager;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.zxing.CaptureActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends Activity {
	private RelativeLayout about, rookie, people;
	private ImageView back;
	private Button cleancache;
	private Button togglePush;
	private SharedPreferences sp;
	private boolean isPush;
	ImageView btnCode;

	/**
	 * Created by initprogressDialog in onCreate; cleanFiles and handler both expect it to exist.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Points at the picture directory. Only its top-level files are counted and deleted.
	 */
	File cache = new File(Constants.PIC_FILE_DIR);

	/**
	 * Built on the main thread, so handleMessage runs there and may touch the dialog. It handles
	 * only what == 0, which cleanFiles sends.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				Toast.makeText(SettingActivity.this, "清理完毕", Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	private RelativeLayout feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting);
		initprogressDialog();

		back = (ImageView) findViewById(R.id.login_return);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setClass(SettingActivity.this, CaptureActivity.class);
				startActivity(i);
			}
		});

		togglePush = (Button) findViewById(R.id.btn_push);
		sp = getSharedPreferences("setting_push", Context.MODE_PRIVATE);
		isPush = sp.getBoolean("isPush", true);
		if (isPush)
			togglePush.setBackgroundResource(R.drawable.bg_settings_drag_on);
		else
			togglePush.setBackgroundResource(R.drawable.bg_settings_drag_off);

		togglePush.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The in-memory flag, not the stored value, decides which way to switch; each
				// branch updates both.
				if (isPush) {
					togglePush
							.setBackgroundResource(R.drawable.bg_settings_drag_off);
					isPush = false;
					PushManager.stopPushService(SettingActivity.this);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isPush", isPush);
					edit.commit();
				} else {
					togglePush
							.setBackgroundResource(R.drawable.bg_settings_drag_on);
					isPush = true;
					PushManager.startPushService(SettingActivity.this);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isPush", isPush);
					edit.commit();
				}
			}
		});

		cleancache = (Button) findViewById(R.id.btn_clean);
		cleancache.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The size is computed when the button is tapped, so it reflects the files present
				// at that moment.
				new AlertDialog.Builder(SettingActivity.this).setTitle("清理缓存")
						.setMessage("缓存共计：" + getCacheSize() + "," + "是否清理?")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								cleanFiles();
							}
						})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		about = (RelativeLayout) findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", "http://app.example/wap/setting/about.html");
				i.setClass(SettingActivity.this, WebActivity.class);
				startActivity(i);
			}
		});

		rookie = (RelativeLayout) findViewById(R.id.rookie);
		rookie.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", "http://app.example/wap/setting/help.html");
				i.setClass(SettingActivity.this, WebActivity.class);
				startActivity(i);
			}
		});

		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingActivity.this, FeedBackActivity.class);
				startActivity(i);
			}
		});

		people = (RelativeLayout) findViewById(R.id.people);
		people.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", Constants.serverUrl + "/life_wap.php");
				i.setClass(SettingActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * With no cache directory the dialog is dismissed at once. Otherwise it stays up until the
	 * worker posts message 0.
	 */
	private void cleanFiles() {
		progressDialog.show();
		if (cache.exists()) {
			new Thread() {
				public void run() {
					File[] files = cache.listFiles();
					// Only plain files are removed; subdirectories are left in place.
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
						}
					}
					Message m = new Message();
					m.what = 0;
					handler.sendMessage(m);
				}
			}.start();
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "无缓存", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sums the lengths of the top-level files and scales them by powers of 1024 with two decimals.
	 * For example, 1536 bytes gives 1.50K and 3145728 bytes gives 3.00M.
	 */
	private String getCacheSize() {
		File[] files = cache.listFiles();
		long cacheSize = 0;
		// listFiles() returns null when the cache directory does not exist
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					cacheSize += files[i].length();
				}
			}
		}
		String fileSizeString;
		// The # pattern drops a zero integer digit, so 0 bytes formats as .00B and 512 bytes as
		// 512.00B.
		DecimalFormat df = new DecimalFormat("#.00");
		if (cacheSize < 1024) {
			fileSizeString = df.format((double) cacheSize) + "B";
		} else if (cacheSize < 1048576) {
			fileSizeString = df.format((double) cacheSize / 1024) + "K";
		} else if (cacheSize < 1073741824) {
			fileSizeString = df.format((double) cacheSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) cacheSize / 1073741824) + "G";
		}
		return fileSizeString;
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后");
	}

	/**
	 * Opens the rental screen when a user_id is stored. Otherwise it starts MemberActivity with
	 * the extra "totle" set to "1".
	 */
	public void zuche(View v) {
		String user_id = ActivityUtils.getString(getApplicationContext(),
				"user_id", null);
		if (user_id != null) {
			startActivity(new Intent(this, RentCarActivity.class));
		} else {
			Intent intent = new Intent(this, MemberActivity.class);
			intent.putExtra("totle", "1");
			startActivity(intent);
		}
	}
}
