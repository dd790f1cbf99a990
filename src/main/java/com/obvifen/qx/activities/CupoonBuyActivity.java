/*
 * Shows an order that has already been placed, using the launching intent's extras, and lets the
 * user pay for it. Pressing pay shows a progress dialog and calls PaymentService.pay on a worker
 * thread with the order number, title and total. The boolean result comes back to the main thread
 * as a what-0 message, which dismisses the dialog and updates the status line. Every extra read in
 * onCreate must be supplied by the caller.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.PaymentService;

/**
 * 订单支付: the payment step after CupoonOrderActivity placed the order. It shows the order from
 * the extras ("x" is the server's order number) and hands it to the payment service.
 */
public class CupoonBuyActivity extends Activity {
	ImageView back;
	TextView navtitle, title, price, number, totalPrice, orderNumber, orderState;
	TextView name, tel, address, note;
	LinearLayout userinfo;
	Button btnPay;
	/**
	 * The worker thread started by the pay button reads x, titleString and totalPriceString. They
	 * are set in onCreate before the button gets its listener.
	 */
	String x, titleString, totalPriceString, shoptype;
	/**
	 * Created in onCreate, shown by the pay click and dismissed only by the handler, so the
	 * handler relies on it being non-null.
	 */
	private ProgressDialog progressDialog;

	/**
	 * what 0 carries the answer of the payment service (Boolean, true = paid).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				// msg.obj holds the autoboxed result from the worker thread, so every sender must
				// set it or the unboxing throws.
				boolean paid = (Boolean) msg.obj;
				if (paid) {
					orderState.setText("订单状态：已付款");
					// Hiding the button after success stops a second payment. After a failure it
					// stays visible so the user can retry.
					btnPay.setVisibility(View.GONE);
					Toast.makeText(CupoonBuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					orderState.setText("订单状态：未付款，支付未完成");
					Toast.makeText(CupoonBuyActivity.this, "支付未成功，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderbuy);

		Intent i = getIntent();
		// getExtras() is null when the intent carries no extras, and each line below assumes the
		// caller put the key.
		x = i.getExtras().getString("x");
		titleString = i.getExtras().getString("title");
		totalPriceString = i.getExtras().getString("totalprice");
		shoptype = i.getExtras().getString("shoptype");

		navtitle = (TextView) findViewById(R.id.navtitle);
		navtitle.setText("订单支付");
		back = (ImageView) findViewById(R.id.detail_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		number = (TextView) findViewById(R.id.number);
		totalPrice = (TextView) findViewById(R.id.total_price);
		orderNumber = (TextView) findViewById(R.id.order_number);
		orderState = (TextView) findViewById(R.id.order_state);
		title.getPaint().setFakeBoldText(true);
		totalPrice.getPaint().setFakeBoldText(true);

		title.setText(titleString);
		// The unit price and quantity are only displayed. The total sent to payment is the
		// "totalprice" extra as given and is not recomputed from them.
		price.setText("单价：￥" + i.getExtras().getString("singleprice"));
		number.setText("数量：" + i.getExtras().getString("num"));
		totalPrice.setText("￥" + totalPriceString);
		orderNumber.setText("订单号：" + x);
		orderState.setText("订单状态：待付款");

		// 收货信息, shoptype "0" (虚拟商品) 不需要
		userinfo = (LinearLayout) findViewById(R.id.userinfo);
		TextView shxx = (TextView) findViewById(R.id.shxx);
		shxx.getPaint().setFakeBoldText(true);
		name = (TextView) findViewById(R.id.order_name);
		tel = (TextView) findViewById(R.id.order_tel);
		address = (TextView) findViewById(R.id.order_address);
		note = (TextView) findViewById(R.id.order_ps);
		name.setText("收货人：" + i.getExtras().getString("oname"));
		tel.setText("电话：" + i.getExtras().getString("otel"));
		address.setText("地址：" + i.getExtras().getString("oadd"));
		note.setText("备注：" + i.getExtras().getString("note"));
		// equals is called on shoptype, so the "shoptype" extra must be present.
		if (shoptype.equals("0")) {
			userinfo.setVisibility(View.GONE);
		}

		progressDialog = new ProgressDialog(CupoonBuyActivity.this);
		progressDialog.setMessage(getString(R.string.processing));

		btnPay = (Button) findViewById(R.id.order_submit);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the thread starts so it is up for the whole blocking
				// pay call.
				progressDialog.show();
				new Thread() {
					public void run() {
						// pay runs off the main thread, and its result reaches the views only
						// through the handler, because views may only be touched on the main
						// thread.
						boolean paid = PaymentService.pay(x, titleString, totalPriceString);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = paid;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
}
