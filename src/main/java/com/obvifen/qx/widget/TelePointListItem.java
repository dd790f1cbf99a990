/*
 * List row that shows an image, title, article, time and discount. Every child view is bound by id
 * in onFinishInflate. setPoiData and setImg write into those views, so they only work after
 * inflation. isused and btnmake are public so callers can set them directly.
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

public class TelePointListItem extends LinearLayout{
	public ImageView img;
	public Button btnmake;
	public TextView isused;
	TextView title;
	TextView time;
	TextView article;
	TextView discount;
	TextView code;
	public TelePointListItem(Context context) {
		super(context);
	}
 
	public TelePointListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	/**
	 * The arguments come in the order title, article, time, discount, which is not the order the
	 * views are written in.
	 */
	public void setPoiData(String title, String article, String time, String discount) {
		this.title.setText(title);
		this.time.setText(time);
		this.article.setText(article);
		this.discount.setText(discount);
	}
	
	/**
	 * The image is loaded from a Uri rather than from a resource id.
	 */
	public void setImg(Uri uri) {
		img.setImageURI(uri);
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
		btnmake = (Button) findViewById(R.id.makedis);
	}
}
