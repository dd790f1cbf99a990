/*
 * Adds no behaviour to SortAdapter: the constructor passes the activity and list through
 * unchanged.
 */
package com.obvifen.qx.adapter;

import android.app.Activity;

import com.obvifen.qx.beans.SortData;

import java.util.List;

/**
 * 分类（type=2）选择对话框的适配器，行的样子和SortAdapter一样（dialog_list_item）。
 */
public class CateAdapter extends SortAdapter {

	public CateAdapter(Activity activity, List<SortData> sortdata) {
		super(activity, sortdata);
	}
}
