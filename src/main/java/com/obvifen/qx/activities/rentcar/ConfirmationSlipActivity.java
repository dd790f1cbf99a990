/*
 * Shows an order-confirmation screen whose three clickable views open the order view, the
 * cancellation screen or the payment screen. A timer task also holds a countdown that ticks on the
 * UI thread each time it runs. Once the count passes zero, it stops the timer and swaps the
 * countdown area for the driver list and pay button.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *确认订单*/
public class ConfirmationSlipActivity extends Activity implements OnClickListener {

	TextView lookIndent;
	TextView abolishIndent;
	private TextView txtView;
	Button btnZhifu;
	LinearLayout countDown;
	ListView driverIntroduce;
	Button btnFukuan;
	List<ZucheBean> myList;

	/**
	 * Starts at 11 but is decremented before it is shown, so the first value displayed is 10.
	 */
	private int recLen = 11;
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Timer runs tasks on its own background thread, so the view updates are posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recLen--;
					txtView.setText(""+recLen);
					// Trips on the twelfth run, after the text has already shown -1.
					if(recLen < 0){
						timer.cancel();
						countDown.setVisibility(View.GONE);
						driverIntroduce.setVisibility(View.VISIBLE);
						btnFukuan.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirmation_slip);

		lookIndent = (TextView)findViewById(R.id.tv_look_indent);
		abolishIndent = (TextView)findViewById(R.id.bt_abolish_indent);
		btnZhifu = (Button)findViewById(R.id.btn_zhifu);
		lookIndent.setOnClickListener(this);
		abolishIndent.setOnClickListener(this);
		btnZhifu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_look_indent:
				startActivity(new Intent(this,LookIndentActivity.class));
				break;
			case R.id.bt_abolish_indent:
				startActivity(new Intent(this,AbolishIndentActivity.class));
				break;
			case R.id.btn_zhifu:
				startActivity(new Intent(this,FukuanActivity.class));
				break;
		}
	}
}
