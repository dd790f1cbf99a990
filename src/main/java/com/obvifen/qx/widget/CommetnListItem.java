/*
 * A comment row view inflated from XML. onFinishInflate looks up the text, rating, avatar, picture
 * and box children by id, and setPoiData then fills the user name, time, text and star rating. The
 * setters must not run before inflation finishes, because the fields stay null until then.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.io.File;

public class CommetnListItem extends LinearLayout {

	 public static float DISTANCE_FACTOR = 1f;

     TextView comment ;
     TextView username ;
     TextView time ;

     public ImageView head , img;
     public RatingBar rate;
     public RelativeLayout imgbox;
     public CommetnListItem(Context context) {
         super(context);
     }

     public CommetnListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String username, String time, String comment , float rate) {
         this.username.setText(username);
         this.time.setText(time);
         this.comment.setText(comment);
         this.rate.setRating(rate);
     }
     public void setPicSize(){
    	 // The 200 by 150 size is in pixels, and the new params replace any margins or weight the
    	 // picture had.
    	 img.setLayoutParams(new LinearLayout.LayoutParams(200, 150));
     }


     public void setImg(Uri uri) {
    	 File img = new File(uri.toString());
    	 head.setImageURI(Uri.parse(img.toString()));
     } 
     
 	public void setHeadImgWithBitmap(Bitmap bm) {
 		head.setImageBitmap(bm);
 	}
     
 	public void setMainImgWithBitmap(Bitmap bm) {
 		img.setImageBitmap(bm);
 	}
 	
 	public void setImgWihtImg(ImageView img) {
 		// Swaps the picture reference, so later setPicSize and setMainImgWithBitmap act on this
 		// view instead of the inflated one.
 		this.img = img;
 	}

     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         comment = (TextView) findViewById(R.id.comment_content);
         time = (TextView) findViewById(R.id.comment_time);
         head = (ImageView) findViewById(R.id.comment_item_head);
         img = (ImageView) findViewById(R.id.comment_pic);
         rate = (RatingBar) findViewById(R.id.comment_star);
         username = (TextView) findViewById(R.id.comment_user_name);
         imgbox = (RelativeLayout) findViewById(R.id.comment_box);
     }
}
