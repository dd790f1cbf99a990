/*
 * Shows one store on an AMap 2D map: onCreate reads the store's coordinates from the intent,
 * places a pin there and moves the camera to it at Constants.STORE_ADDRESS_ZOOM. The activity
 * forwards its lifecycle calls to the MapView, which the map needs in order to work.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.cons.Constants;

// 商家位置地图
public class StoreMapActivity extends Activity {
	private MapView mapView;
	private AMap aMap;
	double locatex;// 纬度(商家y)
	double locatey;// 经度(商家x)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_map);
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		// Both extras default to 0 when missing, which puts the pin at latitude 0, longitude 0.
		locatex = getIntent().getDoubleExtra("locatex", 0);
		locatey = getIntent().getDoubleExtra("locatey", 0);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// 在商家位置添加标注并移动到该处
		LatLng latLng = new LatLng(locatex, locatey);
		aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
				Constants.STORE_ADDRESS_ZOOM));
	}

	// 返回上一页
	public void ivBreak(View v) {
		finish();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Without forwarding, the map would not resume drawing when the screen comes back.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the map's state, which the mapView.onCreate call gets back on recreation.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map's resources together with the activity.
		mapView.onDestroy();
	}
}
