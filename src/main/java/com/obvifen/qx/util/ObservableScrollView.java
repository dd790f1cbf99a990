package com.obvifen.qx.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obvifen.qx.widget.ScrollInterface;

/**
 * 滚动时把新旧位置报告给ScrollInterface（设置了的话）的ScrollView。
 */
public class ObservableScrollView extends ScrollView {
	private ScrollInterface scrollInterface = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollInterface(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(x, y, oldx, oldy);
		}
	}
}
