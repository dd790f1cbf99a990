/*
 * Shows SortData names as dialog rows; an entry named "titlebar" is drawn with a header layout and
 * reported disabled so it cannot be picked.
 */
package com.obvifen.qx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.SortData;

import java.util.List;

public class SortAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	Context mContext;
	public List<SortData> data;
	/**
	 * -1 matches no position, so every row is enabled until getView meets a titlebar entry; only
	 * the last such position seen is kept.
	 */
	private int disableIndex = -1;
	public SortAdapter(Context context,List<SortData> sortdata){
		this.mContext = context;
		data = sortdata;
		mInflater = LayoutInflater.from(mContext);    
	}
	public int getCount() {
		return data.size();
	}
	
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	@Override 
	public boolean isEnabled(int position){
		return position !=disableIndex;
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.dialog_list_item, null);
		String area = data.get(position).name;
		((TextView)view.findViewById(R.id.id_area)).setText(area); 
		// a "titlebar" entry is shown as a section header and cannot be selected
		if(area.equals("titlebar")){
			view = mInflater.inflate(R.layout.sort_title_item, null);
			disableIndex = position;
		}
		return view;
	}

}
