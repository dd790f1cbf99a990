/*
 * Shows a map screen where the user picks one of five vehicle types and then taps the location
 * marker's info window to go on to a booking screen. onCreate builds the views, sets up the map
 * and starts three background downloads. Their JSON results come back through one Handler, which
 * fills the city list, the five type labels and the per-type price details. The map's location
 * layer calls activate, which starts location updates; the first fix adds the marker whose info
 * window is the booking entry point. The selected type lives in totls, which is set by onClick and
 * read by onInfoWindowClick.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvifen.qx.activities.MemberActivity;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.RenCarBean;
import com.obvifen.qx.beans.RenCarXinxi;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.GetJsonDataUtils;
import com.obvifen.qx.util.MyURL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentCarActivity extends Activity implements View.OnClickListener,
		LocationSource, AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener,AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter{
	/** 声明各个图片显示控件 **/
	ImageView ivJiaoche, ivWeimian, ivZhongmian, ivXiangshi, ivXinny, goMy;
	/** 声明各个点击事件区域 **/
	LinearLayout llXiangShi, llJiaoChe, llXinNengYuan, llWeiMianChe,
			llZhongMianMhe;
	Button bt_qianbao;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; location fixes are ignored while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so the next
	 * activate builds a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private GeocodeSearch geocoderSearch;
	/**
	 * Created on the first successful location fix; the geocode callback and later fixes use it,
	 * so both need a fix to have arrived first.
	 */
	private Marker mMarker;
	/** 声明所要使用的控件 **/
	TextView tvJiaoche, tvXinny, tvWeimian, tvZhongmian, tvXiangshi,tvZaizhong, tvTiji, tvQibu, tvChaochu,tvXiaoJiaoCheBtn, tvXinNengYuanBtn, tvWeiMianBtn,
			tvZhongMianBtn, tvXiangShiBtn;
	/**
	 * Separator views; the one next to the selected type is hidden and the other four are shown.
	 */
	View viXiaoJiaoCheBtn, viXinNengYuanBtn, viWeiMianBtn, viZhongMianBtn,viXiangShiBtn;

	/**
	 * Cities parsed from the handler's what == 1 message.
	 */
	ArrayList<RenCarBean> ls = new ArrayList<RenCarBean>();
	/**
	 * Vehicle type ids and names in server order; entry i feeds the labels of selection area i + 1
	 * and the id passed on booking.
	 */
	ArrayList<RenCarBean> lsCarNmae = new ArrayList<RenCarBean>();
	/**
	 * Load and price details for city 1, in the same index order as lsCarNmae; the five selection
	 * areas read entries 0 to 4.
	 */
	ArrayList<RenCarXinxi> lsCarXinxi = new ArrayList<RenCarXinxi>();
	boolean dingwei = false;
	/**
	 * True until the first successful fix has been forwarded and the marker added.
	 */
	boolean lan = true;
	
	String disabled;
	/**
	 * When 1, each location fix hides the marker's info window; any other value shows it.
	 */
	private int totle;
	/**
	 * 0 means no type chosen yet; 1 to 5 is the chosen area, so its data index is totls - 1.
	 */
	int totls=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏头标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// window features once content has been added.
		setContentView(R.layout.activity_zuche);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// Shown before init starts the downloads; only the handler's car-list branch dismisses it.
		showProgressDialog();
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		// init needs the MapView, so it runs after setContentView and mapView.onCreate.
		init();
	}
	private ProgressDialog progDialog = null;// 加载车型时进度条
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The same dialog instance is reused if it already exists.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Cancelable, so the user can close it if the car list never arrives.
		progDialog.setCancelable(true);
		progDialog.setMessage("正在加载车型");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	/**
	 * 初始化
	 */
	private void init() {

		dingwei=true;
		// 价格内容的
		viXiaoJiaoCheBtn = findViewById(R.id.vi_xiaojiaoche_btn);
		viXinNengYuanBtn = findViewById(R.id.vi_xinnengyuan_btn);
		viWeiMianBtn = findViewById(R.id.vi_weimian_btn);
		viZhongMianBtn = findViewById(R.id.vi_zhongmian_btn);
		viXiangShiBtn = findViewById(R.id.vi_xiangshi_btn);
		tvXiaoJiaoCheBtn = (TextView) findViewById(R.id.tv_xiaojiaoche_btn);
		tvXinNengYuanBtn = (TextView) findViewById(R.id.tv_xinnengyuan_btn);
		tvWeiMianBtn = (TextView) findViewById(R.id.tv_weimian_btn);
		tvZhongMianBtn = (TextView) findViewById(R.id.tv_zhongmian_btn);
		tvXiangShiBtn = (TextView) findViewById(R.id.tv_xiangshi_btn);
		// 点击事件区域
		llJiaoChe = (LinearLayout) findViewById(R.id.ll_jiaoche);
		llXinNengYuan = (LinearLayout) findViewById(R.id.ll_xinnengyuan);
		llWeiMianChe = (LinearLayout) findViewById(R.id.ll_weimianche);
		llZhongMianMhe = (LinearLayout) findViewById(R.id.ll_zhongmianche);
		llXiangShi = (LinearLayout) findViewById(R.id.ll_xiangshi);
		// 图片显示
		ivJiaoche = (ImageView) findViewById(R.id.iv_jiaoche);
		ivXinny = (ImageView) findViewById(R.id.iv_xinny);
		ivWeimian = (ImageView) findViewById(R.id.iv_weimian);
		ivZhongmian = (ImageView) findViewById(R.id.iv_zhongmian);
		ivXiangshi = (ImageView) findViewById(R.id.iv_xiangshi);
		// 车型名称
		tvJiaoche = (TextView) findViewById(R.id.tv_jiaoche);
		tvXinny = (TextView) findViewById(R.id.tv_xinny);
		tvWeimian = (TextView) findViewById(R.id.tv_weimian);
		tvZhongmian = (TextView) findViewById(R.id.tv_zhongmian);
		tvXiangshi = (TextView) findViewById(R.id.tv_xiangshi);
		// 各种车型的载重体积起步超出
		tvZaizhong = (TextView) findViewById(R.id.tv_zaizhong);
		tvTiji = (TextView) findViewById(R.id.tv_tiji);
		tvQibu = (TextView) findViewById(R.id.tv_qibu);
		tvChaochu = (TextView) findViewById(R.id.tv_chaochu);
		
		// 点击事件
		llJiaoChe.setOnClickListener(this);
		llXinNengYuan.setOnClickListener(this);
		llWeiMianChe.setOnClickListener(this);
		llZhongMianMhe.setOnClickListener(this);
		llXiangShi.setOnClickListener(this);
		
		// Results of getLatlon are delivered to onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		goMy = (ImageView) findViewById(R.id.iv_go_my);
		goMy.setOnClickListener(this);
		// 初始化地图
		if (aMap == null) {
			aMap = mapView.getMap();

			mapView.getMap();
			// Runs only when aMap was null, so the map is set up only once per init.
			setUpMap();
		}
		// Starts the downloads last, so the views the handler writes into have already been looked
		// up.
		initToData();
	}

	/**
	 * Three threads run at the same time, so their messages can arrive in any order; each what
	 * code fills only its own list.
	 */
	private void initToData() {
		new Thread() {
			public void run() {
				GetJsonDataUtils gd = new GetJsonDataUtils();
				JSONObject ja = gd.getJsonObject(MyURL.SIVOTECHURL + MyURL.CITIES);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
		new Thread() {
			public void run() {
				GetJsonDataUtils gd = new GetJsonDataUtils();
				JSONObject ja = gd.getJsonObject(MyURL.SIVOTECHURL + MyURL.CARS);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
		new Thread() {
			public void run() {
				GetJsonDataUtils gd = new GetJsonDataUtils();
				// Price details are always fetched for city_id 1, whatever the current location
				// is.
				JSONObject ja = gd.getJsonObject(MyURL.SIVOTECHURL
						+ MyURL.CITIESCARS + "&city_id="+ 1);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = ja;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the main thread while the fields are initialised, so handleMessage runs on the UI
	 * thread and can touch views the worker threads must not.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {

				// 起始城市
			if (msg.what == 1 && msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A missing "data" key or field throws JSONException, which ends the loop;
					// entries added before the bad one stay in the list.
					JSONArray jsonArray = obj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						RenCarBean rc = new RenCarBean();
						rc.id = object.getString("id");
						rc.name = object.getString("name");
						ls.add(rc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 车的选择
			if (msg.what == 2 && msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					JSONArray jsonArray = obj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						RenCarBean rc = new RenCarBean();
						rc.id = object.getString("id");
						rc.name = object.getString("name");
						lsCarNmae.add(rc);
					}
					lsCarNmae.get(0).name.toString();
					lsCarNmae.get(1).name.toString();
					// Labels assume at least five types: index 0 goes to the first area, 1 to the
					// second, and so on to index 4.
					tvJiaoche.setText(lsCarNmae.get(0).name.toString());
					tvXiaoJiaoCheBtn.setText(lsCarNmae.get(0).name.toString());
					tvXinny.setText(lsCarNmae.get(1).name.toString());
					tvXinNengYuanBtn.setText(lsCarNmae.get(1).name.toString());
					tvWeimian.setText(lsCarNmae.get(2).name.toString());
					tvWeiMianBtn.setText(lsCarNmae.get(2).name.toString());
					tvZhongmian.setText(lsCarNmae.get(3).name.toString());
					tvZhongMianBtn.setText(lsCarNmae.get(3).name.toString());
					tvXiangshi.setText(lsCarNmae.get(4).name.toString());
					tvXiangShiBtn.setText(lsCarNmae.get(4).name.toString());
					// Reached only after all five labels are set; if parsing throws or the result
					// is null, the dialog stays up.
					dissmissProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 价格
			if (msg.what == 3 && msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					JSONArray jsonArray = obj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						RenCarXinxi rc = new RenCarXinxi();
						rc.id = object.getString("id");
						rc.car_type = object.getString("car_type");
						rc.deadweight = object.getString("deadweight");
						rc.load_length = object.getString("load_length");
						rc.load_width = object.getString("load_width");
						rc.load_height = object.getString("load_height");
						rc.started_price = object.getString("started_price");
						rc.started_distance = object
								.getString("started_distance");
						rc.price = object.getString("price");
						// A value of "1" later blocks booking for this type in onInfoWindowClick.
						rc.disabled=object.getString("disabled");
						lsCarXinxi.add(rc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private void setUpMap() {
		CameraUpdate zoomTo = CameraUpdateFactory.zoomTo(15);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.a100));
		// Alpha 0 makes the accuracy circle's fill and outline invisible, and strokeWidth 0
		// removes the outline width too.
		myLocationStyle.strokeColor(Color.argb(0, 183, 209, 245));
		myLocationStyle.radiusFillColor(Color.argb(0, 183, 209, 245));
		myLocationStyle.strokeWidth(0);
		aMap.moveCamera(zoomTo);
		aMap.setMyLocationStyle(myLocationStyle);
		// The map now calls this activity's activate and deactivate to start and stop location
		// updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		// Enabling the location layer is what leads the map to call activate.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// Marker info windows are drawn by getInfoWindow or getInfoContents and their taps go to
		// onInfoWindowClick.
		aMap.setOnInfoWindowClickListener(this); 
		aMap.setInfoWindowAdapter(this); 
	}
	
	/**
	 * Inflates the same layout as getInfoWindow and fills it through render.
	 */
	public View getInfoContents(Marker marker) {
		/* 由于支持android视图渲染方式，使您更容易实现地图上的覆盖物自定义 */
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}
	
	/**
	 * Ignores the marker, so every marker gets the same badge image and the fixed title "现在叫车".
	 */
	public void render(Marker marker, View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.badge);
		imageView.setImageResource(R.drawable.a5);
		String title = "现在叫车";
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(title);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// Compares the value saved under "user_id" with "0"; "0" sends the user to MemberActivity
		// instead of booking.
		if(!ActivityUtils.getString(getApplicationContext(), "user_id", "").equals("0")){
			if(totls==0){
				Toast.makeText(getApplicationContext(), "请您选择车型！", Toast.LENGTH_LONG).show();
			}else{
				// Uses totls - 1 as the index, e.g. totls 3 checks lsCarXinxi entry 2, and "1"
				// stops the booking with a toast.
				if (lsCarXinxi.get(totls-1).disabled.equals("1")) {
					Toast.makeText(getApplicationContext(), "此车型暂未开放，敬请期待！", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(RentCarActivity.this, CallCarActivity.class);
					// Maps the chosen area to the same index in lsCarNmae, e.g. totls 3 passes
					// lsCarNmae.get(2).id as "id".
					switch (totls) {
						case 1:
							intent.putExtra("id", lsCarNmae.get(0).id);
							break;
						case 2:
							intent.putExtra("id", lsCarNmae.get(1).id);
							break;
						case 3:
							intent.putExtra("id", lsCarNmae.get(2).id);
							break;
						case 4:
							intent.putExtra("id", lsCarNmae.get(3).id);
							break;
						case 5:
							intent.putExtra("id", lsCarNmae.get(4).id);
							break;
					}
					startActivity(intent);
				}
			}
		}else {
			Intent intent = new Intent(RentCarActivity.this, MemberActivity.class);
			// Passes "totle" = "1" to the member screen.
			intent.putExtra("totle", "1");
			startActivity(intent);
		}
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each Activity lifecycle call forwarded to it.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Also stops and destroys the location client, so no location updates run while paused.
		deactivate();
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
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate, when mListener is null, are dropped.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				if(lan){
					// Only the first valid fix reaches the map's location layer and creates the
					// marker; later fixes skip this block.
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					LatLng	latlng = new LatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					// The marker is draggable and starts at the first fix's coordinates.
					mMarker = aMap.addMarker(new MarkerOptions()
							.position(latlng).title("")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.f1))
							.draggable(true));
					lan = false;
				}
			
				if(totle==1){
					mMarker.hideInfoWindow();
				}else{
					mMarker.showInfoWindow();
				}
				
				// The city is saved under "tempcity" on every valid fix, not only the first.
				ActivityUtils.putString(getApplicationContext(),
						"tempcity",amapLocation.getCity());
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A client is created only when none exists, so repeated activate calls don't start a
		// second one.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 开始定位
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	

	@Override
	public void onClick(View v) {
		// Each area selects its car: it sets totls, shows that car's highlighted label and image,
		// hides its plain name and separator, restores the others, and fills the detail fields
		// from the matching lsCarXinxi entry, so no area is picked before the prices have loaded.
		if (v.getId() != R.id.iv_go_my && lsCarXinxi.size() < 5) {
			return;
		}
		switch (v.getId()) {
		// The go-my icon skips the load check above, so it opens LookIndentActivity at any time.
		case R.id.iv_go_my:
			startActivity(new Intent(RentCarActivity.this,LookIndentActivity.class));
			break;
		case R.id.ll_jiaoche:
			totls=1;
			tvXinNengYuanBtn.setVisibility(View.GONE);
			tvWeiMianBtn.setVisibility(View.GONE);
			tvZhongMianBtn.setVisibility(View.GONE);
			tvXiangShiBtn.setVisibility(View.GONE);
			tvXiaoJiaoCheBtn.setVisibility(View.VISIBLE);
			viXiaoJiaoCheBtn.setVisibility(View.GONE);
			viXinNengYuanBtn.setVisibility(View.VISIBLE);
			viWeiMianBtn.setVisibility(View.VISIBLE);
			viZhongMianBtn.setVisibility(View.VISIBLE);
			viXiangShiBtn.setVisibility(View.VISIBLE);
			tvJiaoche.setVisibility(View.GONE);
			tvXinny.setVisibility(View.VISIBLE);
			tvWeimian.setVisibility(View.VISIBLE);
			tvZhongmian.setVisibility(View.VISIBLE);
			tvXiangshi.setVisibility(View.VISIBLE);
			ivXinny.setVisibility(View.GONE);
			ivWeimian.setVisibility(View.GONE);
			ivZhongmian.setVisibility(View.GONE);
			ivXiangshi.setVisibility(View.GONE);
			ivJiaoche.setVisibility(View.VISIBLE);
			// Deadweight is shown with a "kg" suffix, e.g. "1000" becomes "1000kg".
			tvZaizhong.setText(lsCarXinxi.get(0).deadweight.toString()+"kg");
			// 体积
			tvTiji.setText(lsCarXinxi.get(0).load_length + "m*"
					+ lsCarXinxi.get(0).load_height + "m*"
					+ lsCarXinxi.get(0).load_width + "m");
			// 起步
			tvQibu.setText(lsCarXinxi.get(0).started_price + "元("
					+ lsCarXinxi.get(0).started_distance + "km)");
			// 超出
			tvChaochu.setText(lsCarXinxi.get(0).price + "/km");
			break;
		case R.id.ll_xinnengyuan:
			totls=2;
			tvXiaoJiaoCheBtn.setVisibility(View.GONE);
			tvXinNengYuanBtn.setVisibility(View.VISIBLE);
			tvWeiMianBtn.setVisibility(View.GONE);
			tvZhongMianBtn.setVisibility(View.GONE);
			tvXiangShiBtn.setVisibility(View.GONE);
			viXiaoJiaoCheBtn.setVisibility(View.VISIBLE);
			viXinNengYuanBtn.setVisibility(View.GONE);
			viWeiMianBtn.setVisibility(View.VISIBLE);
			viZhongMianBtn.setVisibility(View.VISIBLE);
			viXiangShiBtn.setVisibility(View.VISIBLE);
			tvJiaoche.setVisibility(View.VISIBLE);
			tvXinny.setVisibility(View.GONE);
			tvWeimian.setVisibility(View.VISIBLE);
			tvZhongmian.setVisibility(View.VISIBLE);
			tvXiangshi.setVisibility(View.VISIBLE);
			ivJiaoche.setVisibility(View.GONE);
			ivXinny.setVisibility(View.VISIBLE);
			ivWeimian.setVisibility(View.GONE);
			ivZhongmian.setVisibility(View.GONE);
			ivXiangshi.setVisibility(View.GONE);
			// Same layout as the first area but using entry 1; dimensions appear in length,
			// height, width order, e.g. "4m*2m*1.8m".
			tvZaizhong.setText(lsCarXinxi.get(1).deadweight.toString()+"kg");
			// 体积
			tvTiji.setText(lsCarXinxi.get(1).load_length + "m*"
					+ lsCarXinxi.get(1).load_height + "m*"
					+ lsCarXinxi.get(1).load_width + "m");
			// 起步
			tvQibu.setText(lsCarXinxi.get(1).started_price + "元("
					+ lsCarXinxi.get(1).started_distance + "km)");
			// 超出
			tvChaochu.setText(lsCarXinxi.get(1).price + "/km");
			break;
		case R.id.ll_weimianche:
			totls=3;
			tvXiaoJiaoCheBtn.setVisibility(View.GONE);
			tvXinNengYuanBtn.setVisibility(View.GONE);
			tvWeiMianBtn.setVisibility(View.VISIBLE);
			tvZhongMianBtn.setVisibility(View.GONE);
			tvXiangShiBtn.setVisibility(View.GONE);
			viXiaoJiaoCheBtn.setVisibility(View.VISIBLE);
			viXinNengYuanBtn.setVisibility(View.VISIBLE);
			viWeiMianBtn.setVisibility(View.GONE);
			viZhongMianBtn.setVisibility(View.VISIBLE);
			viXiangShiBtn.setVisibility(View.VISIBLE);
			tvJiaoche.setVisibility(View.VISIBLE);
			tvXinny.setVisibility(View.VISIBLE);
			tvWeimian.setVisibility(View.GONE);
			tvZhongmian.setVisibility(View.VISIBLE);
			tvXiangshi.setVisibility(View.VISIBLE);
			ivJiaoche.setVisibility(View.GONE);
			ivXinny.setVisibility(View.GONE);
			ivWeimian.setVisibility(View.VISIBLE);
			ivZhongmian.setVisibility(View.GONE);
			ivXiangshi.setVisibility(View.GONE);
			// Starting price shows as price and distance, e.g. started_price "30" and
			// started_distance "5" give "30元(5km)".
			tvZaizhong.setText(lsCarXinxi.get(2).deadweight.toString()+"kg");
			// 体积
			tvTiji.setText(lsCarXinxi.get(2).load_length + "m*"
					+ lsCarXinxi.get(2).load_height + "m*"
					+ lsCarXinxi.get(2).load_width + "m");
			// 起步
			tvQibu.setText(lsCarXinxi.get(2).started_price + "元("
					+ lsCarXinxi.get(2).started_distance + "km)");
			// 超出
			tvChaochu.setText(lsCarXinxi.get(2).price + "/km");
			break;
		case R.id.ll_zhongmianche:
			totls=4;
			tvXiaoJiaoCheBtn.setVisibility(View.GONE);
			tvXinNengYuanBtn.setVisibility(View.GONE);
			tvWeiMianBtn.setVisibility(View.GONE);
			tvZhongMianBtn.setVisibility(View.VISIBLE);
			tvXiangShiBtn.setVisibility(View.GONE);
			viXiaoJiaoCheBtn.setVisibility(View.VISIBLE);
			viXinNengYuanBtn.setVisibility(View.VISIBLE);
			viWeiMianBtn.setVisibility(View.VISIBLE);
			viZhongMianBtn.setVisibility(View.GONE);
			viXiangShiBtn.setVisibility(View.VISIBLE);
			tvJiaoche.setVisibility(View.VISIBLE);
			tvXinny.setVisibility(View.VISIBLE);
			tvWeimian.setVisibility(View.VISIBLE);
			tvZhongmian.setVisibility(View.GONE);
			tvXiangshi.setVisibility(View.VISIBLE);
			ivJiaoche.setVisibility(View.GONE);
			ivXinny.setVisibility(View.GONE);
			ivWeimian.setVisibility(View.GONE);
			ivZhongmian.setVisibility(View.VISIBLE);
			ivXiangshi.setVisibility(View.GONE);
			// The overage rate is the raw price with "/km" appended.
			tvZaizhong.setText(lsCarXinxi.get(3).deadweight.toString()+"kg");
			// 体积
			tvTiji.setText(lsCarXinxi.get(3).load_length + "m*"
					+ lsCarXinxi.get(3).load_height + "m*"
					+ lsCarXinxi.get(3).load_width + "m");
			// 起步
			tvQibu.setText(lsCarXinxi.get(3).started_price + "元("
					+ lsCarXinxi.get(3).started_distance + "km)");
			// 超出
			tvChaochu.setText(lsCarXinxi.get(3).price + "/km");
			break;
		case R.id.ll_xiangshi:
			totls=5;
			tvXiaoJiaoCheBtn.setVisibility(View.GONE);
			tvXinNengYuanBtn.setVisibility(View.GONE);
			tvWeiMianBtn.setVisibility(View.GONE);
			tvZhongMianBtn.setVisibility(View.GONE);
			tvXiangShiBtn.setVisibility(View.VISIBLE);
			viXiaoJiaoCheBtn.setVisibility(View.VISIBLE);
			viXinNengYuanBtn.setVisibility(View.VISIBLE);
			viWeiMianBtn.setVisibility(View.VISIBLE);
			viZhongMianBtn.setVisibility(View.VISIBLE);
			viXiangShiBtn.setVisibility(View.GONE);
			tvJiaoche.setVisibility(View.VISIBLE);
			tvXinny.setVisibility(View.VISIBLE);
			tvWeimian.setVisibility(View.VISIBLE);
			tvZhongmian.setVisibility(View.VISIBLE);
			tvXiangshi.setVisibility(View.GONE);
			ivJiaoche.setVisibility(View.GONE);
			ivXinny.setVisibility(View.GONE);
			ivWeimian.setVisibility(View.GONE);
			ivZhongmian.setVisibility(View.GONE);
			ivXiangshi.setVisibility(View.VISIBLE);
			// Entry 4 is the last one, which is why onClick requires at least five loaded entries.
			tvZaizhong.setText(lsCarXinxi.get(4).deadweight.toString()+"kg");
			// 体积
			tvTiji.setText(lsCarXinxi.get(4).load_length + "m*"
					+ lsCarXinxi.get(4).load_height + "m*"
					+ lsCarXinxi.get(4).load_width + "m");
			// 起步
			tvQibu.setText(lsCarXinxi.get(4).started_price + "元("
					+ lsCarXinxi.get(4).started_distance + "km)");
			// 超出
			tvChaochu.setText(lsCarXinxi.get(4).price + "/km");
			break;
		}
	}
	
	public void ivBreak(View view) {
		// Ends the activity; no state is saved.
		finish();
	}
	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		// Searches the given name in the city "hebei"; the reply comes asynchronously through
		// onGeocodeSearched.
		GeocodeQuery query = new GeocodeQuery(name, "hebei");
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**************************************地理编码*************************************************/
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Results with any rCode other than 1000 are ignored without a message.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used; the camera moves to it at zoom 15 and the marker
				// follows.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						convertToLatLng(address.getLatLonPoint()), 15));
					// Needs mMarker, which exists only after the first location fix.
					mMarker.setPosition(convertToLatLng(address.getLatLonPoint()));
					mMarker.showInfoWindow();

			}
		}
	}
	
	/**
	 * Copies latitude and longitude from the search services' point type into the map's LatLng.
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * Reverse geocoding results are not used.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int code) {
	}

}
