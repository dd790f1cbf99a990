/*
 * Shows the wallet layout without a title bar; ivBreak takes a View so it can be used as a click
 * handler that closes the screen.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvifen.qx.activities.R;

// 我的钱包
public class QianBaoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_qianbao);
	}

	/*
	 * 返回操作
	 */
	public void ivBreak(View v) {
		QianBaoActivity.this.finish();
	}
}
