/*
 * Shows one remote picture full screen. onCreate starts a thread that downloads the bitmap named
 * by the "url" extra and posts it as a what-0 message. The handler then hides the progress bar and
 * shows the bitmap, or a default image and an error toast when it is null. Any touch closes the
 * screen.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvifen.qx.tools.DealRemotePics;

import java.io.File;

public class CommentBigPic extends Activity{
	private Intent intent;
	private String url;
	private File file;
	private ImageView img;
	private ProgressBar loadingView;
	private LinearLayout layout;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				loadingView.setVisibility(View.GONE);
				Bitmap bm=(Bitmap)msg.obj;
				if(bm==null){
					img.setImageResource(R.drawable.defaultimg);
					img.setVisibility(View.VISIBLE);
					Toast.makeText(CommentBigPic.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}else{
					img.setImageBitmap(bm);
					img.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bitpic_dialog);
		intent=getIntent();
		// The launching intent must carry extras, or getExtras returns null and this line throws.
		url=intent.getExtras().getString("url");
		img=(ImageView)findViewById(R.id.comment_bigpic);
		loadingView = (ProgressBar) findViewById(R.id.barforgallery);
		new Thread(){
			public void run(){
				Bitmap bm=null;
				bm=DealRemotePics.returnBitMap(url);
				Message msg=new Message();
				msg.what=0;
				msg.obj=bm;
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	public boolean onTouchEvent(MotionEvent event){
		finish();
		return true;
	}

}
