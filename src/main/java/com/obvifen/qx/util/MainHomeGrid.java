package com.obvifen.qx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvifen.qx.tools.AsyncImageLoader;

import org.json.JSONObject;

public class MainHomeGrid {

	Context con;
	Activity ac;
	
	public MainHomeGrid(Context con,Activity ac){
		this.con = con;
		this.ac = ac; 
	}
	public void setGridImg(ImageView img,String url) {
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		
		Drawable d = asyncImageLoader.loadDrawable(104, 104,
				url, img, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}

				});
		img.setImageDrawable(d);
	}
	public void setAction(JSONObject ja) { 
		new Intent();
	}
}
