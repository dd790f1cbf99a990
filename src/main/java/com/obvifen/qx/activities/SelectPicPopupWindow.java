/*
 * Dialog-style activity that offers camera, gallery or cancel. A successful camera shot, saved to
 * Constants.PHTOT_TEMP_ROUTE, starts PicDealActivity with type "2". A gallery pick starts it with
 * type "1" and the picked URI as data. When PicDealActivity returns, with any result code, this
 * activity finishes. A cancelled camera or gallery leaves the dialog open.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvifen.qx.cons.Constants;

import java.io.File;

/**
 * 选择图片: 拍照或从相册选取, 然后交给PicDealActivity处理. PicDealActivity返回后关闭,
 * 调用者再读PicDealActivity.photouri.
 */
public class SelectPicPopupWindow extends Activity implements OnClickListener {

	/**
	 * onActivityResult tells results apart by requestCode alone, so this value must differ from
	 * GET_PHOTO_BY_CAMERA and GET_PHOTO_BY_GALLERY.
	 */
	private static final int PIC_DEAL = 3;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		btn_take_photo = (Button) this.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) this.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		layout = (LinearLayout) findViewById(R.id.pop_layout);

		// 点击窗口外部关闭, 点击窗口内部不关闭
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	// 点击窗口外部时关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs only for touches that no child view consumes. The layout's empty click
		// listener consumes taps inside the panel, so only outside touches reach here, and any of
		// them closes the dialog.
		finish();
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 拍照存到临时文件
			File f = new File(Constants.PHTOT_TEMP_ROUTE);
			// The parent directory is created so the camera can write the file. Whether mkdirs
			// succeeds is not checked.
			f.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to the file, so the camera branch of
			// onActivityResult does not read the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, Constants.GET_PHOTO_BY_CAMERA);
			break;
		case R.id.btn_pick_photo:
			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(i, Constants.GET_PHOTO_BY_GALLERY);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.GET_PHOTO_BY_CAMERA) {
			if (resultCode == RESULT_OK) {
				Intent i = new Intent();
				i.putExtra("type", "2");
				i.setClass(SelectPicPopupWindow.this, PicDealActivity.class);
				startActivityForResult(i, PIC_DEAL);
			}
		} else if (requestCode == Constants.GET_PHOTO_BY_GALLERY) {
			// The gallery result needs data, because the picked image's URI comes from
			// data.getData().
			if (resultCode == RESULT_OK && data != null) {
				Intent i = new Intent();
				i.putExtra("type", "1");
				i.setData(data.getData());
				i.setClass(SelectPicPopupWindow.this, PicDealActivity.class);
				startActivityForResult(i, PIC_DEAL);
			}
		} else if (requestCode == PIC_DEAL) {
			// PicDealActivity已设置photouri
			finish();
		}
	}
}
