/*
 * Shows the string from the intent's "result" extra in a single text view on a layout without a
 * title bar; getExtras must not be null.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ScanResultActivity extends Activity {
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_result);
		TextView t = (TextView) findViewById(R.id.scan_text);
		 Intent i = getIntent();
		String text = (String) i.getExtras().get("result");
		t.setText(text);
	}
}
