/*
 * Drives the tiles of a home-screen grid: setGridImg loads a tile icon asynchronously into an
 * ImageView, and setAction turns a tile's JSON entry into an Intent and starts the matching
 * activity. The stored Context builds the image loader and the Intent component, while the stored
 * Activity is what launches it.
 */
package com.obvifen.qx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvifen.qx.activities.CopyOfGroupActivity;
import com.obvifen.qx.activities.CupoonActivity;
import com.obvifen.qx.activities.DiscountActivity;
import com.obvifen.qx.activities.NewsActivity;
import com.obvifen.qx.activities.NewsCategoryActivity;
import com.obvifen.qx.activities.ResultActivity;
import com.obvifen.qx.activities.TeleEventActivity;
import com.obvifen.qx.activities.TelePointActivity;
import com.obvifen.qx.activities.WebActivity;
import com.obvifen.qx.tools.AsyncImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeGrid {

	Context con;
	Activity ac;
	
	public MainHomeGrid(Context con,Activity ac){
		this.con = con;
		this.ac = ac; 
	}
	public void setGridImg(ImageView img,String url) {
		// A new loader is created on every call and asked for a 104 by 104 image. Whatever
		// loadDrawable returns is set on the view straight away, and the callback sets whatever
		// drawable it is handed on the view it is handed.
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
	/**
	 * 首页入口 (update_homepage.php 返回的数组元素):
	 * name 名称, img 图标相对路径 (serverUrl/ + img), type 入口类型, id 分类id (shop/newsclass),
	 * url 网页地址 (web).
	 * type: shop 商家分类, newsclass 资讯分类, news 全部资讯, cupoon 抢购, discount 优惠,
	 * telepoint 电信积分, teleevent 电信活动, party 活动, web 网页.
	 */
	public void setAction(JSONObject ja) { 
		Intent i = new Intent();
		try {
			// A missing type, or a missing id, name or url key for the branch taken, throws
			// JSONException; the exception is printed and no activity is started.
			String type = ja.getString("type");
			// For example {"type":"shop","id":"7","name":"Food"} opens ResultActivity with extras
			// classId "7" and title "Food".
			if (type.equals("shop")) {
				i.putExtra("classId", ja.getString("id"));
				i.putExtra("title", ja.getString("name"));
				i.setClass(con, ResultActivity.class);
			} else if (type.equals("newsclass")) {
				i.putExtra("classId", ja.getString("id"));
				i.putExtra("title", ja.getString("name"));
				i.setClass(con, NewsCategoryActivity.class);
			} else if (type.equals("news")) {
				i.setClass(con, NewsActivity.class);
			} else if (type.equals("cupoon")) {
				i.setClass(con, CupoonActivity.class);
			} else if (type.equals("discount")) {
				i.setClass(con, DiscountActivity.class);
			} else if (type.equals("telepoint")) {
				i.setClass(con, TelePointActivity.class);
			} else if (type.equals("teleevent")) {
				i.setClass(con, TeleEventActivity.class);
			} else if (type.equals("party")) {
				i.setClass(con, CopyOfGroupActivity.class);
			} else if (type.equals("web")) {
				i.putExtra("url", ja.getString("url"));
				i.setClass(con, WebActivity.class);
			} else {
				// Unrecognised types return silently without starting anything.
				return;
			}
			ac.startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
