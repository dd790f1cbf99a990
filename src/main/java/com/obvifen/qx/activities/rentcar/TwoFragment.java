/*
 * Order tab for state "1", set up like ThreeFragment with its own layout and WebView.
 */
package com.obvifen.qx.activities.rentcar;

import com.obvifen.qx.activities.R;

// 我的订单：状态为1的订单页，显示与OneFragment相同
public class TwoFragment extends OneFragment {
	public TwoFragment() {
		layoutId = R.layout.fragment_two;
		webId = R.id.my_web_two;
		state = "1";
	}
}
