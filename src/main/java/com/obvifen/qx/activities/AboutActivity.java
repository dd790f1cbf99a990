/*
 * Shows the about screen without a title bar, and closes it when the return image is tapped.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class AboutActivity extends Activity {
private ImageView back;
private ImageView img;
@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	// Must come before setContentView, since window features cannot be requested once content is
	// set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.about);
	back=(ImageView)this.findViewById(R.id.login_return);
	back.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {	
			AboutActivity.this.finish();
		}
		
	});
	img=(ImageView)this.findViewById(R.id.img);

}


}
