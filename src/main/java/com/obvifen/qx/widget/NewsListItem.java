/*
 * A news row view. onFinishInflate binds the picture, title, article, time and count views by id,
 * and setPoiData copies its four strings into them, so it must be called only after inflation.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class NewsListItem extends LinearLayout {

     TextView title ;
     TextView time ;
     TextView article;
     TextView num;
     public ImageView img;
  
     public NewsListItem(Context context) {
         super(context);
     }

     public NewsListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title, String article, String time, String num) {
         this.title.setText(title);
         this.article.setText(article);
         // The time string goes to the view with id news_reply_pre and the count to news_reply.
         this.time.setText(time);
         this.num.setText(num);
     }

     public void setImg(Uri uri) {
    	 // The URI is handed to the ImageView unchanged.
    	 this.img.setImageURI(uri);
     }
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.news_item_pic);
         title = (TextView) findViewById(R.id.news_title);
         time = (TextView) findViewById(R.id.news_reply_pre);
         num = (TextView) findViewById(R.id.news_reply);
         article = (TextView) findViewById(R.id.news_article);
     }
}
