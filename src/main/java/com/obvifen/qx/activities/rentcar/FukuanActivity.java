/*
 * Payment screen that shows the amount passed in the "money" extra and lets the user pick one of
 * five payment icons. Each icon click rewrites all five icon images: the clicked one gets its
 * alternate drawable and the rest get their default, so exactly one icon looks chosen. onCreate
 * starts in the wallet state, and the wallet panel is visible only while the wallet icon is
 * chosen. Two text links open the order view and the cancellation screen.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

/**
 * 付款
 * 
 * */
public class FukuanActivity extends Activity implements OnClickListener {
	
	TextView lookIndent; //查看订单
	TextView btAbolishIndent; //取消订单
	TextView tvMoney;
	LinearLayout llQianBao;
	LinearLayout llYouQian;
	TextView tvMeiQian;
	TextView tvMeiQianBtn;
	/**
	 * Amount text shown as-is in tvMoney; it is not parsed.
	 */
	String money;
	ImageView ivQianBao;
	ImageView ivWeix;
	ImageView ivZhifu;
	ImageView ivShouhxj;
	ImageView ivFahxj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fu_kuan);
		// getStringExtra gives null when the extra is absent; ConfirmationSlipActivity starts this
		// screen with no extras.
		money = getIntent().getStringExtra("money");
		
		tvMeiQianBtn = (TextView)findViewById(R.id.tv_meiqian_btn);
		tvMoney = (TextView)findViewById(R.id.tv_money);
		tvMoney.setText(money);
		tvMeiQian = (TextView)findViewById(R.id.tv_meiqian);
		llQianBao = (LinearLayout)findViewById(R.id.ll_qianbao);
		llYouQian = (LinearLayout)findViewById(R.id.ll_youqian);
		
		lookIndent = (TextView)findViewById(R.id.tv_look_indent);
		btAbolishIndent = (TextView)findViewById(R.id.bt_abolish_indent);
		
		ivQianBao = (ImageView)findViewById(R.id.iv_qianbao);
		ivWeix = (ImageView)findViewById(R.id.iv_weix_true);
		ivZhifu = (ImageView)findViewById(R.id.iv_zhifu_false);
		ivShouhxj = (ImageView)findViewById(R.id.iv_shouhxj);
		ivFahxj = (ImageView)findViewById(R.id.iv_fahxj);
		lookIndent.setOnClickListener(this);
		ivQianBao.setOnClickListener(this);
		btAbolishIndent.setOnClickListener(this);
		ivWeix.setOnClickListener(this);
		ivZhifu.setOnClickListener(this);
		ivShouhxj.setOnClickListener(this);
		ivFahxj.setOnClickListener(this);
		
		// Same images and panel state as the wallet case in onClick, so the screen opens with the
		// wallet chosen.
		ivQianBao.setImageResource(R.drawable.xian2);
		ivWeix.setImageResource(R.drawable.e2);
		ivZhifu.setImageResource(R.drawable.e3);
		ivShouhxj.setImageResource(R.drawable.r1);
		ivFahxj.setImageResource(R.drawable.r4);
		llQianBao.setVisibility(View.VISIBLE);
		// onClick never touches llYouQian, tvMeiQian or tvMeiQianBtn, so the visibility set here
		// holds for the life of the screen.
		llYouQian.setVisibility(View.GONE);
		tvMeiQianBtn.setVisibility(View.VISIBLE);
		tvMeiQian.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Drawable pairs, picked then unpicked, are xian2/xian1, e1/e2, e4/e3, r2/r1 and r3/r4.
		// Every icon case sets all five, so the previous pick needs no tracking.
		switch (v.getId()){
			case R.id.tv_look_indent://立即查看订单
				startActivity(new Intent(this,LookIndentActivity.class));
				break;
				case R.id.bt_abolish_indent://取消订单
			startActivity(new Intent(this,AbolishIndentActivity.class));
				break;
			case R.id.iv_qianbao://钱包
				ivQianBao.setImageResource(R.drawable.xian2);
				ivWeix.setImageResource(R.drawable.e2);
				ivZhifu.setImageResource(R.drawable.e3);
				ivShouhxj.setImageResource(R.drawable.r1);
				ivFahxj.setImageResource(R.drawable.r4);
				// The only case that shows the wallet panel; the other four hide it.
				llQianBao.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_weix_true://微信
				ivQianBao.setImageResource(R.drawable.xian1);
				ivWeix.setImageResource(R.drawable.e1);
				ivZhifu.setImageResource(R.drawable.e3);
				ivShouhxj.setImageResource(R.drawable.r1);
				ivFahxj.setImageResource(R.drawable.r4);
				llQianBao.setVisibility(View.GONE);
				break;
			case R.id.iv_zhifu_false://支付宝
				ivQianBao.setImageResource(R.drawable.xian1);
				ivWeix.setImageResource(R.drawable.e2);
				ivZhifu.setImageResource(R.drawable.e4);
				ivShouhxj.setImageResource(R.drawable.r1);
				ivFahxj.setImageResource(R.drawable.r4);
				llQianBao.setVisibility(View.GONE);
				break;
			case R.id.iv_shouhxj://手惠行卷
				ivQianBao.setImageResource(R.drawable.xian1);
				ivWeix.setImageResource(R.drawable.e2);
				ivZhifu.setImageResource(R.drawable.e3);
				ivShouhxj.setImageResource(R.drawable.r2);
				ivFahxj.setImageResource(R.drawable.r4);
				llQianBao.setVisibility(View.GONE);
				break;
			case R.id.iv_fahxj://发画行卷
				ivQianBao.setImageResource(R.drawable.xian1);
				ivWeix.setImageResource(R.drawable.e2);
				ivZhifu.setImageResource(R.drawable.e3);
				ivShouhxj.setImageResource(R.drawable.r1);
				ivFahxj.setImageResource(R.drawable.r3);
				llQianBao.setVisibility(View.GONE);
				break;
		}
	}
}
