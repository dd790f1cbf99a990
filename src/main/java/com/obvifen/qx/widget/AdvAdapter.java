package com.obvifen.qx.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 每页就是列表里的一个View的PagerAdapter（广告栏、图片浏览）。
 */
public class AdvAdapter extends PagerAdapter {
	private List<? extends View> views;

	public AdvAdapter(List<? extends View> views) {
		this.views = views;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return views.size();
	}

	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {

	}

}
