/*
 * Lists the user's saved addresses fetched from the server, and lets the user delete one or pick
 * one, which copies it into ShipperMessageActivity.ls and closes the screen. Network calls run on
 * worker threads and report to handler: message 1 carries the list reply, message 2 a delete reply
 * with the id in arg1. list is only changed inside handler, on the UI thread.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.DingDanBean;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.GetJsonDataUtils;
import com.obvifen.qx.util.MyURL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 常用地址
public class ChangYongActivity extends Activity {
	ListView lvAddress;
	/**
	 * Rows are read from here by position in getView; it grows when the list reply arrives and
	 * shrinks when a delete reply arrives.
	 */
	List<DingDanBean> list = new ArrayList<DingDanBean>();
	MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changyong);
		lvAddress = (ListView) findViewById(R.id.lv_address);
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				GetJsonDataUtils gd = new GetJsonDataUtils();
				// The stored user_id is appended as a query parameter; the result, which may be
				// null, reaches handler as message 1.
				JSONObject ja = gd.getJsonObject(MyURL.SIVOTECHURL
						+ MyURL.ADDRESSLIST
						+ "&user_id="
						+ ActivityUtils.getString(getApplicationContext(),
								"user_id", ""));
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 删除条目
	 */
	private void remoData(final int id) {
		new Thread() {
			@Override
			public void run() {
				GetJsonDataUtils gd = new GetJsonDataUtils();
				JSONObject ja = gd.getJsonObject(MyURL.SIVOTECHURL
						+ MyURL.REMOLIST
						+ "&user_id="
						+ ActivityUtils.getString(getApplicationContext(),
								"user_id", "")+"&id=" +id);
				// The handler removes the row with this id once the reply has a message.
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = id;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/*
	 * 返回操作
	 */
	public void ivBreak(View v) {
		ChangYongActivity.this.finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// Each row copies location, id, name, contact and created_at; a missing
						// key throws JSONException, which ends the loop and skips setting the
						// adapter, so rows already added stay in list but nothing is shown.
						JSONArray jsonArray = obj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							DingDanBean bean = new DingDanBean();
							bean.address = object.getString("location");
							bean.id = object.getString("id");
							bean.name = object.getString("name");
							bean.tel = object.getString("contact");
							bean.time = object.getString("created_at");
							// Latitude and longitude arrive as strings and are parsed. LatLonPoint
							// takes latitude first. A row whose coordinates do not parse is skipped.
							LatLonPoint latLonPoint;
							try {
								latLonPoint = new LatLonPoint(
										Double.valueOf(object
												.getString("latitude")),
										Double.valueOf(object
												.getString("longitude")));
							} catch (NumberFormatException e) {
								continue;
							}
							bean.latLonPoint = latLonPoint;
							list.add(bean);
						}
						// A new adapter is made per list reply; message 2 depends on it, since its
						// branch calls notifyDataSetChanged on it.
						adapter = new MyAdapter();
						lvAddress.setAdapter(adapter);
						ActivityUtils.setListViewHeightBasedOnChildren(lvAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			if (msg.what == 2) {
				if (msg.obj != null) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// The server's msg is shown verbatim; if msg is missing, JSONException
						// leaves both list and adapter unchanged.
						String mMsg = obj.getString("msg");
						Toast.makeText(ChangYongActivity.this, mMsg, Toast.LENGTH_SHORT).show();
						for (int i = 0; i < list.size(); i++) {
							// Ids are compared as strings, so "17" matches arg1 17 but "017" does
							// not; only the first match is removed.
							if (list.get(i).id.equals(String.valueOf(msg.arg1))) {
								list.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}
	};

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHoder vh;
			if (convertView == null) {
				vh = new ViewHoder();
				convertView = View.inflate(ChangYongActivity.this,
						R.layout.address_bean, null);
				vh.address = (TextView) convertView.findViewById(R.id.address);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.llHuoQuAddress = (LinearLayout) convertView.findViewById(R.id.ll_huoqu_address);
				vh.tel = (TextView) convertView.findViewById(R.id.tel);
				vh.tvRemo = (TextView) convertView.findViewById(R.id.tv_remo);
				vh.tvShiYong = (TextView) convertView
						.findViewById(R.id.tv_shiyong);
				convertView.setTag(vh);
			} else {
				vh = (ViewHoder) convertView.getTag();
			}
			vh.address.setText(list.get(position).address);
			vh.name.setText(list.get(position).name);
			vh.tel.setText(list.get(position).tel);
			vh.llHuoQuAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies address, name, tel and point into a fresh bean; the point is the same
					// LatLonPoint object, not a copy.
					DingDanBean dd = new DingDanBean();
					dd.address = list.get(position).address;
					dd.name = list.get(position).name;
					dd.tel = list.get(position).tel;
					dd.latLonPoint = list.get(position).latLonPoint;
					ShipperMessageActivity.ls.add(dd);
					ChangYongActivity.this.finish();
				}
			});
			vh.tvRemo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Integer.parseInt needs the id to be a decimal integer; a non-numeric id
					// throws NumberFormatException here and no request is made.
					String id = list.get(position).id.toString();
					remoData(Integer.parseInt(id));
				}
			});
			return convertView;
		}
	}

	class ViewHoder {
		TextView address;
		LinearLayout llHuoQuAddress;
		TextView name;
		TextView tel;
		TextView tvRemo;
		TextView tvShiYong;
	}
}
