/*
 * A list row view whose onFinishInflate binds only the picture and title by id, leaving the time
 * and article fields unbound.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.io.File;

public class MoreListItem extends LinearLayout {

     TextView title ;
     TextView time ;
     TextView article;
     public ImageView img;
  
     public MoreListItem(Context context) {
         super(context);
     }

     public MoreListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     /**
      * Only the title is shown; the article and time arguments are ignored.
      */
     public void setPoiData(String title, String article, String time) {
         this.title.setText(title);
     }

     public void setImg(Uri uri) {
    	 File img = new File(uri.toString());
    	 this.img.setImageURI(Uri.parse(img.toString()));
     }
     
     /**
      * A public integer that callers may attach to the row; nothing here reads or writes it.
      */
     public int cate;
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.news_item_pic);
         title = (TextView) findViewById(R.id.news_title);
     }
}
