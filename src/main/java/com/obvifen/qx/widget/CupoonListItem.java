/*
 * A purchase-offer row view. onFinishInflate binds the picture, title, old price, new price,
 * remaining count and buy button by id and makes the four text views fake-bold. setPoiData then
 * fills the texts and strikes through the old price, while callers use the public picture and
 * button directly.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.io.File;

public class CupoonListItem extends LinearLayout {

     TextView title ;
     TextView oldp ;
     TextView newp;
     TextView leftnumber;
     public ImageView img;
     public Button btnbuy;
 
     public CupoonListItem(Context context) {
         super(context);
     }

     public CupoonListItem(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     public void setPoiData(String title, String oldp, String newp, String leftnumber) {
         this.title.setText(title);
         this.oldp.setText(oldp);
         // setFlags replaces the paint's whole flag set instead of adding to it, so after this
         // call strike-through is the old price's only paint flag.
         this.oldp.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
         this.newp.setText(newp);
         this.leftnumber.setText(leftnumber);
     }

     public void setImg(Uri uri) {
    	 // The URI string goes through java.io.File path normalisation, which collapses repeated
    	 // slashes, before it is parsed back.
    	 File img = new File(uri.toString());
    	 this.img.setImageURI(Uri.parse(img.toString()));
     }
     
     @Override
     protected void onFinishInflate() {
         super.onFinishInflate();
         img = (ImageView) findViewById(R.id.list_item_pic);
         title = (TextView) findViewById(R.id.name);
         oldp = (TextView) findViewById(R.id.price_old);
         newp = (TextView) findViewById(R.id.price_new);
         leftnumber = (TextView) findViewById(R.id.leftnumber);
         btnbuy = (Button) findViewById(R.id.cbtn);
         title.getPaint().setFakeBoldText(true);
         oldp.getPaint().setFakeBoldText(true);
         newp.getPaint().setFakeBoldText(true);
         leftnumber.getPaint().setFakeBoldText(true);
     }
}
