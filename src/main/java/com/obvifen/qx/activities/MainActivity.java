/*
 * Builds the home screen: a city label read from the "city" preferences, a search box, a car
 * rental entry, a game center entry and a grid of home entries. onCreate wires the views, stores
 * the last known location in Location.x and Location.y, then calls getGrid. getGrid's worker
 * thread fetches a JSONArray and posts it as what 0. The handler refills gridlist in place and
 * notifies GridAdapter, which holds the same list object. A grid click passes the clicked entry's
 * JSONObject to MainHomeGrid.setAction.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.activities.rentcar.RentCarActivity;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.Location;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.MainHomeGrid;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: 城市, 搜索, 首页入口表格 (update_homepage.php), 租车和游戏中心入口.
 */
public class MainActivity extends Activity {

	private TextView chooseCity;
	private EditText editSearch;
	private Button btnSearch;
	private GridView grid;
	private View fahuo;
	private View game;
	private MainHomeGrid mainHomeGrid;
	/**
	 * The same List instance is handed to GridAdapter. The handler clears and refills it instead
	 * of reassigning it, so the adapter sees the change. It is only modified on the main thread.
	 */
	private List<JSONObject> gridlist = new ArrayList<JSONObject>();
	private GridAdapter gridAdapter;

	/**
	 * what 0 carries the home entries (a JSONArray, null when the request failed).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONArray ja = (JSONArray) msg.obj;
				if (ja != null) {
					// The old entries are dropped first. An element that is not a JSON object is
					// skipped, so the list can end up shorter than the array.
					gridlist.clear();
					for (int i = 0; i < ja.length(); i++) {
						try {
							gridlist.add(ja.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					gridAdapter.notifyDataSetChanged();
				} else {
					// A null array means the request threw an exception. The previous grid entries
					// stay on screen.
					Toast.makeText(MainActivity.this, R.string.service_exception,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// This must exist before the grid adapter is used, because GridAdapter.getView calls
		// setGridImg on it.
		mainHomeGrid = new MainHomeGrid(this, this);

		// 城市名由ChooseCityActivity保存
		chooseCity = (TextView) findViewById(R.id.choose_city);
		SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
		// "保定" is shown when no city has been saved yet.
		chooseCity.setText(sp.getString("cityname", "保定"));
		chooseCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, ChooseCityActivity.class);
				startActivity(i);
			}
		});

		editSearch = (EditText) findViewById(R.id.edit_tel);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("keyword", editSearch.getText().toString());
				i.setClass(MainActivity.this, SearchResultActivity.class);
				startActivity(i);
			}
		});

		// 租车, 同SettingActivity.zuche
		fahuo = findViewById(R.id.main_fahuo);
		fahuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null user_id means no login is stored. In that case MemberActivity opens with
				// "totle" set to "1" instead of the rental screen.
				String user_id = ActivityUtils.getString(getApplicationContext(),
						"user_id", null);
				if (user_id != null) {
					startActivity(new Intent(MainActivity.this, RentCarActivity.class));
				} else {
					Intent intent = new Intent(MainActivity.this, MemberActivity.class);
					intent.putExtra("totle", "1");
					startActivity(intent);
				}
			}
		});

		game = findViewById(R.id.main_game);
		game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences user_info = getSharedPreferences("userinfo", MODE_PRIVATE);
				Intent i = new Intent();
				// The game center gets an empty userid when none is stored.
				i.putExtra("userid", user_info.getString("userid", ""));
				i.setClass(MainActivity.this, GameCenter.class);
				startActivity(i);
			}
		});

		grid = (GridView) findViewById(R.id.my_grid);
		gridAdapter = new GridAdapter(this, gridlist);
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes gridlist directly, which matches the adapter's getItem.
				mainHomeGrid.setAction(gridlist.get(position));
			}
		});

		// The location lookup runs synchronously on the main thread before the grid request
		// starts.
		getLocation();
		getGrid();
	}

	/**
	 * 最近一次的位置: x 经度, y 纬度 (NearActivity和商家列表发给服务器).
	 */
	private void getLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		android.location.Location l = null;
		try {
			// The last GPS fix is preferred, with the network provider as the fallback. Any
			// exception, such as a SecurityException when location permission is missing, is
			// printed and leaves l null.
			l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no fix, Location.x and Location.y keep whatever values they already had.
		if (l != null) {
			Location.x = l.getLongitude();
			Location.y = l.getLatitude();
		}
	}

	/**
	 * 首页入口在后台线程获取, 结果经handler回到主线程.
	 */
	private void getGrid() {
		new Thread() {
			public void run() {
				// ja stays null when the request throws, and the message is still sent, so the
				// handler always shows either the grid or the error toast.
				JSONArray ja = null;
				try {
					GetJsonData gd = new GetJsonData();
					ja = gd.getJson(Constants.serverUrl + Constants.updatehome);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<JSONObject> list;

		public GridAdapter(Context context, List<JSONObject> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new grid_item view.
			View view = mInflater.inflate(R.layout.grid_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.title);
			JSONObject jo = list.get(position);
			try {
				name.setText(jo.getString("name"));
				// The image URL is serverUrl, a slash and the entry's relative "img" path. A
				// missing "name" key throws first, leaving a cell with neither text nor image.
				mainHomeGrid.setGridImg(img, Constants.serverUrl + "/" + jo.getString("img"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
