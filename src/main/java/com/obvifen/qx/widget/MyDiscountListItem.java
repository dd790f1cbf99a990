/*
 * A discount row view that also shows a code. onFinishInflate binds the picture and seven text
 * views by id and makes all seven fake-bold. setPoiData then fills the title, description, time,
 * discount value and code.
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

public class MyDiscountListItem extends LinearLayout {

     TextView title ;
     TextView time ;
     TextView article;
     TextView discount;
     TextView code;
     public ImageView img;
     public TextView qudao,isused;
    
     public MyDiscountListItem(Context context) {
         super(context);
     }

     public MyDiscountListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     /**
      * Must run after inflation, because the views are null until onFinishInflate. qudao and
      * isused are not set here; they are public so callers can fill them directly.
      */
     public void setPoiData(String title, String article, String time, String num, String dcode) {
         this.title.setText(title);
         this.time.setText(time);
         this.article.setText(article);
         this.discount.setText(num);
         this.code.setText(dcode);
     }

     public void setImg(Uri uri) {
    	 // java.io.File normalisation collapses repeated slashes in the URI string before it is
    	 // parsed back.
    	 File img = new File(uri.toString());
    	 this.img.setImageURI(Uri.parse(img.toString()));
     } 

     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.news_item_pic);
         title = (TextView) findViewById(R.id.news_title);
         time = (TextView) findViewById(R.id.discount_time);
         discount = (TextView) findViewById(R.id.discount_ratio);
         article = (TextView) findViewById(R.id.news_article);
         code = (TextView) findViewById(R.id.discount_code);
         isused = (TextView) findViewById(R.id.discount_isused);
         qudao = (TextView) findViewById(R.id.qudao);
         title.getPaint().setFakeBoldText(true);
         time.getPaint().setFakeBoldText(true);
         discount.getPaint().setFakeBoldText(true);
         article.getPaint().setFakeBoldText(true);
         isused.getPaint().setFakeBoldText(true);
         qudao.getPaint().setFakeBoldText(true);
         code.getPaint().setFakeBoldText(true);
     }
}
