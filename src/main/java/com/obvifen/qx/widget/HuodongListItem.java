/*
 * A listing row view. onFinishInflate binds the picture, avatar, title, time, address, user-name
 * and description views by id, and the setters then fill them. setImgWihtImg can repoint the
 * picture field at another ImageView, after which setImg and setImgWithBitmap write to that view
 * instead.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.io.File;

public class HuodongListItem extends LinearLayout {

	 public static float DISTANCE_FACTOR = 1f;

     TextView title ;
     TextView address ;
     TextView time ;
     TextView des ;
     TextView sub ;
     TextView uname;
     
     public ImageView head , img;
    
     public HuodongListItem(Context context) {
         super(context);
     }

     public HuodongListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title, String time, String address, String uname, String intro) {
         this.title.setText(title);
         // Only title and intro are shown. The time, address and user-name arguments are ignored,
         // and those three views are cleared to empty text.
         this.time.setText("");
         this.address.setText("");
         this.uname.setText("");
         this.des.setText(intro); 
     }

     public void setImg(Uri uri) {
    	 // The URI is normalised through java.io.File, so repeated slashes collapse before it is
    	 // parsed back.
    	 File img = new File(uri.toString());
    	 this.img.setImageURI(Uri.parse(img.toString()));
     } 
     
  	public void setImgWithBitmap(Bitmap bm) {
 		img.setImageBitmap(bm);
 	}

 	public void setImgWihtImg(ImageView img) {
 		this.img = img;
 	}

     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.huodong_item_pic);
         title = (TextView) findViewById(R.id.hd_title);
         time = (TextView) findViewById(R.id.hd_time);
         address = (TextView) findViewById(R.id.hd_address);
         uname = (TextView) findViewById(R.id.huodong_uname);
         head = (ImageView) findViewById(R.id.huodong_item_head);
         des = (TextView) findViewById(R.id.hd_des);
     }
}
