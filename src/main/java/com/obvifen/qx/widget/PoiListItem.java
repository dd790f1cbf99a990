package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

/**
 * 商家列表的一行（布局resultitem的根）。
 */
public class PoiListItem extends LinearLayout {
	TextView name;
	TextView price;
	TextView address;
	TextView qu;
	TextView fenlei;
	TextView distance;
	View tuan;
	View promo;
	View checkin;
	View card;
	public RatingBar rate;
	public ImageView img;
	private String storeId;

	public PoiListItem(Context context) {
		super(context);
	}

	public PoiListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * star是十倍的星级（50为五星）；四个布尔值决定团、促、签到、卡四个标记是否显示。
	 */
	public void setPoiData(String name, String price, String address, int star, boolean hasTuan,
			boolean hasPromo, boolean hasCheckin, boolean hasCard, String qu, String fenlei) {
		this.name.setText(name);
		this.price.setText(price);
		this.address.setText(address);
		this.rate.setRating(star / 10f);
		this.tuan.setVisibility(hasTuan ? View.VISIBLE : View.GONE);
		this.promo.setVisibility(hasPromo ? View.VISIBLE : View.GONE);
		this.checkin.setVisibility(hasCheckin ? View.VISIBLE : View.GONE);
		this.card.setVisibility(hasCard ? View.VISIBLE : View.GONE);
		this.qu.setText(qu);
		this.fenlei.setText(fenlei);
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setDistanceText(String distance) {
		this.distance.setText(distance);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		img = (ImageView) findViewById(R.id.list_item_pic);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		address = (TextView) findViewById(R.id.address);
		rate = (RatingBar) findViewById(R.id.store_star);
		qu = (TextView) findViewById(R.id.qu);
		fenlei = (TextView) findViewById(R.id.fenlei);
		distance = (TextView) findViewById(R.id.distance);
		tuan = findViewById(R.id.tuan);
		promo = findViewById(R.id.promo);
		checkin = findViewById(R.id.checkin);
		card = findViewById(R.id.card);
	}
}
