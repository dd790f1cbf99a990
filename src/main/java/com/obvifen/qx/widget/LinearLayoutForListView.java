package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 代替ListView放进ScrollView里的LinearLayout：setAdapter时把适配器的每一行加成子View。
 * 子View的id由适配器设为它的位置，点击监听按id取数据。
 */
public class LinearLayoutForListView extends LinearLayout {
	private OnClickListener onClickListener = null;

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 须在setAdapter之前设置，每一行都用它。
	 */
	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(onClickListener);
			addView(v);
		}
	}
}
