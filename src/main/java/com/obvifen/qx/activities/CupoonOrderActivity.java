/*
 * Collects an order quantity and, unless shoptype is "0", the receiver's name, phone and address
 * for the item that CupoonDetailActivity passes in. The total is unit price times quantity,
 * multiplied as BigDecimal and kept as a float string in totalPriceString. It is refreshed by the
 * plus and minus buttons and when the quantity field loses focus. Submit checks the form, shows
 * the progress dialog and posts the order on a background thread. The reply lands in status, and
 * the handler, on the main thread, decides whether toBuy opens CupoonBuyActivity.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.tools.PostData;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CupoonOrderActivity extends Activity {
	ImageView back;
	private EditText number;
	private Button btnAdd;
	private Button btnMinus;
	private EditText name;
	private EditText tel;
	private EditText address;
	private EditText other;
	private Button btnSubmit;
	LinearLayout addtitle, userinfo;
	String uid, pid, quxiangbi, priceString, shoptype, totalPriceString, titleString;
	TextView title, price, totalPrice;
	ImageView img;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);

		SharedPreferences user_info = getSharedPreferences("userinfo", 0);
		uid = user_info.getString("userid", "");
		Intent i = getIntent();
		// The pid, price, title and shoptype extras match those sent by CupoonDetailActivity's
		// order button. Every total builds a BigDecimal from price, so it must be a plain decimal
		// string.
		pid = i.getExtras().getString("pid");
		quxiangbi = i.getExtras().getString("bi");
		priceString = i.getExtras().getString("price");
		titleString = i.getExtras().getString("title");
		shoptype = i.getExtras().getString("shoptype");

		addtitle = (LinearLayout) findViewById(R.id.addtitle);

		name = (EditText) findViewById(R.id.order_name);
		tel = (EditText) findViewById(R.id.order_tel);
		address = (EditText) findViewById(R.id.order_address);
		other = (EditText) findViewById(R.id.order_ps);
		number = (EditText) findViewById(R.id.number);
		btnAdd = (Button) findViewById(R.id.add);
		btnMinus = (Button) findViewById(R.id.minus);
		title = (TextView) findViewById(R.id.title);

		price = (TextView) findViewById(R.id.price);
		totalPrice = (TextView) findViewById(R.id.total_price);
		price.getPaint().setFakeBoldText(true);
		totalPrice.getPaint().setFakeBoldText(true);
		title.getPaint().setFakeBoldText(true);
		TextView shxx = (TextView) findViewById(R.id.shxx);
		shxx.getPaint().setFakeBoldText(true);

		userinfo = (LinearLayout) findViewById(R.id.userinfo);

		title.setText(titleString);
		price.setText("￥" + priceString);
		totalPrice.setText("￥" + priceString);

		// Shop type "0" hides the delivery fields, and submit then skips checking them.
		if (shoptype.equals("0")) {
			userinfo.setVisibility(View.GONE);
		}

		// Parses the quantity preset in the layout and computes totalPriceString from it without
		// changing the label set above.
		int n = Integer.parseInt(number.getText().toString());
		BigDecimal b1 = new BigDecimal(Integer.toString(n));
		BigDecimal b2 = new BigDecimal(priceString);
		// The multiplication is exact, but the result is turned into a float string. For example,
		// 3 × "19.9" gives "59.7" and 2 × "20" gives "40.0", while large totals print in exponent
		// form, such as "1.0E7".
		totalPriceString = Float.toString(b1.multiply(b2).floatValue());

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty quantity is left alone. Otherwise the count goes up by one and the
				// total label follows it.
				if (!number.getText().toString().equals("")) {
					int n = Integer.parseInt(number.getText().toString());
					n++;
					number.setText(Integer.toString(n));

					BigDecimal b1 = new BigDecimal(Integer.toString(n));
					BigDecimal b2 = new BigDecimal(priceString);
					totalPriceString = Float.toString(b1.multiply(b2).floatValue());

					totalPrice.setText("￥" + totalPriceString);
				}
			}
		});
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!number.getText().toString().equals("")) {
					int n = Integer.parseInt(number.getText().toString());
					// Keeps the quantity at 1 or more; pressing minus at 1 changes nothing.
					if (n > 1) {
						n--;
						number.setText(Integer.toString(n));

						BigDecimal b1 = new BigDecimal(Integer.toString(n));
						BigDecimal b2 = new BigDecimal(priceString);
						totalPriceString = Float.toString(b1.multiply(b2).floatValue());

						totalPrice.setText("￥" + totalPriceString);
					}
				}
			}
		});

		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				// On losing focus, the parsed value is written back in normal form, so "007"
				// becomes "7", and the total is refreshed.
				if (!focus && !number.getText().toString().equals("")) {
					int n = Integer.parseInt(number.getText().toString());
					number.setText(Integer.toString(n));

					BigDecimal b1 = new BigDecimal(Integer.toString(n));
					BigDecimal b2 = new BigDecimal(priceString);
					totalPriceString = Float.toString(b1.multiply(b2).floatValue());

					totalPrice.setText("￥" + totalPriceString);
				}
			}
		});

		initprogressDialog();

		back = (ImageView) findViewById(R.id.detail_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSubmit = (Button) findViewById(R.id.order_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For shop types other than "0", name, address and phone are checked in that
				// order, and the first empty one shows its own toast. A phone shorter than 11
				// characters is rejected before the quantity is checked.
				if (!shoptype.equals("0")) {
					if (name.getText().toString() != null && !name.getText().toString().equals("")) {
						if (address.getText().toString() != null && !address.getText().toString().equals("")) {
							if (tel.getText().toString() != null && !tel.getText().toString().equals("")) {
								if (tel.length() < 11) {
									Toast.makeText(CupoonOrderActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT)
											.show();
								} else {
									// The quantity must be non-empty and not exactly "0".
									if (number.getText().toString() != null && !number.getText().toString().equals("")
											&& !number.getText().toString().equals("0")) {
										progressDialog.show();
										// The post runs off the main thread. Its reply is stored
										// in status before the message is sent, and the handler
										// reads that field.
										new Thread() {
											public void run() {
												PostData pd = new PostData();
												status = pd.postOrder(uid, pid, number.getText().toString(),
														name.getText().toString(), tel.getText().toString(),
														address.getText().toString(), other.getText().toString());
												Message msg = new Message();
												msg.what = 0;
												msg.obj = status;
												handler.sendMessage(msg);
											}
										}.start();
									} else {
										Toast.makeText(CupoonOrderActivity.this, "请填写数量", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(CupoonOrderActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(CupoonOrderActivity.this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(CupoonOrderActivity.this, "收货人不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Shop type "0" checks only the quantity. The hidden name, phone, address and
					// note fields are still sent with whatever text they hold.
					if (number.getText().toString() != null && !number.getText().toString().equals("")
							&& !number.getText().toString().equals("0")) {
						progressDialog.show();
						new Thread() {
							public void run() {
								PostData pd = new PostData();
								status = pd.postOrder(uid, pid, number.getText().toString(), name.getText().toString(),
										tel.getText().toString(), address.getText().toString(), other.getText()
												.toString());
								Message msg = new Message();
								msg.what = 0;
								msg.obj = status;
								handler.sendMessage(msg);
							}
						}.start();
					} else {
						Toast.makeText(CupoonOrderActivity.this, "请填写数量", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * A ret of "1" shows the server message, opens the payment screen with "x" and closes this
	 * form. "0" keeps the form open for another try. "2" closes the form without proceeding. No
	 * reply (status null), no ret, or a ret of "1" without "x" shows the service error and keeps
	 * the form open.
	 */
	private Handler handler = new Handler() {
		// Every branch dismisses the progress dialog. The keys are read in the order ret, msg, x,
		// so a reply without msg also leaves x null, and a ret of "1" then ends in the service
		// error.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String res = null;
				String msge = null;
				String x = null;
				try {
					if (status != null) {
						res = status.getString("ret");
						msge = status.getString("msg");
						x = status.getString("x");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1".equals(res) && x != null) {
					progressDialog.dismiss();
					Toast.makeText(CupoonOrderActivity.this, msge, Toast.LENGTH_SHORT).show();
					// Logs x under the "order se" tag.
					Log.v("order se", x);
					toBuy(x);
					finish();
				} else if ("0".equals(res)) {
					progressDialog.dismiss();
					Toast.makeText(CupoonOrderActivity.this, msge, Toast.LENGTH_LONG).show();
				} else if ("2".equals(res)) {
					progressDialog.dismiss();
					Toast.makeText(CupoonOrderActivity.this, msge, Toast.LENGTH_LONG).show();
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(CupoonOrderActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}

			}
		}
	};
	/**
	 * Created once in onCreate before the submit listener is attached; both submit paths show it
	 * and the handler dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread just before it sends its message, and read by the handler.
	 */
	private JSONObject status;

	/**
	 * The total sent is recomputed from the quantity as currently entered, alongside the unit
	 * price and the form values as currently entered.
	 */
	protected void toBuy(String x) {
		// Reparses the quantity field, so an edit made after submitting would change both num and
		// totalprice. For example, 2 and "9.5" give "19.0".
		int n = Integer.parseInt(number.getText().toString());
		BigDecimal b1 = new BigDecimal(Integer.toString(n));
		BigDecimal b2 = new BigDecimal(priceString);
		totalPriceString = Float.toString(b1.multiply(b2).floatValue());
		Intent i = new Intent();
		i.putExtra("x", x);
		i.putExtra("pid", pid);
		i.putExtra("title", titleString);
		i.putExtra("totalprice", totalPriceString);
		i.putExtra("singleprice", priceString);
		i.putExtra("num", number.getText().toString());
		i.putExtra("oname", name.getText().toString());
		i.putExtra("otel", tel.getText().toString());
		i.putExtra("oadd", address.getText().toString());
		i.putExtra("note", other.getText().toString());
		i.putExtra("shoptype", shoptype);
		i.setClass(CupoonOrderActivity.this, CupoonBuyActivity.class);
		startActivity(i);
	}

	private void initprogressDialog() {
		progressDialog = new ProgressDialog(CupoonOrderActivity.this);
		progressDialog.setMessage("正在提交");
	}
}
