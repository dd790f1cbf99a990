/*
 * A message row view. onFinishInflate binds a title and a public dot image by id, and setPoiData
 * sets the title text, so it needs inflation to have finished first. The dot is left for callers
 * to change directly.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class MessageListItem extends LinearLayout {

     TextView title ;
     
     public ImageView dot;
  
     public MessageListItem(Context context) {
         super(context);
     }

     public MessageListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title) {
         this.title.setText(title);  
     }  
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         dot = (ImageView) findViewById(R.id.dot);
         title = (TextView) findViewById(R.id.title); 
     }
}
