/*
 * Order tab for state "2": its constructor only picks OneFragment's layout, WebView id and state.
 */
package com.obvifen.qx.activities.rentcar;

import com.obvifen.qx.activities.R;

// 我的订单：状态为2的订单页，显示与OneFragment相同
public class ThreeFragment extends OneFragment {
	public ThreeFragment() {
		layoutId = R.layout.fragment_three;
		webId = R.id.my_web_three;
		state = "2";
	}
}
