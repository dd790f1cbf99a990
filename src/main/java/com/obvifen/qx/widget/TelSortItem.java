/*
 * Row view that looks up its name text and image children by id once inflation finishes.
 * setPoiData and setTextColor both write to the name view, so they need onFinishInflate to have
 * run first.
 */
package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

public class TelSortItem extends LinearLayout {

	public TextView name;
	public ImageView img;
	
	public TelSortItem(Context context) {
		super(context);
	}
 
	public TelSortItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	public void setPoiData(String name) {
		this.name.setText(name);
	}
 
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
 
		// The lookups come after the super call, when the children from the inflated layout are
		// attached.
		name = (TextView) findViewById(R.id.tel_sort_name);
		img = (ImageView) findViewById(R.id.img);
	}
	
	public void setTextColor(){
		// resolve the color resource to an actual color value
		name.setTextColor(getResources().getColor(R.color.gray_background));
	}
}
