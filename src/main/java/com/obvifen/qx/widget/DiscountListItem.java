/*
 * A discount row view. onFinishInflate binds the picture, title, time, description, discount value
 * and a button by id, and setPoiData copies its four strings into the matching text views.
 * setPoiData must therefore run only after inflation; the discount value lives in the view with id
 * news_reply_pre.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.io.File;

public class DiscountListItem extends LinearLayout {

     TextView title ;
     TextView time ;
     TextView article;
     TextView discount;
     public ImageView img;
     public Button btnmake;
  
     public DiscountListItem(Context context) {
         super(context);
     }

     public DiscountListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title, String article, String time, String num) {
         this.title.setText(title);
         this.time.setText(time);
         this.article.setText(article);
         this.discount.setText(num);
     }

     public void setImg(Uri uri) {
    	 // As in the other list items, the URI is normalised through java.io.File, which collapses
    	 // repeated slashes.
    	 File img = new File(uri.toString());
    	 this.img.setImageURI(Uri.parse(img.toString()));
     }
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.news_item_pic);
         title = (TextView) findViewById(R.id.news_title);
         time = (TextView) findViewById(R.id.discounttime);
         discount = (TextView) findViewById(R.id.news_reply_pre);
         btnmake = (Button) findViewById(R.id.makedis);
         article = (TextView) findViewById(R.id.news_article);
     }
}
