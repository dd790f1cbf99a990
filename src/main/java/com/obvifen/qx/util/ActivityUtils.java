package com.obvifen.qx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActivityUtils {

	/**
	 * Values live in "userinfo", the file that holds the rest of the user's data.
	 */
	private static final String PREFS = "userinfo";

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Makes a ListView inside a ScrollView as tall as all its rows, so that none is hidden.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
