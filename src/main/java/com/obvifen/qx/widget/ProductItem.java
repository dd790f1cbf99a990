/*
 * Holds an image view and three text views, and copies a drawable resource id and three strings
 * into them.
 */
package com.obvifen.qx.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class ProductItem {
	ImageView img;
	TextView name;
	TextView info;
	TextView price;
	/**
	 * The views are package-private and are never assigned here, so other code must set them
	 * before either setter runs.
	 */
	public void setImg(int img) {
		this.img.setImageResource(img);
	}
	
	public void setInfo(String name, String info, String price) {
		this.name.setText(name);
		this.info.setText(info);
		this.price.setText(price);
	}
}
