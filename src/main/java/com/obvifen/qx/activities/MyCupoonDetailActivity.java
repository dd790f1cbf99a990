/*
 * Fills a purchase detail screen entirely from intent extras. The only loading is the product
 * image, through AsyncImageLoader. The coupon-code block and the delivery block are both filled,
 * and then one of them is hidden depending on the "type" extra. The order block below them is
 * always shown.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;

/**
 * 我买到的: one purchase, from the extras DiscountFragment2 sends. Type "0" (virtual goods)
 * shows the coupon code; other types show the delivery block. The order block follows.
 */
public class MyCupoonDetailActivity extends Activity {
	ImageView back;
	ImageView img;
	TextView navtitle, title, cupoonCode, name, tel, kuaidi, note;
	TextView orderNumber, orderNum, orderDate, orderState, orderTotal;
	LinearLayout cupooninfo, userinfo;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycupoon_detail);

		Intent i = getIntent();
		// type must be present, because equals is called on it further down.
		String type = i.getExtras().getString("type");

		navtitle = (TextView) findViewById(R.id.navtitle);
		navtitle.setText("订单详情");
		back = (ImageView) findViewById(R.id.detail_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		img = (ImageView) findViewById(R.id.img);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// The image is requested at the result-list image size. A drawable returned right away is
		// set at once, and otherwise the callback sets it once loading finishes.
		Drawable d = asyncImageLoader.loadDrawable(Constants.RESULT_LIST_IMG_WIDTH,
				Constants.RESULT_LIST_IMG_HEIGHT, i.getExtras().getString("imgurl"), img,
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		// On a null return the ImageView keeps its layout default until the callback fires.
		if (d != null) {
			img.setImageDrawable(d);
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(i.getExtras().getString("title"));
		title.getPaint().setFakeBoldText(true);

		// 虚拟商品: 消费码
		cupooninfo = (LinearLayout) findViewById(R.id.cupooninfo);
		cupoonCode = (TextView) findViewById(R.id.cupoon_code);
		// The code is set even for physical goods. Only the block around it is hidden.
		cupoonCode.setText(i.getExtras().getString("code"));

		// 实物: 收货信息
		userinfo = (LinearLayout) findViewById(R.id.userinfo);
		TextView shxx = (TextView) findViewById(R.id.shxx);
		shxx.getPaint().setFakeBoldText(true);
		name = (TextView) findViewById(R.id.order_name);
		tel = (TextView) findViewById(R.id.order_tel);
		// The courier text goes into the view with the order_address id.
		kuaidi = (TextView) findViewById(R.id.order_address);
		note = (TextView) findViewById(R.id.order_ps);
		name.setText("收货人：" + i.getExtras().getString("name"));
		tel.setText("电话：" + i.getExtras().getString("tel"));
		kuaidi.setText("快递：" + i.getExtras().getString("kuaidi"));
		note.setText("备注：" + i.getExtras().getString("note"));

		// Only "0" shows the coupon code. Any other type value hides it and shows the delivery
		// block.
		if (type.equals("0")) {
			userinfo.setVisibility(View.GONE);
		} else {
			cupooninfo.setVisibility(View.GONE);
		}

		// 订单信息
		TextView ddxx = (TextView) findViewById(R.id.ddxx);
		ddxx.getPaint().setFakeBoldText(true);
		orderNumber = (TextView) findViewById(R.id.order_number);
		orderNum = (TextView) findViewById(R.id.order_exchange_number);
		orderDate = (TextView) findViewById(R.id.order_date);
		orderState = (TextView) findViewById(R.id.order_state);
		orderTotal = (TextView) findViewById(R.id.order_submit_yi);
		orderNumber.setText("订单号：" + i.getExtras().getString("id"));
		// A missing extra is concatenated as the text "null", for example "数量：null件".
		orderNum.setText("数量：" + i.getExtras().getString("num") + "件");
		orderDate.setText("下单时间：" + i.getExtras().getString("time"));
		orderState.setText("订单状态：" + i.getExtras().getString("info"));
		orderTotal.setText("合计：￥" + i.getExtras().getString("total"));
	}
}
