/*
 * A game row view whose onFinishInflate binds a title, picture, start button and progress bar by
 * id. setPoiData only sets the title and fails if called before inflation, while callers drive the
 * public picture, button and progress bar directly.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class GameListItem extends LinearLayout {

     TextView title;
     
     public ImageView img;
     public Button start;
     public ProgressBar pro; 
     
     public GameListItem(Context context) {
         super(context);
     }

     public GameListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title) {
         this.title.setText(title); 
     }
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.news_item_pic);
         title = (TextView) findViewById(R.id.news_title);
         start = (Button) findViewById(R.id.start);
         pro = (ProgressBar) findViewById(R.id.web_progress);
     }
}
