/*
 * Shows the fare summary for a ride order and lets the user confirm it. Fees, distance, time and
 * order id come from the launching Intent's extras. Start, end and waypoint contacts come from
 * static lists on CallCarActivity. The map shows start and end markers and a driving route that
 * RouteSearch computes asynchronously. onCreate binds the views and then calls initDate, init and
 * setfromandtoMarker in that order, because init obtains aMap before the markers use it.
 * Confirming posts the order on a worker thread; handler receives the JSON reply on the main
 * thread, opens RentCarActivity, clears the three shared lists and finishes.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.util.AMapUtil;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.MyURL;
import com.obvifen.qx.util.ObservableScrollView;
import com.obvifen.qx.util.PostDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends Activity implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener {
	/**
	 * The launching intent, kept so onCreate can read its string extras.
	 */
	Intent inten;
	ObservableScrollView scrollView1;
	MyAdapter adapter;
	ListView tjLv;
	/**
	 * orderNo holds the "orderId" extra and is posted as order_id when the user confirms.
	 */
	String paths,orderNo;
	TextView startAddress, startName, startTel, endAddress, endName, endTel,
			qibuMoney, xiaofeiMoney, lichengMoney, money, tvTime, tvGl;
	Button goQrdd;
	private ProgressDialog progDialog = null;

	/**
	 * Lazily creates one dialog and reuses it on later calls. searchRouteResult shows it and
	 * onDriveRouteSearched dismisses it.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在生成订单");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	// 路径规划模块的标记
	private final int ROUTE_TYPE_DRIVE = 2;// 驾车

	private RouteSearch mRouteSearch;
	/**
	 * Set only when a search returns at least one path, so it always refers to a result that was
	 * drawn.
	 */
	private DriveRouteResult mDriveRouteResult;
	private LinearLayout mBusResultLayout;
	private MapView mapView;// 标注
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_money);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.route_map);
		// 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		tvTime = (TextView) findViewById(R.id.tv_time);// 出发时间
		scrollView1 = (ObservableScrollView) findViewById(R.id.scrollView1);
		inten = getIntent();
		qibuMoney = (TextView) findViewById(R.id.qibu_money);// 起步价
		xiaofeiMoney = (TextView) findViewById(R.id.xiaofei_money);// 消费
		money = (TextView) findViewById(R.id.money);// 总计费用
		lichengMoney = (TextView) findViewById(R.id.licheng_money);// 里程计费
		startAddress = (TextView) findViewById(R.id.start_address);// 起始详细地址
		tjLv = (ListView) findViewById(R.id.tj_lv);// 途径列表
		// The adapter reads CallCarActivity.list directly, so the waypoint rows are only set up
		// when that list has entries.
		if (CallCarActivity.list.size() > 0) {
			adapter = new MyAdapter();
			tjLv.setAdapter(adapter);
			ActivityUtils.setListViewHeightBasedOnChildren(tjLv);// 重新设置listview的高度
		}

		startName = (TextView) findViewById(R.id.start_name);// 起始名字
		startTel = (TextView) findViewById(R.id.start_tel);// 起始电话
		tvGl = (TextView) findViewById(R.id.tv_gl);// 公里数
		goQrdd = (Button) findViewById(R.id.go_qrdd);// 确认订单
		endAddress = (TextView) findViewById(R.id.end_address);// 终点详细地址
		endName = (TextView) findViewById(R.id.end_name);// 终点名字
		endTel = (TextView) findViewById(R.id.end_tel);// 终点电话

		// Every value is a string extra placed straight into text; a missing extra concatenates as
		// "null", e.g. "null元". With "distance" = "12.5" the label reads "12.5/km".
		paths = inten.getStringExtra("paths");
		orderNo = inten.getStringExtra("orderId");// 订单号
		tvGl.setText(inten.getStringExtra("distance") + "/km");
		qibuMoney.setText(inten.getStringExtra("feeStarted") + "元");
		money.setText(inten.getStringExtra("feeTotal") + "元");
		lichengMoney.setText(inten.getStringExtra("feeComputed") + "元");
		xiaofeiMoney.setText(inten.getStringExtra("feeAddon") + "元");
		tvTime.setText(inten.getStringExtra("time"));
		goQrdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The HTTP post runs off the main thread. Its result, possibly null, goes to
				// handler as what = 0, because showing toasts and starting activities must happen
				// on the UI thread.
				new Thread() {
					public void run() {
						PostDataUtils pd = new PostDataUtils();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// user_id comes from values stored through ActivityUtils, with an empty
						// string as the default.
						params.add(new BasicNameValuePair("user_id",ActivityUtils.getString(getApplicationContext(), "user_id", "")));
						params.add(new BasicNameValuePair("order_id", orderNo));
						JSONObject jo = pd.postData(params, MyURL.QUEREN);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = jo;
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
		// init must run before setfromandtoMarker, since that method adds markers to the aMap that
		// init assigns.
		initDate();
		init();
		setfromandtoMarker();// 设置起始点和终点标记

	}

	/**
	 * 显示数据
	 */
	private void initDate() {
		// Assumes startList and endList each hold at least one entry; get(0) throws on an empty
		// list.
		startAddress.setText(CallCarActivity.startList.get(0).address);
		startName.setText(CallCarActivity.startList.get(0).name);
		startTel.setText(CallCarActivity.startList.get(0).tel);
		endAddress.setText(CallCarActivity.endList.get(0).address);
		endName.setText(CallCarActivity.endList.get(0).name);
		endTel.setText(CallCarActivity.endList.get(0).tel);
	}

	/**
	 * 设置起始点和终点标记
	 */
	private void setfromandtoMarker() {
		// AMapUtil.convertToLatLng turns the stored latLonPoint into the LatLng that the map
		// marker needs.
		aMap.addMarker(new MarkerOptions()
				.position(
						AMapUtil.convertToLatLng(CallCarActivity.startList
								.get(0).latLonPoint)).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.address_start)));
		aMap.addMarker(new MarkerOptions()
				.position(
						AMapUtil.convertToLatLng(CallCarActivity.endList.get(0).latLonPoint))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.address_distance)));

	}

	/**
	 * 初始化地图
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		registerListener();
		// The listener is registered before the query starts, because the asynchronous result is
		// delivered only to onDriveRouteSearched.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		searchRouteResult(ROUTE_TYPE_DRIVE, 0);
	}

	/**
	 * 注册监听函数
	 */
	private void registerListener() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the marker click to the map's default handling.
		return false;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both info-window callbacks makes the map use its default info
		// window.
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	/**
	 * 监听点击地图中的点的事件回调
	 */
	@Override
	public void onMapClick(LatLng arg0) {
	}

	/**
	 * 驾车路线搜索
	 */
	public void onDriveClick(View view) {
		searchRouteResult(ROUTE_TYPE_DRIVE, 0);
		mapView.setVisibility(View.VISIBLE);
		mBusResultLayout.setVisibility(View.GONE);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		if (CallCarActivity.startList.get(0).latLonPoint == null) {
			Toast.makeText(MoneyActivity.this, "定位中，稍后再试...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (CallCarActivity.endList.get(0).latLonPoint == null) {
			Toast.makeText(MoneyActivity.this, "终点未设置！", Toast.LENGTH_SHORT).show();
		}
		showProgressDialog();
		// routeType is not read here, so every call builds a driving query; only mode is passed
		// on.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				CallCarActivity.startList.get(0).latLonPoint,
				CallCarActivity.endList.get(0).latLonPoint);
		// CallCarActivity.latlList is passed as the pass-by points, so the route runs through the
		// waypoints. There are no avoid areas, and "" means no road to avoid.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
				CallCarActivity.latlList, null, "");
		mRouteSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dissmissProgressDialog();
		// Removes every overlay, including the start and end markers from setfromandtoMarker, so
		// after a result only what the route overlay draws remains.
		aMap.clear();// 清理地图上的所有覆盖物
		// 1000 is the success code the route service reports; any other code shows the error
		// toast.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					// Only the first returned path is drawn, even when alternatives come back.
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							this, aMap, drivePath,
							mDriveRouteResult.getStartPos(),
							mDriveRouteResult.getTargetPos());
					// removeFromMap before addToMap keeps this overlay from being drawn twice.
					// zoomToSpan then fits the camera to the route.
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else if (result != null && result.getPaths() == null) {
					Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "搜索出现错误！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding each activity lifecycle call to mapView keeps the map's rendering and state
		// in step with the activity.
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
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Caches the three TextViews of one waypoint row so findViewById runs once per inflated row.
	 */
	class ViewHoder {
		TextView tj_end_address, tj_end_name, tj_end_tel;
	}

	/**
	 * Row count follows CallCarActivity.list.size(), and getView reads the same list by position.
	 * getItem and getItemId are not used for binding.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CallCarActivity.list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder viewhoder;
			// Only inflates when no recycled view is offered; a recycled view carries its holder
			// in its tag.
			if (convertView == null) {
				convertView = View.inflate(MoneyActivity.this,
						R.layout.monye_bean, null);
				viewhoder = new ViewHoder();
				viewhoder.tj_end_address = (TextView) convertView
						.findViewById(R.id.tj_end_address);
				viewhoder.tj_end_name = (TextView) convertView
						.findViewById(R.id.tj_end_name);
				viewhoder.tj_end_tel = (TextView) convertView
						.findViewById(R.id.tj_end_tel);
				convertView.setTag(viewhoder);
			} else {
				viewhoder = (ViewHoder) convertView.getTag();
			}
			viewhoder.tj_end_address.setText(CallCarActivity.list.get(position).address);
			viewhoder.tj_end_name.setText(CallCarActivity.list.get(position).name);
			viewhoder.tj_end_tel.setText(CallCarActivity.list.get(position).tel);
			return convertView;
		}

	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null reply from postData skips everything, leaving the user on this screen.
				if (msg.obj != null) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// If "msg" is missing, getString throws JSONException, and the navigation
						// and list clearing below are skipped.
						String mMsg = obj.getString("msg");
						Toast.makeText(getApplicationContext(), mMsg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MoneyActivity.this,RentCarActivity.class);
						startActivity(intent);
						// Clearing the static start, end and waypoint lists resets the shared
						// booking state, so the next order starts empty.
						CallCarActivity.startList.clear();
						CallCarActivity.endList.clear();
						CallCarActivity.list.clear();
						MoneyActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			}
		};
	};
	//返回上一页
	public void ivBreak(View v){
		// Leaves without confirming; the shared lists in CallCarActivity are not cleared.
		finish();
	}
}
