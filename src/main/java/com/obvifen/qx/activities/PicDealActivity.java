/*
 * Shows a picked or captured photo, lets the user rotate it, and hands its file path back through
 * the static photouri. The "type" extra picks the source: "1" reads the intent's data URI or,
 * failing that, its "data" bitmap extra, and "2" reloads the file already at
 * Constants.PHTOT_TEMP_ROUTE. Each load or rotation writes the bitmap as a JPEG at the temp route
 * through ImageUtil and points photouri there. Confirm returns result code 3; cancel and back
 * reset photouri to an empty URI, which PostCommentActivity reads as no photo.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.ImageUtil;

import java.io.File;

public class PicDealActivity extends Activity{
	/**
	 * Decode divisor; stays 1 unless computeSampleRatio raises it.
	 */
	private int sampleRatio = 1;
	private Bitmap bitmap;
	private Intent intent;
	private ImageButton confirm,rotate,dealcancel;
	private ImageView pic;
	/**
	 * Shared across activities with PostCommentActivity; an empty URI means no photo is chosen.
	 */
	public static Uri photouri=Uri.parse("");

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picdeal);
		pic = (ImageView)findViewById(R.id.pic_edit_head);
		rotate =(ImageButton) findViewById(R.id.pic_edit_rotate);
		confirm =(ImageButton) findViewById(R.id.pic_edit_confirm);
		dealcancel = (ImageButton) findViewById(R.id.picdeal_edit_cancel);
		confirm.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// The caller gets result code 3 with photouri in the "uri" extra, and the static
				// field keeps the same URI.
				intent.putExtra("uri", photouri);
				setResult(3, intent);
				finish();
			}
		});
		rotate.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0 ){
				updatePic();
			}
		});
		dealcancel.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0 ){
				finish();
				photouri=Uri.parse("");			
			}
		});


		intent = getIntent();
		String type = intent.getExtras().getString("type");

		if (type.equals("1") && intent != null) {
			Uri mImageCaptureUri = intent.getData();
			if (mImageCaptureUri != null) {
				setImage(mImageCaptureUri);
			} else {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bitmap = (Bitmap) extras.getParcelable("data");
					if (bitmap != null) {
						Matrix m = new Matrix();  
						float x = 1f/sampleRatio;
						float y = 1f/sampleRatio;
						m.postScale(x, y);
						// sampleRatio is still 1 here, since only computeSampleRatio changes it,
						// so the matrix scale is 1 and the copy keeps the original size.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/sampleRatio, bitmap.getHeight()/sampleRatio, m, true);
						ImageUtil.saveJPGE_After(bitmap,Constants.PHTOT_TEMP_ROUTE);
						photouri=Uri.parse(Constants.PHTOT_TEMP_ROUTE);
						pic.setImageBitmap(bitmap);
					}
				}
			}
		}
		if(type.equals("2")){
			File f = new File(Constants.PHTOT_TEMP_ROUTE);
			if (f.exists()){
				computeSampleRatio(Constants.PHTOT_TEMP_ROUTE);
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize=sampleRatio;
				options.inPurgeable = true;        
				options.inInputShareable = true;   

				// inSampleSize shrinks each side by about sampleRatio, and the result overwrites
				// the same temp file it was read from.
				bitmap =BitmapFactory.decodeFile(f.getPath(),options); 
				ImageUtil.saveJPGE_After(bitmap, f.getPath());
				photouri=Uri.parse(f.getPath());
				pic.setImageURI(photouri);
			}
		}
	}
	public void onBackPressed() {
		finish();
		photouri =Uri.parse("");
	}
	/**
	 * Each call turns the current bitmap a quarter turn and rewrites the temp JPEG, so repeated
	 * taps add further turns; nothing happens before a bitmap is loaded.
	 */
	protected void updatePic(){
		if (bitmap == null) {
			return;
		}
		Matrix m= new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		m.setRotate(90);
		
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		ImageUtil.saveJPGE_After(bitmap,Constants.PHTOT_TEMP_ROUTE);
		photouri= Uri.parse(Constants.PHTOT_TEMP_ROUTE);
		pic.setImageBitmap(bitmap);
	}
	/**
	 * Returns the DATA column of the first row for uri, assuming the query yields a cursor with at
	 * least one row.
	 */
	protected String getAbsoluteImagePath(Uri uri){
		String[] proj={MediaStore.Images.Media.DATA};
		Cursor cursor=managedQuery(uri, proj, null, null,null);
		int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Resolves a content URI to its file path through the DATA column, decodes a downsampled copy,
	 * and saves it to the temp route, so photouri points at the temp file, not the original.
	 */
	private void setImage(Uri mImageCaptureUri) {
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			if (filePath != null) {
				computeSampleRatio(filePath);
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize=sampleRatio;
				options.inPurgeable = true;        
				options.inInputShareable = true;   

				bitmap =BitmapFactory.decodeFile(filePath,options); 
				ImageUtil.saveJPGE_After(bitmap,Constants.PHTOT_TEMP_ROUTE);
				photouri=Uri.parse(Constants.PHTOT_TEMP_ROUTE);
				pic.setImageBitmap(bitmap);
			}
		}
		
	}
	
	/**
	 * Divides the image width by the screen width in integer arithmetic: 3000 px on a 720 px
	 * screen gives 4, while 1000 px gives 1, which is raised to 2. A ratio of 0, or a screen width
	 * of 0 or less, leaves sampleRatio unchanged.
	 */
	private void computeSampleRatio(String path){

		int width = Constants.screenWidth;
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;   // 注意这里，设置解析配置的参数：inJustDecodeBounds   
		// 设置为true,解析Bitmap对象，该对象不占内存   
		BitmapFactory.decodeFile(path,options);   
		int bw=options.outWidth;   
		float ratio=0;
		if(width > 0){
			ratio = bw/width;
		}
		if(1 <= ratio && ratio < 2){
			sampleRatio = 2;
		}
		else if(ratio >= 2){
			sampleRatio=(int) ratio;
		}
	}
}
