/*
 * A list row view with a picture and a title, both bound by id in onFinishInflate. setPoiData sets
 * the title, and the image setters write to whatever ImageView the img field currently holds,
 * which setImgWihtImg can replace.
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

public class MyhdListItem extends LinearLayout {

     TextView title ; 
     
     public ImageView img;
   
     public MyhdListItem(Context context) {
         super(context);
     }

     public MyhdListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title) {
         this.title.setText(title);
     }

     public void setImg(Uri uri) {
    	 // Unlike most of the other list items, the URI is passed straight through without a
    	 // java.io.File round trip.
    	 this.img.setImageURI(uri);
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
     }
}
