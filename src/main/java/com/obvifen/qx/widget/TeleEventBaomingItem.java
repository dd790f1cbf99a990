/*
 * Form row that exposes four public child views: a done label, a submit button, a phone input and
 * a hint. They are bound by id after inflation so that callers can read them and attach listeners.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class TeleEventBaomingItem extends LinearLayout{


	public TextView baoming;
	public Button btnCommint;
	public EditText phone;
	public TextView hint;
	public TeleEventBaomingItem(Context context) {
		super(context);
	}
 
	public TeleEventBaomingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	/**
	 * Until this runs, all four fields are null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
 
		baoming = (TextView) findViewById(R.id.baoming_done);
		btnCommint = (Button) findViewById(R.id.btn_baoming);
		phone = (EditText) findViewById(R.id.tele_event_tel);
		hint = (TextView) findViewById(R.id.baoming_hint);
	}
}
