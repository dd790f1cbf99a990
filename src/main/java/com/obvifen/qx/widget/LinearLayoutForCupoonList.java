package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 店铺详情里的优惠券列表，和商品列表是同一种控件。
 */
public class LinearLayoutForCupoonList extends LinearLayoutForListView {

	public LinearLayoutForCupoonList(Context context) {
		super(context);
	}

	public LinearLayoutForCupoonList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
