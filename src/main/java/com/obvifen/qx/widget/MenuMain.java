/*
 * A menu layout that looks up its three text views by id once inflated. The two-argument
 * constructor also keeps the Activity and Context it is given, while the one-argument constructor
 * leaves them null.
 */
package com.obvifen.qx.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class MenuMain extends LinearLayout {

	private Context con;
	private Activity ac;
	private TextView setting,about,exit;
	public MenuMain(Context context) {
		super(context);
	}

	public MenuMain(Activity ac,Context context){
		super(context);
		this.con = context;
		this.ac = ac; 
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();  
		setting = (TextView) findViewById(R.id.textView1);
		about = (TextView) findViewById(R.id.textView2);
		exit = (TextView) findViewById(R.id.textView3);
	}

}
