/*
 * Displays the discount-coupon layout only; it reads no extras and wires no listeners.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.qx.activities.R;

public class DiscountCouponActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_coupon);
	}

	
}
